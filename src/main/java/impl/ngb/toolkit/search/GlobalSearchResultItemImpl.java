/*
 * Immutable pairing of a matched ProgramClass with its edit distance. compareTo uses this item's
 * own sortType and ignores the other item's, so items sorted together must share one sort type.
 */
package impl.ngb.toolkit.search;

/**
 * A program a global search matched, with the edit distance of the matched text to the search
 * text. Its natural order follows the sort type of the session's SortCriteria: 1 by start date,
 * 2 by title, any other by distance.
 */
public class GlobalSearchResultItemImpl implements Comparable<GlobalSearchResultItemImpl>
{
	private final ProgramClass program;
	private final int distance;
	private final int sortType;

	public GlobalSearchResultItemImpl(ProgramClass program, int distance, int sortType)
	{
		this.program = program;
		this.distance = distance;
		this.sortType = sortType;
	}

	public ProgramClass getProgram()
	{
		return program;
	}

	public int getDistance()
	{
		return distance;
	}

	@Override
	public int compareTo(GlobalSearchResultItemImpl other)
	{
		// Sort type 1 needs non-null start dates and type 2 non-null titles. Titles compare with
		// String.compareTo, which is case-sensitive, so upper-case ASCII letters sort before
		// lower-case ones.
		if (sortType == 1)
			return program.getStartDate().compareTo(other.program.getStartDate());
		if (sortType == 2)
			return program.getTitle().compareTo(other.program.getTitle());
		return Integer.compare(distance, other.distance);
	}
}
