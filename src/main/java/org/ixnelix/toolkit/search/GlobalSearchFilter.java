/*
 * Abstract settings object for global searches. It has the auto-complete filter's properties and
 * adds a threshold, criteria flags, a content nibble and a content type. Each setter is paired
 * with a getter that returns the last accepted value, and range checks are left to the subclass.
 */
package org.ixnelix.toolkit.search;

/**
 * What a global search looks for. Each setter throws IllegalArgumentException for a value out of
 * its range and then keeps the previous value.
 */
public abstract class GlobalSearchFilter
{
	/** 0 for any source, otherwise a mask of program sources. */
	public abstract void setSource(int sourceType) throws IllegalArgumentException;

	public abstract int getSource();

	public abstract void setMaxResults(int maxResults) throws IllegalArgumentException;

	public abstract int getMaxResults();

	/** The match count at which the session reports code 1. */
	public abstract void setThreshold(int thresholdLimit) throws IllegalArgumentException;

	public abstract int getThreshold();

	/** In milliseconds; 0 for no limit. */
	public abstract void setTimeLimit(int timeLimit) throws IllegalArgumentException;

	public abstract int getTimeLimit();

	/** A three-letter code of GB/T 4880.2-2000. */
	public abstract void setSearchLanguage(String iso2000code) throws IllegalArgumentException;

	public abstract String getSearchLanguage();

	/** 0 for title and synopsis, 1 for synopsis, 2 for title. */
	public abstract void setSearchField(int searchField) throws IllegalArgumentException;

	public abstract int getSearchField();

	/**
	 * Taken as a long, so up to 64 flags can be combined; what each bit means is left to the
	 * implementation.
	 */
	public abstract void setCriteriaFlags(long criteriaFlags) throws IllegalArgumentException;

	public abstract long getCriteriaFlags();

	/**
	 * A single content nibble value; how it combines with the content type mask is left to the
	 * implementation.
	 */
	public abstract void setContentNibble(int contentNibble) throws IllegalArgumentException;

	public abstract int getContentNibble();

	/** 0 for any content, otherwise a mask of program content types. */
	public abstract void setContentType(int contentType) throws IllegalArgumentException;

	public abstract int getContentType();
}
