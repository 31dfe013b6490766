/*
 * Holder of one page of matches. Items stay in the order add was called, and nothing removes them.
 * Vector.get throws for an index outside 0..size()-1.
 */
package impl.ngb.toolkit.search;

import java.util.Vector;

import org.ixnelix.toolkit.search.GlobalSearchResultList;

/**
 * One page of a global search's matches.
 */
public class GlobalSearchResultListImpl implements GlobalSearchResultList
{
	private final Vector<GlobalSearchResultItemImpl> items = new Vector<GlobalSearchResultItemImpl>();

	public void add(GlobalSearchResultItemImpl item)
	{
		items.add(item);
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public GlobalSearchResultItemImpl get(int index)
	{
		return items.get(index);
	}
}
