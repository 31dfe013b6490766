/*
 * Four callbacks, one for each kind of outcome, and each gets the session and a numeric code; the
 * codes use the same numbers as GlobalSearchListener, where 2 also means the search ended with
 * results.
 */
package org.ixnelix.toolkit.search;

/**
 * Hears an auto-complete search session: start 2 when it ends with results; error 4 on timeout, 6
 * for no match; stop 7 on stopSearch; destroy 9 on dispose.
 */
public interface AutoCompleteSearchListener
{
	void onAutoCompleteSearchStart(AutoCompleteSearchSession session, int code);

	void onAutoCompleteSearchError(AutoCompleteSearchSession session, int code);

	void onAutoCompleteSearchStop(AutoCompleteSearchSession session, int code);

	void onAutoCompleteSearchDestroy(AutoCompleteSearchSession session, int code);
}
