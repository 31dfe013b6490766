/*
 * Mutable bean of one program's search data, with a getter and a setter for each field and no
 * checks. Until a setter runs, a field stays null or 0. GlobalSearchResultItemImpl reads the start
 * date and the title to order matches.
 */
package impl.ngb.toolkit.search;

import java.util.Date;

/**
 * One EPG program event as the search sees it: the texts searched and the values the filters
 * test.
 */
public class ProgramClass
{
	/**
	 * Must be set before sort type 2 orders matches.
	 */
	private String title;
	private String synopsis;
	private String language;
	/**
	 * Must be set before sort type 1 orders matches.
	 */
	private Date startDate;
	/** 64 for a CA-free service, 32 otherwise, for criteria bits 0x40 and 0x20. */
	private int clear;
	/** The content nibbles, first byte lowest. */
	private int contentNibble;
	private int contentType;
	/** Tested against criteria bits 1, 2 and 4. */
	private int ishdOrsdOr3d;
	private int sourceType;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSynopsis()
	{
		return synopsis;
	}

	public void setSynopsis(String synopsis)
	{
		this.synopsis = synopsis;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public int getClear()
	{
		return clear;
	}

	public void setClear(int clear)
	{
		this.clear = clear;
	}

	public int getContentNibble()
	{
		return contentNibble;
	}

	public void setContentNibble(int contentNibble)
	{
		this.contentNibble = contentNibble;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public int getIshdOrsdOr3d()
	{
		return ishdOrsdOr3d;
	}

	public void setIshdOrsdOr3d(int ishdOrsdOr3d)
	{
		this.ishdOrsdOr3d = ishdOrsdOr3d;
	}

	public int getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}
}
