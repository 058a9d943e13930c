package c.b.a.b.i;

/**
 * Stand-in for Play services' task listener: called with a task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
