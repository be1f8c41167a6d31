package com.example.ewansocialsdk.d;

public class c {
	/**
	 * Share result listener: completed with a message and a result, failed with a message, or
	 * cancelled.
	 */
	public interface a<T> {
		void onComplete(String msg, T result);

		void a(String msg);

		void onCancel();
	}
}
