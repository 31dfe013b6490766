/*
 * Three callbacks, each given the session and a code. Unlike the auto-complete listener, start
 * fires with 0 when the search begins, and there is no destroy callback, so dispose arrives as
 * stop 9.
 */
package org.ixnelix.toolkit.search;

/**
 * Hears a global search session: start 0 when it begins, 1 when the matches reach the threshold,
 * 2 when it ends with results; error 4 on timeout, 6 for no match; stop 7 on stopSearch, 9 on
 * dispose.
 */
public interface GlobalSearchListener
{
	void onGlobalSearchStart(GlobalSearchSession session, int code);

	void onGlobalSearchError(GlobalSearchSession session, int code);

	void onGlobalSearchStop(GlobalSearchSession session, int code);
}
