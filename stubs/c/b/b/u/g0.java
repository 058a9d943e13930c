package c.b.b.u;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: c() is the message's data.
 */
public class g0 {
    public final Map<String, String> data = new HashMap<>();

    public g0(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) data.put(key, extras.getString(key));
    }

    public Map<String, String> c() {
        return data;
    }
}
