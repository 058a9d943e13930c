package c.b.a.b.i;

/**
 * Stand-in for Play services' TaskCompletionSource: a is its task, a(result) completes it.
 */
public class i<TResult> {
    public final h<TResult> a = new h<>();

    public void a(TResult result) {
        a.complete(result);
    }
}
