package com.torlevex.lib_modules.http;

/**
 * Receives the outcome of a {@link NetHttpTask} on the UI thread.
 */
public interface INetPost {
	void onPostResult(Object result) throws Exception;

	void onPostError(Object error) throws Exception;
}
