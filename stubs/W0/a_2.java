/* Stand-in for GMS Tasks' Continuation under its obfuscated names (a = then): the real library is not served here. */
package W0;

import com.google.android.gms.tasks.Task;

public interface a_2<TResult, TContinuationResult> {
	TContinuationResult a(Task<TResult> task) throws Exception;
}
