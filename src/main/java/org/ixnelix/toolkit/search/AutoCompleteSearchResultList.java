/*
 * Indexed view of the completions, read through size and get, which return the items as Object.
 */
package org.ixnelix.toolkit.search;

/**
 * The completions an auto-complete search found.
 */
public interface AutoCompleteSearchResultList
{
	int size();

	/** The completion at this index, an AutoCompleteSearchResultItemImpl. */
	Object get(int index);
}
