/*
 * Mutable pair of ints with no validation; a new instance has order 0 and type 0, which means
 * ascending by edit distance to the search text.
 */
package org.ixnelix.toolkit.search;

/**
 * How global search results are ordered. Order 0 or 1 is ascending, any other descending. Type 1
 * sorts by start date, 2 by title, any other by edit distance to the search text.
 */
public class SortCriteria
{
	private int order;
	private int type;

	public SortCriteria()
	{
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
