package tasks;

/** Stand-in for GMS Tasks' OnCompleteListener under a shortened package: the real library is not served here. */
public interface OnCompleteListener<TResult> extends com.google.android.gms.tasks.OnCompleteListener<TResult> {
}
