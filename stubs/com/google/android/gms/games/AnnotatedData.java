/* Stand-in for Play Games' AnnotatedData: the real library is not served here. */
package com.google.android.gms.games;

/**
 * Loaded data; the real one also says whether it came from the cache. Members the game calls only.
 */
public class AnnotatedData<T> {
	private final T mData;

	AnnotatedData(T data) {
		mData = data;
	}

	public T get() {
		return mData;
	}
}
