/*
 * Immutable completion entry whose natural order is ascending edit distance, so the closest
 * completion sorts first.
 */
package impl.ngb.toolkit.search;

/**
 * A completion: the title, synopsis or saved query that holds the search text, its source and its
 * edit distance to the search text, by which completions are ordered.
 */
public class AutoCompleteSearchResultItemImpl implements Comparable<AutoCompleteSearchResultItemImpl>
{
	private final String text;
	private final int source;
	private final int distance;

	public AutoCompleteSearchResultItemImpl(String text, int source, int distance)
	{
		this.text = text;
		this.source = source;
		this.distance = distance;
	}

	public String getText()
	{
		return text;
	}

	public int getSource()
	{
		return source;
	}

	public int getDistance()
	{
		return distance;
	}

	@Override
	public int compareTo(AutoCompleteSearchResultItemImpl other)
	{
		// Integer.compare avoids the overflow that subtraction could give. Equal distances compare
		// as 0, so a stable sort keeps those completions in insertion order.
		return Integer.compare(distance, other.distance);
	}
}
