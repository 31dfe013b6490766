/*
 * Growable list of completions that keeps them in the order add was called; it sorts nothing
 * itself, so items must be added already best first. removeAll empties it for reuse.
 */
package impl.ngb.toolkit.search;

import java.util.Vector;

import org.ixnelix.toolkit.search.AutoCompleteSearchResultList;

/**
 * The completions of an auto-complete search, best first.
 */
public class AutoCompleteSearchResultListImpl implements AutoCompleteSearchResultList
{
	private final Vector<AutoCompleteSearchResultItemImpl> items = new Vector<AutoCompleteSearchResultItemImpl>();

	public void add(AutoCompleteSearchResultItemImpl item)
	{
		items.add(item);
	}

	public void removeAll()
	{
		items.clear();
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public AutoCompleteSearchResultItemImpl get(int index)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException from Vector.get.
		return items.get(index);
	}
}
