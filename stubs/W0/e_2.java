/* Stand-in for GMS Tasks' OnFailureListener under its obfuscated names (c = onFailure): the real library is not served here. */
package W0;

public interface e_2 {
	void c(Exception exception);
}
