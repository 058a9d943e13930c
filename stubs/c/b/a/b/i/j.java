package c.b.a.b.i;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' TaskExecutors: a runs its work on the main thread.
 */
public class j {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
