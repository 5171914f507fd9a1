package W0;

/** Stand-in for GMS Tasks' OnFailureListener under its obfuscated names (c = onFailure): the real library is not served here. */
public interface e_2 {
	void c(Exception exception);
}
