/*
 * Holds the settings of a global search: source, result cap, threshold, time limit, language,
 * search field, criteria flags, content nibble and content type. The constructor is protected, and
 * the static factory returns a new instance on each call. Every setter checks its argument and
 * throws IllegalArgumentException without touching the field, so each field holds either its
 * constructor value or a value that passed its check.
 */
package impl.ngb.toolkit.search;

import org.ixnelix.toolkit.search.GlobalSearchFilter;

public class GlobalSearchFilterImpl extends
		GlobalSearchFilter
{
	/**
	 * Serves as both the upper bound for setMaxResults and the starting value of maxResults.
	 */
	public static final int DEFAULT_MAX_GLOBAL_SEARCH_RESULTS = 50;
	private int sourceType = 0;
	private int maxResults;
	private int thresholdLimit;
	private int timeLimit = 0;
	private String language;
	private int searchField;
	private long criteriaFlags;
	private int contentNibble;
	private int contentType;

	/**
	 * Fields not set here, namely sourceType, timeLimit and contentNibble, start at 0.
	 */
	protected GlobalSearchFilterImpl()
	{
		this.maxResults = DEFAULT_MAX_GLOBAL_SEARCH_RESULTS;
		this.thresholdLimit = 0;
		this.language = "zho";
		this.searchField = 0;
		this.criteriaFlags = 0x00L;
		this.contentType = 0;
	}

	public static GlobalSearchFilterImpl getGlobalSearchFilter()
	{
		return new GlobalSearchFilterImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setSource(int)
	 */
	@Override
	public void setSource(int sourceType)
			throws IllegalArgumentException
	{
		System.out.println("[search][global] setSource sourceType="
				+ sourceType);
		// Only 0, 1 and 2 are accepted, the same set as the auto-complete filter allows.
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
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getSource()
	 */
	@Override
	public int getSource()
	{
		return sourceType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setMaxResults(int)
	 */
	@Override
	public void setMaxResults(int maxResults)
			throws IllegalArgumentException
	{
		System.out
				.println("[search][global] setMaxResults maxResults=" + maxResults);
		// Accepts 1 to 50 inclusive, so both 0 and 51 fail.
		if (maxResults <= 0
				|| maxResults > DEFAULT_MAX_GLOBAL_SEARCH_RESULTS)
		{
			throw new IllegalArgumentException("setMaxResults "
					+ "maxResults=" + maxResults);
		}

		this.maxResults = maxResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getMaxResults()
	 */
	@Override
	public int getMaxResults()
	{
		return maxResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setThreshold(int)
	 */
	@Override
	public void setThreshold(int thresholdLimit)
			throws IllegalArgumentException
	{
		System.out
				.println("[search][global] setThreshold thresholdLimit="
						+ thresholdLimit);
		// Zero, the default, passes; only negative values fail.
		if (thresholdLimit < 0)
		{
			throw new IllegalArgumentException("setThreshold "
					+ "thresholdLimit=" + thresholdLimit);
		}

		this.thresholdLimit = thresholdLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getThreshold()
	 */
	@Override
	public int getThreshold()
	{
		return thresholdLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setTimeLimit(int)
	 */
	@Override
	public void setTimeLimit(int timeLimit)
			throws IllegalArgumentException
	{
		System.out.println("[search][global] setTimeLimit timeLimit="
				+ timeLimit);
		// Any non-negative value passes, including 0.
		if (timeLimit < 0)
		{
			throw new IllegalArgumentException("setTimeLimit "
					+ "timeLimit=" + timeLimit);
		}

		this.timeLimit = timeLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getTimeLimit()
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
	 * org.ixnelix.toolkit.search.GlobalSearchFilter#setSearchLanguage(java.lang.
	 * String)
	 */
	@Override
	public void setSearchLanguage(String iso2000code)
			throws IllegalArgumentException
	{
		// GB_T4880_2_T_2000.isExist decides validity. A rejected code leaves the previous language
		// in place, which is "zho" by default.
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
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getSearchLanguage()
	 */
	@Override
	public String getSearchLanguage()
	{
		return language;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setSearchField(int)
	 */
	@Override
	public void setSearchField(int searchField)
			throws IllegalArgumentException
	{
		System.out.println("[search][global] setSearchField searchField="
				+ searchField);
		// Accepts only 0, 1 and 2.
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
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getSearchField()
	 */
	@Override
	public int getSearchField()
	{
		return searchField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setCriteriaFlags(long)
	 */
	@Override
	public void setCriteriaFlags(long criteriaFlags)
			throws IllegalArgumentException
	{
		System.out.println("[search][global] setCriteriaFlags criteriaFlags="
				+ criteriaFlags);
		// only the seven lowest bits are valid flags
		if ((criteriaFlags & ~0x7fL) != 0x00)
		{
			// For example, 0x7f passes, while 0x80 or any negative value fails.
			throw new IllegalArgumentException("setCriteriaFlags "
					+ "criteriaFlags=" + criteriaFlags);
		}

		this.criteriaFlags = criteriaFlags;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getCriteriaFlags()
	 */
	@Override
	public long getCriteriaFlags()
	{
		return criteriaFlags;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setContentNibble(int)
	 */
	@Override
	public void setContentNibble(int contentNibble)
			throws IllegalArgumentException
	{
		// Logged in hex because the value is checked as 16 bits.
		System.out.println("[search][global] setContentNibble contentNibble="
				+ Integer.toHexString(contentNibble));
		// Only the low 16 bits may be set. 0xFFFF passes, while 0x10000 fails, and so does any
		// negative int, since two's complement sets its high bits.
		if ((contentNibble & ~0xFFFF) != 0)
		{
			throw new IllegalArgumentException("setContentNibble "
					+ "contentNibble=" + contentNibble);
		}

		this.contentNibble = contentNibble;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getContentNibble()
	 */
	@Override
	public int getContentNibble()
	{
		return contentNibble;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#setContentType(int)
	 */
	@Override
	public void setContentType(int contentType)
			throws IllegalArgumentException
	{
		System.out.println("[search][global] setContentType contentType="
				+ contentType);
		// Accepts only 0, 1 and 2, with 0 the default.
		if (contentType != 0
				&& contentType != 1
				&& contentType != 2)
		{
			throw new IllegalArgumentException("setContentType "
					+ "contentType=" + contentType);
		}

		this.contentType = contentType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.GlobalSearchFilter#getContentType()
	 */
	@Override
	public int getContentType()
	{
		return contentType;
	}
}
