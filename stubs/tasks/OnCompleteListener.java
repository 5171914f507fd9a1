/* Stand-in for GMS Tasks' OnCompleteListener under a shortened package: the real library is not served here. */
package tasks;

public interface OnCompleteListener<TResult> extends com.google.android.gms.tasks.OnCompleteListener<TResult> {
}
