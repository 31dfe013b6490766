/*
 * Iterator-style walk: call hasNext before each call to next.
 */
package org.ixnelix.toolkit.search;

/**
 * A walk over the saved search queries, oldest first.
 */
public interface SearchHistoryList
{
	boolean hasNext();

	/** The next saved query, a SearchHistoryItemImpl. */
	Object next();
}
