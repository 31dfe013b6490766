/*
 * Indexed view of one page's matches, read through size and get.
 */
package org.ixnelix.toolkit.search;

/**
 * One page of a global search's matches.
 */
public interface GlobalSearchResultList
{
	int size();

	/** The match at this index of the page, a GlobalSearchResultItemImpl. */
	Object get(int index);
}
