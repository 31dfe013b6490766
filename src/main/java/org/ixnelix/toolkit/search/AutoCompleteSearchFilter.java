/*
 * Abstract settings object for auto-complete searches: each property is a setter paired with a
 * getter, and a subclass stores the value only after checking its range. The getters return what
 * the last accepted setter stored.
 */
package org.ixnelix.toolkit.search;

/**
 * What an auto-complete search looks for. Each setter throws IllegalArgumentException for a value
 * out of its range and then keeps the previous value.
 */
public abstract class AutoCompleteSearchFilter
{
	/** 0 for any source, otherwise a mask of sources. */
	public abstract void setSource(int sourceType) throws IllegalArgumentException;

	public abstract int getSource();

	/**
	 * The upper bound on the completions returned; the accepted range is left to the subclass.
	 */
	public abstract void setMaxResults(int maxResults) throws IllegalArgumentException;

	public abstract int getMaxResults();

	/** In milliseconds; 0 for no limit. */
	public abstract void setTimeLimit(int timeLimit) throws IllegalArgumentException;

	public abstract int getTimeLimit();

	/** A three-letter code of GB/T 4880.2-2000. */
	public abstract void setSearchLanguage(String iso2000code) throws IllegalArgumentException;

	public abstract String getSearchLanguage();

	/** 0 for title and synopsis, 1 for synopsis, 2 for title. */
	public abstract void setSearchField(int searchField) throws IllegalArgumentException;

	public abstract int getSearchField();
}
