/*
 * Lifecycle of a global search: startSearch begins it, then retrievePage moves the current page
 * and getSearchResultList returns that page. stopSearch and dispose end the search, and after
 * dispose the result calls throw code 100.
 */
package org.ixnelix.toolkit.search;

/**
 * One global search over the EPG's programs, run in the background and reported to its
 * GlobalSearchListener; the matches are read page by page.
 */
public interface GlobalSearchSession
{
	/**
	 * @throws IllegalArgumentException for null or empty text
	 * @throws SearchException 101 while a search of this session runs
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
	 * Sets how many matches one page holds; a size out of range throws IllegalArgumentException.
	 */
	void setPageSize(int pageSize) throws IllegalArgumentException;

	int getPageSize();

	/**
	 * @param retrievalDirection 0 first page, 1 next page, 2 previous page
	 * @throws SearchException 104 past either end
	 */
	void retrievePage(int retrievalDirection) throws SearchException, IllegalArgumentException;

	/**
	 * The total number of matches across all pages, not the size of the current page.
	 */
	int getResultCount() throws SearchException;

	/**
	 * The current page.
	 * @throws SearchException 100 before any start or after dispose
	 */
	GlobalSearchResultList getSearchResultList() throws SearchException;

	/**
	 * Adds this search's text and settings to the search history.
	 */
	void saveRecentSearchQuery() throws SearchException;
}
