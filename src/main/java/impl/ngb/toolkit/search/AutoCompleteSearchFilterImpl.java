/*
 * Holds the settings for an auto-complete search: source type, result cap, time limit, language
 * code and search field. Each setter checks its argument and throws IllegalArgumentException on
 * bad input, leaving the old value in place. AutoCompleteSearchSessionImpl reads these values
 * while it runs and also switches the search field itself, so setSearchField must keep accepting
 * 0, 1 and 2.
 */
package impl.ngb.toolkit.search;

import org.ixnelix.toolkit.search.AutoCompleteSearchFilter;

public class AutoCompleteSearchFilterImpl extends
		AutoCompleteSearchFilter
{
	private int sourceType = 0;
	private int maxResults;
	private int timeLimit;
	private String language;
	private int searchField = 0;

	/**
	 * The defaults are a time limit of 0, under which the session schedules no timer, language
	 * "zho" and ten results. Source type and search field start at 0, which the session treats as
	 * any source and as both title and synopsis.
	 */
	protected AutoCompleteSearchFilterImpl()
	{
        this.timeLimit = 0;
		this.language = "zho";
		this.maxResults = 10;
	}

	/**
	 * The constructor is protected, so code outside the package and its subclasses gets instances
	 * through this factory, which returns a new filter on each call.
	 */
	public static AutoCompleteSearchFilterImpl getAutoCompleteSearchFilter()
	{
		return new AutoCompleteSearchFilterImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#setSource(int)
	 */
	@Override
	public void setSource(int sourceType)
			throws IllegalArgumentException
	{
		System.out.println("[search][auto] setSource sourceType="+sourceType);
		// Only 0, 1 and 2 are accepted. The session tests the stored value against program and
		// history source bits with a bitwise AND, and treats 0 as matching any source.
		if (sourceType != 0
				&& sourceType != 1
				&& sourceType != 2)
		{
			throw new IllegalArgumentException("setSource sourceType="
					+ sourceType);
		}

		this.sourceType = sourceType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#getSource()
	 */
	@Override
	public int getSource()
	{
		return sourceType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#setMaxResults(int)
	 */
	@Override
	public void setMaxResults(int maxResults)
			throws IllegalArgumentException
	{
		System.out.println("[search][auto] setMaxResults maxResults="+maxResults);
		// Any count of one or more is accepted. The session stops copying sorted completions into
		// its result list once this many are there.
		if (maxResults <= 0)
		{
			throw new IllegalArgumentException("setMaxResults "
					+ maxResults + " <= 0 || > "
					+ "DEFAULT_MAX_AUTO_COMPLETE_SEARCH_RESULTS("
					+ 10 + ")");
		}

		this.maxResults = maxResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#getMaxResults()
	 */
	@Override
	public int getMaxResults()
	{
		return maxResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#setTimeLimit(int)
	 */
	@Override
	public void setTimeLimit(int timeLimit)
			throws IllegalArgumentException
	{
		System.out.println("[search][auto] setTimeLimit timeLimit="+timeLimit);
		// Zero passes the check and means the session starts no timeout timer.
		if (timeLimit < 0)
		{
			throw new IllegalArgumentException("setTimeLimit "
					+ timeLimit + " < 0!");
		}

		this.timeLimit = timeLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#getTimeLimit()
	 */
	@Override
	public int getTimeLimit()
	{
		return timeLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.ixnelix.toolkit.search.AutoCompleteSearchFilter#setSearchLanguage(java.
	 * lang.String)
	 */
	@Override
	public void setSearchLanguage(String iso2000code)
			throws IllegalArgumentException
	{
		// The code must be accepted by GB_T4880_2_T_2000.isExist. The session compares it with
		// each program's language, first directly and then through getB3Code.
		if (GB_T4880_2_T_2000.isExist(iso2000code) == false)
		{
			throw new IllegalArgumentException("setSearchLanguage "
					+ "iso2000code=" + iso2000code);
		}

		this.language = iso2000code;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#getSearchLanguage()
	 */
	@Override
	public String getSearchLanguage()
	{
		return language;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#setSearchField(int)
	 */
	@Override
	public void setSearchField(int searchField)
			throws IllegalArgumentException
	{
		System.out.println("[search][auto] setSearchField searchField="+searchField);
		if (searchField != 0
				&& searchField != 1
				&& searchField != 2)
		{
			throw new IllegalArgumentException("setSearchField "
					+ "searchField=" + searchField);
		}

		this.searchField = searchField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchFilter#getSearchField()
	 */
	@Override
	public int getSearchField()
	{
		return searchField;
	}
}
