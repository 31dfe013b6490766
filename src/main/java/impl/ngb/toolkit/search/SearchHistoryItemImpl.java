/*
 * Immutable record of one past query, built once with all its settings and read back through
 * getters, so listing or rerunning a query needs no other state. The SortCriteria is stored as
 * given, not copied, so later changes to that object show through this record.
 */
package impl.ngb.toolkit.search;

import org.ixnelix.toolkit.search.SortCriteria;

/**
 * A saved search query: its text and the settings it ran with.
 */
public class SearchHistoryItemImpl
{
	private final int contentType;
	private final long criteriaFlags;
	private final int searchField;
	private final String searchString;
	private final SortCriteria sortCriteria;
	private final int sources;

	public SearchHistoryItemImpl(int contentType, long criteriaFlags, int searchField, String searchString,
			SortCriteria sortCriteria, int sources)
	{
		this.contentType = contentType;
		this.criteriaFlags = criteriaFlags;
		this.searchField = searchField;
		this.searchString = searchString;
		this.sortCriteria = sortCriteria;
		this.sources = sources;
	}

	public int getContentType()
	{
		return contentType;
	}

	public long getCriteriaFlags()
	{
		return criteriaFlags;
	}

	public int getSearchField()
	{
		return searchField;
	}

	public String getSearchString()
	{
		return searchString;
	}

	public SortCriteria getSortCriteria()
	{
		return sortCriteria;
	}

	public int getSources()
	{
		return sources;
	}
}
