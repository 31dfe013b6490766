package org.ixnelix.toolkit.search;

/**
 * Opens global and auto-complete search sessions over the EPG's programs and keeps the history of
 * saved search queries.
 */
public abstract class SearchManager
{
	/**
	 * @throws IllegalArgumentException when an argument is null or not of this manager's kind
	 */
	public abstract GlobalSearchSession getGlobalSearchSession(GlobalSearchFilter filter, SortCriteria sortCriteria,
			GlobalSearchListener listener) throws IllegalArgumentException;

	/**
	 * @throws IllegalArgumentException when an argument is null or not of this manager's kind
	 */
	public abstract AutoCompleteSearchSession getAutoCompleteSearchSession(AutoCompleteSearchFilter filter,
			AutoCompleteSearchListener listener) throws IllegalArgumentException;

	/**
	 * The saved search queries, oldest first.
	 * @throws SearchException with code 100 when no query is saved
	 */
	public abstract SearchHistoryList getSearchHistory() throws SearchException;

	/**
	 * Forgets every saved search query.
	 */
	public abstract void clearHistory() throws SearchException;
}
