package com.google.android.gms.games;

/** Stand-in for Play Games' AnnotatedData: the real library is not served here. Members the game calls only. */
public class AnnotatedData<T> {

	public T get() {
		throw new UnsupportedOperationException("gap");
	}
}
