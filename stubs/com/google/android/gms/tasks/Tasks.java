/* Stand-in for GMS Tasks' Tasks: the real library is not served here. */
package com.google.android.gms.tasks;

/**
 * Makes finished tasks; the other stand-ins answer with them.
 */
public final class Tasks {

	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		TaskImpl<TResult> task = new TaskImpl<TResult>();
		task.setResult(result);
		return task;
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		TaskImpl<TResult> task = new TaskImpl<TResult>();
		task.setException(exception);
		return task;
	}
}
