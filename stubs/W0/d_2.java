/* Stand-in for GMS Tasks' OnCompleteListener under its obfuscated name: the real library is not served here. */
package W0;

import com.google.android.gms.tasks.OnCompleteListener;

public interface d_2<TResult> extends OnCompleteListener<TResult> {
}
