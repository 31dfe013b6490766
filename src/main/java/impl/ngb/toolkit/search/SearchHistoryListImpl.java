/*
 * One-pass cursor over the manager's history list. Each call fetches the list again, so entries
 * added during a walk are seen. next must only follow a hasNext that returned true.
 */
package impl.ngb.toolkit.search;

import org.ixnelix.toolkit.search.SearchHistoryList;

/**
 * Walks SearchManagerImpl's history list, oldest first.
 */
public class SearchHistoryListImpl implements SearchHistoryList
{
	private int index = 0;

	@Override
	public boolean hasNext()
	{
		return index < SearchManagerImpl.getInstance().getList().size();
	}

	@Override
	public SearchHistoryItemImpl next()
	{
		return SearchManagerImpl.getInstance().getList().get(index++);
	}
}
