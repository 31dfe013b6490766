/*
 * Sorts program events by begin date in ascending order.
 */
package impl.ngb.toolkit.epg;

import java.util.Comparator;

import org.ixnelix.toolkit.epg.ProgramEvent;

/**
 * Orders events by begin date, earliest first.
 */
public class ComparatorImpl implements Comparator<ProgramEvent>
{
	public int compare(ProgramEvent a, ProgramEvent b)
	{
		// Both begin dates must be non-null. Equal dates give 0, so a stable sort keeps such
		// events in their input order.
		return a.getBeginDate().compareTo(b.getBeginDate());
	}
}
