package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack (the library is served by no registry). It holds only what the app
 * overrides: {@link #onSuccess(Object)} and {@link #onFailure(Throwable, int, String)}, both empty here
 * because every override of the app calls super. {@link net.tsz.afinal.FinalHttp#post} calls them on the
 * main thread. No onStart, onLoading or progress.
 */
public abstract class AjaxCallBack<T> {

	/** The request succeeded; t is the response body as a String. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed: errorNo is the HTTP status for an answer with status 300 or more, 0 when no
	 * answer came (connection error, unknown host, timeout).
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
