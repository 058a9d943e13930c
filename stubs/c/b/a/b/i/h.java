package c.b.a.b.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' Task: a(executor, listener) calls the listener on that executor with
 * the result, at once when it is there, else when the task source sets it.
 */
public class h<TResult> {
    public boolean complete;
    public TResult result;
    public final List<Runnable> waiting = new ArrayList<>();

    public synchronized h<TResult> a(Executor executor, OnSuccessListener<? super TResult> listener) {
        Runnable call = () -> executor.execute(() -> listener.onSuccess(result));
        if (complete) call.run();
        else waiting.add(call);
        return this;
    }

    synchronized void complete(TResult value) {
        result = value;
        complete = true;
        for (Runnable call : waiting) call.run();
        waiting.clear();
    }
}
