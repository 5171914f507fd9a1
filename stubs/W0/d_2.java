package W0;

import com.google.android.gms.tasks.OnCompleteListener;

/** Stand-in for GMS Tasks' OnCompleteListener under its obfuscated name: the real library is not served here. */
public interface d_2<TResult> extends OnCompleteListener<TResult> {
}
