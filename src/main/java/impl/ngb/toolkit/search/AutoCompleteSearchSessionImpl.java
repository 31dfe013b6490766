/*
 * Runs one auto-complete search at a time on a worker thread. startSearch checks the state under
 * mutex, waits for any earlier worker to finish, clears the shared result list, starts run and may
 * arm a timeout timer. run scans the programs from SearchManagerImpl and then the search history,
 * keeps entries whose text contains the search string, sorts them, copies up to the filter's
 * maximum into resultList and reports through the listener. The volatile started flag is the
 * cancel signal that run polls; stopSearch, dispose and the timer task clear it under mutex, while
 * mState tracks the session's stage.
 */
package impl.ngb.toolkit.search;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.ixnelix.toolkit.search.AutoCompleteSearchFilter;
import org.ixnelix.toolkit.search.AutoCompleteSearchListener;
import org.ixnelix.toolkit.search.AutoCompleteSearchResultList;
import org.ixnelix.toolkit.search.AutoCompleteSearchSession;
import org.ixnelix.toolkit.search.SearchException;

public class AutoCompleteSearchSessionImpl implements
		Runnable, AutoCompleteSearchSession
{
	private AutoCompleteSearchFilter filter;
	private AutoCompleteSearchListener listener;
	private AutoCompleteSearchResultListImpl resultList;
	private String searchStr;
	/**
	 * run checks this before each program and each history item. Clearing it from another thread
	 * makes run stop at its next check and skip publishing.
	 */
	private volatile boolean started;
	/**
	 * False while a worker thread is running; startSearch waits for it to turn true before it
	 * starts another.
	 */
	private boolean lastIsOver;
	private SeachState mState;
	private Thread thread;
	private Timer timer;
	/**
	 * completeIndex and strnullIndex are only counted and logged.
	 */
	private int completeIndex = 0;
	private int strnullIndex = 0;
	private MyTimerTask timerTask;
	/**
	 * Guards mState, the timer fields and the publishing step of run. wait and notifyAll on it let
	 * startSearch block until the worker has finished.
	 */
	private Object mutex = new Object();

	protected enum SeachState
	{
		SEACH_STATE_NONE, SEACH_STATE_STARTED, SEACH_STATE_STOPED, SEACH_STATE_TIMEOUT, SEACH_STATE_DISPOSED
	};

	public AutoCompleteSearchSessionImpl(
			AutoCompleteSearchFilter filter,
			AutoCompleteSearchListener listener)
	{
		this.filter = filter;
		this.listener = listener;
		this.resultList = new AutoCompleteSearchResultListImpl();
		this.started = false;
		this.mState = SeachState.SEACH_STATE_NONE;
		// Starts as true so that the first startSearch does not wait.
		this.lastIsOver = true;
	}

	@Override
	public void run()
	{
		System.out.println("[search][auto] run s started=" + started);

		Vector<AutoCompleteSearchResultItemImpl> result = new Vector<AutoCompleteSearchResultItemImpl>();
		if (started == true)
		{
			Vector<ProgramClass> programs = SearchManagerImpl.getInstance()
					.getPrograms();
			int count = 0;
			System.out.println("[search][auto] run 1-1 size="
					+ programs.size());
			for (int i = 0; i < programs.size() && started == true; i++)
			{
				ProgramClass program = programs.get(i);
				System.out.println("[search][auto] run 1-2 i=" + i
						+ ", language=" + program.getLanguage() + ", title="
						+ program.getTitle());

				AutoCompleteSearchResultItemImpl tmp = null;
				if (searchLanguage(program) && searchSourceType(program))
				{
					// Field 0 means title and synopsis. The filter field is switched to 2 and then
					// to 1 so that getResultItem tests the title and then the synopsis, which
					// means one program can add two items. The field is then set back to 0.
					if (filter.getSearchField() == 0
							|| filter.getSearchField() == 3)
					{
						// search title and synopsis in turn, then restore the field
						filter.setSearchField(2);
						tmp = getResultItem(program, searchStr);
						if (tmp != null)
						{
							result.add(tmp);
							count++;
						}

						filter
								.setSearchField(1);
						tmp = getResultItem(program, searchStr);
						if (tmp != null)
						{
							result.add(tmp);
							count++;
						}

						filter
								.setSearchField(0);
					}
					else
					{
						tmp = getResultItem(program, searchStr);
						if (tmp != null)
						{
							result.add(tmp);
							count++;
						}
					}
				}
			}

			if (started == true)
			{
				try
				{
					// getSearchHistory gives error 100 for an empty history, which is walked as empty.
					SearchHistoryListImpl historyList = SearchManagerImpl.getInstance().getList().isEmpty()
							? new SearchHistoryListImpl() : (SearchHistoryListImpl) SearchManagerImpl
							.getInstance().getSearchHistory();
					while (historyList.hasNext() && started == true)
					{
						SearchHistoryItemImpl item = historyList.next();
						// History items pass the same source-bit test as programs.
						// getHistoryResultItem then applies the filter's search field to each
						// item's own field bits.
						if (searchSourceType(item))
						{
							AutoCompleteSearchResultItemImpl tmp = getHistoryResultItem(
									item, searchStr);
							if (tmp != null)
							{
								result.add(tmp);
							}
						}
					}

					if (started == true)
					{
						// The matches are sorted in the natural order of
						// AutoCompleteSearchResultItemImpl, whose items carry the Levenshtein
						// distance, before the maximum-results cap is applied.
						Collections.sort(result);

						System.out
								.println("[search][auto] run 1-1 started=" + started + ", size="
										+ result.size());

						// Copying and reporting run under mutex. A concurrent stopSearch, dispose
						// or timeout therefore happens either before this step, clearing started
						// so nothing is published, or after it.
						synchronized (mutex)
						{
							for (int i = 0; i < result.size()
									&& started == true && i < filter
											.getMaxResults(); i++)
							{
								AutoCompleteSearchResultItemImpl item = result.get(i);
								resultList.add(item);
							}

							if (started == true)
							{

								// Clearing started marks the search finished, so a timer firing
								// later does nothing and startSearch may begin a new search.
								// mState stays STARTED until stopSearch or dispose changes it.
								completeIndex++;
								started = false;
								if (timer != null)
								{
									timer.cancel();
								}
								System.out
										.println("[search][auto] run 1-2 completeindex="
												+ completeIndex
												+ ", size="
												+ result.size());
								// Code 2 is reported when at least one match was found, and error
								// code 6 when there were none.
								if (result.size() > 0)
								{
									listener
											.onAutoCompleteSearchStart(
													this,
													2);
								}
								else
								{
									listener
											.onAutoCompleteSearchError(
													this,
													6);
								}
								// Wakes a startSearch that is waiting in its loop. That call still
								// rechecks lastIsOver, which is set only after this block.
								mutex.notifyAll();
							}
						}
					}
				}
				catch (SearchException e)
				{
					e.printStackTrace();
				}
			}
		}
		// This is also reached after a cancelled search or a caught SearchException, which lets
		// the next startSearch proceed.
		lastIsOver = true;
		System.out.println("[search][auto] run e started=" + started);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.ixnelix.toolkit.search.AutoCompleteSearchSession#startSearch(java.lang
	 * .String)
	 */
	@Override
	public void startSearch(String searchStr)
			throws SearchException, IllegalArgumentException
	{
		int count = 0;
		System.out.println("[search][auto] startSearch s searchStr="
				+ searchStr);
		// A null or empty string is rejected before any session state changes; only the logged
		// counter is updated.
		if (searchStr == null || searchStr.length() == 0)
		{
			strnullIndex++;
			System.out
					.println("[search][auto] startSearch out fail, nullindex=" + strnullIndex);
			throw new IllegalArgumentException("startSearch searchStr="
					+ searchStr);
		}

		synchronized (mutex)
		{
			// wait for the previous search thread to finish
			while (lastIsOver == false)
			{
				try
				{
					mutex.wait(100);
					count++;
					System.out.println("[search][auto] startSearch wait count="
							+ count);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (count > 50)
				{
					System.out
							.println("[search][auto] startSearch SearchException , count="
									+ count
									+ ", mState=" + mState);
					throw new SearchException(110,
							"startSearch count=" + count);
				}
			}

			// Code 100 means the session was disposed; code 101 means started is still set from an
			// earlier search.
			if (mState == SeachState.SEACH_STATE_DISPOSED)
			{
				throw new SearchException(100,
						"startSearch mState=" + mState);
			}

			if (started == false)
			{
				started = true;
				mState = SeachState.SEACH_STATE_STARTED;
			}
			else
			{
				System.out
						.println("[search][auto] startSearch out fail, started="
								+ started + ", mState=" + mState);
				throw new SearchException(101,
						"startSearch started=" + started);
			}

			this.searchStr = searchStr;
			// The completions of the previous search are dropped.
			resultList.removeAll();

			// Cleared before the thread starts, which sets it again when it ends.
			lastIsOver = false;

			// The worker starts while this method still holds mutex, so its publishing block
			// cannot run until startSearch returns.
			thread = new Thread(this);
			thread.start();

			// Any timer left from an earlier search is cancelled. setCancel makes a task that is
			// already waiting for mutex do nothing once it gets the lock.
			if (timer != null)
			{
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if (timerTask != null)
			{
				timerTask.cancel();
				timerTask.setCancel(true);
				timerTask = null;
			}

			int timeout = filter.getTimeLimit();
			System.out
					.println("[search][auto] startSearch timeout=" + timeout);
			// The limit is the delay in milliseconds that Timer.schedule takes; for example, 500
			// fires MyTimerTask 500 ms after the start.
			if (timeout > 0)
			{
				timer = new Timer();
				timerTask = new MyTimerTask();
				timer.schedule(timerTask, timeout);
			}

			System.out.println("[search][auto] startSearch e, mState=" + mState);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchSession#stopSearch()
	 */
	@Override
	public void stopSearch() throws SearchException
	{
		System.out.println("[search][auto] stopSearch s");
		synchronized (mutex)
		{
			System.out.println("[search][auto] stopSearch 1-1 started="
					+ started + ", mState=" + mState);
			// After a timeout or an earlier stop there is nothing to cancel, but the stop callback
			// with code 7 is still sent, so repeated calls report a stop each time.
			if (mState == SeachState.SEACH_STATE_TIMEOUT
					|| mState == SeachState.SEACH_STATE_STOPED)
			{
				mState = SeachState.SEACH_STATE_STOPED;
				listener
						.onAutoCompleteSearchStop(
								this,
								7);
				mutex.notifyAll();
			}
			else if (mState == SeachState.SEACH_STATE_STARTED)
			{
				doStop();
				mState = SeachState.SEACH_STATE_STOPED;
				listener
						.onAutoCompleteSearchStop(
								this,
								7);
				mutex.notifyAll();
			}
			else if (mState == SeachState.SEACH_STATE_NONE
					|| mState == SeachState.SEACH_STATE_DISPOSED)
			{
				throw new SearchException(100,
						"stopSearch mState=" + mState);
			}
			System.out.println("[search][auto] stopSearch e started="
					+ started + ", mState=" + mState);
		}
	}

	/**
	 * Cancels the running search. Clearing started makes run stop scanning and skip publishing;
	 * the partial results are dropped, and the timer and its task are cancelled. It does nothing
	 * when started is already false, and it takes mutex itself, which Java's reentrant monitors
	 * allow for callers that already hold it.
	 */
	private void doStop()
	{
		System.out.println("[search][auto] doStop s");

		synchronized (mutex)
		{
			System.out.println("[search][auto] doStop 1-1 started=" + started
					+ ", mState=" + mState);
			if (started == true)
			{
				started = false;

				resultList.removeAll();

				if (timer != null)
				{
					timer.cancel();
					timer.purge();
					timer = null;
				}

				if (timerTask != null)
				{
					timerTask.cancel();
					// TimerTask.cancel does not stop a run that has already begun. This flag,
					// which MyTimerTask reads under mutex, makes such a run skip the timeout.
					timerTask.setCancel(true);
					timerTask = null;
				}
			}
			System.out.println("[search][auto] doStop e started=" + started
					+ ", mState=" + mState);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.ixnelix.toolkit.search.AutoCompleteSearchSession#dispose()
	 */
	@Override
	public void dispose() throws SearchException
	{
		System.out.println("[search][auto] dispose s");

		synchronized (mutex)
		{
			System.out.println("[search][auto] dispose 1-1 started=" + started
					+ ", mState=" + mState);

			// The listener is kept in a local so that the destroy callback, code 9, can still be
			// made after the fields are cleared.
			AutoCompleteSearchListener lis = listener;

			filter = null;
			resultList = null;
			listener = null;

			if (mState == SeachState.SEACH_STATE_TIMEOUT
					|| mState == SeachState.SEACH_STATE_STOPED)
			{
				mState = SeachState.SEACH_STATE_DISPOSED;
				if (lis != null)
				{
					lis.onAutoCompleteSearchDestroy(this,
							9);
				}
			}
			else if (mState == SeachState.SEACH_STATE_STARTED)
			{
				doStop();
				mState = SeachState.SEACH_STATE_DISPOSED;
				if (lis != null)
				{
					lis.onAutoCompleteSearchDestroy(this,
							9);
				}
			}
			else if (mState == SeachState.SEACH_STATE_NONE
					|| mState == SeachState.SEACH_STATE_DISPOSED)
			{
				// A session that was never started, or is already disposed, cannot be disposed, so
				// code 100 is thrown.
				throw new SearchException(100,
						"dispose mState=" + mState);
			}
			System.out.println("[search][auto] dispose e started=" + started
					+ ", mState=" + mState);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.ixnelix.toolkit.search.AutoCompleteSearchSession#getSearchResultList()
	 */
	@Override
	public AutoCompleteSearchResultList getSearchResultList()
			throws SearchException
	{
		System.out.println("[search][auto] getSearchResultList s started="
				+ started);

		synchronized (mutex)
		{
			if (mState == SeachState.SEACH_STATE_NONE
					|| mState == SeachState.SEACH_STATE_DISPOSED)
			{
				throw new SearchException(100,
						"dispose mState=" + mState);
			}

			System.out.println("[search][auto] getSearchResultList e started="
					+ started);

			// Returns the same list object that run, startSearch and doStop fill and clear, so its
			// contents change when a new search starts or the current one is stopped.
			return resultList;
		}
	}

	/**
	 * With filter field 0, any history string containing searchStr matches. Otherwise the filter
	 * field and the item's field must share a bit: filter 2 with item 3 matches because 2 & 3 = 2,
	 * while filter 1 with item 2 does not. The rank value is the Levenshtein distance; for
	 * example, "news" against "new" gives 1.
	 */
	private AutoCompleteSearchResultItemImpl getHistoryResultItem(
			SearchHistoryItemImpl item, String searchStr)
	{
		if (filter.getSearchField() == 0)
		{
			if (item.getSearchString().indexOf(searchStr) > -1)
			{
				return new AutoCompleteSearchResultItemImpl(item
						.getSearchString(), item.getSources(),
						StringUtils.getLevenshteinDistance(item
								.getSearchString(), searchStr));
			}
			else
			{
				return null;
			}
		}
		else if ((filter.getSearchField() & item.getSearchField()) != 0)
		{
			if (item.getSearchString().indexOf(searchStr) > -1)
			{
				return new AutoCompleteSearchResultItemImpl(item
						.getSearchString(), item.getSources(),
						StringUtils.getLevenshteinDistance(item
								.getSearchString(), searchStr));
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Uses a case-sensitive substring test on the title for field 2 and on the synopsis for field
	 * 1, and returns null for any other field; this is why run switches the field for the combined
	 * case. The item records the filter's source rather than the program's.
	 */
	private AutoCompleteSearchResultItemImpl getResultItem(
			ProgramClass program, String searchStr)
	{
		if (filter.getSearchField() == 2)
		{
			if (program.getTitle().indexOf(searchStr) > -1)
			{
				return new AutoCompleteSearchResultItemImpl(program
						.getTitle(), filter.getSource(), StringUtils
						.getLevenshteinDistance(program.getTitle(),
								searchStr));
			}
			else
			{
				return null;
			}
		}
		else if (filter.getSearchField() == 1)
		{
			if (program.getSynopsis().indexOf(searchStr) > -1)
			{
				return new AutoCompleteSearchResultItemImpl(program
						.getSynopsis(), filter.getSource(), StringUtils
						.getLevenshteinDistance(program.getSynopsis(),
								searchStr));
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * An unset or empty filter language matches no program. Otherwise the program's language must
	 * equal the filter code or the code returned for it by GB_T4880_2_T_2000.getB3Code.
	 */
	private boolean searchLanguage(ProgramClass program)
	{
		if (filter.getSearchLanguage() == null
				|| filter.getSearchLanguage().length() == 0)
		{
			return false;
		}

		if (filter.getSearchLanguage().equals(program.getLanguage()))
		{
			return true;
		}
		else
		{
			String T3 = filter.getSearchLanguage();
			String B3 = GB_T4880_2_T_2000.getB3Code(T3);

			boolean flag = false;
			if (B3 != null && B3.equals(program.getLanguage()))
			{
				flag = true;
			}

			System.out.println("[search][auto] searchLanguage T3=" + T3
					+ ", B3=" + B3 + ", language=" + program.getLanguage()
					+ ", flag=" + flag);

			return flag;
		}
	}

	/**
	 * Filter source 0 matches everything; otherwise the bits must overlap. For example, filter 1
	 * matches program source 3, but filter 2 does not match program source 1.
	 */
	private boolean searchSourceType(ProgramClass program)
	{
		int fType = filter.getSource();
		int pType = program.getSourceType();

		if (fType == 0)
		{
			return true;
		}

		if ((fType & pType) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Applies the same bit rule as the program overload to the sources recorded with a history
	 * item.
	 */
	private boolean searchSourceType(SearchHistoryItemImpl item)
	{
		int fType = filter.getSource();
		int pType = item.getSources();

		if (fType == 0)
		{
			return true;
		}

		if ((fType & pType) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Fires once after the time limit. It acts only while started is true and the task has not
	 * been cancelled, and it reads both under mutex so it cannot interleave with stopSearch or
	 * with run's publishing step.
	 */
	class MyTimerTask extends TimerTask
	{
		private boolean isCancel = false;

		public boolean isCancel()
		{
			return isCancel;
		}

		public void setCancel(boolean isCancel)
		{
			this.isCancel = isCancel;
		}

		@Override
		public void run()
		{
			System.out.println("[search][auto] MyTimerTask run s");
			synchronized (mutex)
			{
				if (isCancel == false && started == true)
				{
					System.out.println("[search][auto] MyTimerTask run 1-1 started="
							+ started + ", mState=" + mState);
					// Clearing started makes run drop its matches at its next check. The state
					// becomes TIMEOUT, which stopSearch and dispose accept, and the listener
					// receives error code 4.
					started = false;
					mState = SeachState.SEACH_STATE_TIMEOUT;
					listener
							.onAutoCompleteSearchError(
									AutoCompleteSearchSessionImpl.this,
									4);
				}
				System.out.println("[search][auto] MyTimerTask run e, started="
						+ started + ", isCancel=" + isCancel + ", mState="
						+ mState);
			}
		}
	}
}
