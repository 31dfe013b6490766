package org.ixnelix.toolkit.search;

/**
 * One auto-complete search over the EPG's programs and the search history, run in the background
 * and reported to its AutoCompleteSearchListener.
 */
public interface AutoCompleteSearchSession
{
	/**
	 * @throws IllegalArgumentException for null or empty text
	 * @throws SearchException 110 when the previous search does not end in time, 101 while one runs
	 */
	void startSearch(String searchStr) throws SearchException, IllegalArgumentException;

	/**
	 * @throws SearchException 100 before any start or after dispose
	 */
	void stopSearch() throws SearchException;

	/**
	 * @throws SearchException 100 before any start or after dispose
	 */
	void dispose() throws SearchException;

	/**
	 * @throws SearchException 100 before any start or after dispose
	 */
	AutoCompleteSearchResultList getSearchResultList() throws SearchException;
}
