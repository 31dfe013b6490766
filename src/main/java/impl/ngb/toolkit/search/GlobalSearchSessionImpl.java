/*
 * Runs a text search over the program records held by SearchManagerImpl on a worker thread, then
 * splits the sorted matches into pages that callers step through. startSearch resets the paging
 * state, sets the volatile started flag, starts a new worker and, if the filter has a time limit,
 * arms a Timer whose task ends the search on timeout. The worker keeps a program only if it passes
 * the language, source, content-nibble, criteria-flag and content-type checks and the search
 * string occurs in its title or synopsis. stopSearch, dispose and the timer task clear started,
 * which the worker checks between steps. Most writes to shared state happen under mutex, and
 * mState tracks the session lifecycle separately from started.
 */
package impl.ngb.toolkit.search;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.ixnelix.toolkit.search.GlobalSearchFilter;
import org.ixnelix.toolkit.search.GlobalSearchListener;
import org.ixnelix.toolkit.search.GlobalSearchResultList;
import org.ixnelix.toolkit.search.GlobalSearchSession;
import org.ixnelix.toolkit.search.SearchException;
import org.ixnelix.toolkit.search.SortCriteria;

public class GlobalSearchSessionImpl implements Runnable, GlobalSearchSession {
	
	/**
	 * Page size a new session starts with and that dispose restores.
	 */
	public static final int DEFAULT_PAGE_SIZE = 6;
	
	/**
	 * Upper bound enforced by setPageSize; valid sizes are 1 to 8.
	 */
	public static final int MAX_PAGE_SIZE     = 8; 
	
	/**
	 * NONE until the first startSearch; startSearch sets STARTED, stopSearch STOPED, the timer
	 * task TIMEOUT and dispose DISPOSED. A search that finishes normally leaves the state at
	 * STARTED.
	 */
	protected enum SeachState{SEACH_STATE_NONE,SEACH_STATE_STARTED,SEACH_STATE_STOPED,SEACH_STATE_TIMEOUT,SEACH_STATE_DISPOSED};
	
	private GlobalSearchFilter filter;
	
	private SortCriteria sortCriteria ;
	
	private GlobalSearchListener listener;
	
	/**
	 * One list per page, in page order; pageIndex indexes into it and pageCount tracks its size.
	 */
	private Vector<GlobalSearchResultListImpl> resultLists;
	
	/**
	 * Page currently being filled by the worker; a new one replaces it when it reaches pageSize
	 * entries.
	 */
	private GlobalSearchResultListImpl resultList;
	
	private String searchStr;
	
	private int pageSize ;
	
	/**
	 * Volatile because the worker loop reads it without holding mutex, while other threads clear
	 * it to end the search early.
	 */
	private volatile boolean started;
	
	private SeachState mState;
	
	/**
	 * Worker of the latest search; startSearch waits for it to end before starting another.
	 */
	private Thread thread;
	
	private int pageIndex = 0;
	
	private int pageCount = 0;
	
	private int resultCount = 0;
	
	private Timer   timer;

	private MyTimerTask timerTask;
	
	/**
	 * Lock shared by the caller-facing methods, the paging step of the worker and the timer task.
	 */
	private Object mutex = new Object();
	
	/**
	 * Only stores the arguments; no thread or timer exists until startSearch.
	 */
	public GlobalSearchSessionImpl(GlobalSearchFilter filter,SortCriteria sortCriteria, GlobalSearchListener listener){
		this.filter = filter;
		this.sortCriteria = sortCriteria;
		this.listener = listener;
		this.resultLists = new Vector<GlobalSearchResultListImpl>();
		this.started = false;
		this.mState = SeachState.SEACH_STATE_NONE;
		this.pageSize = DEFAULT_PAGE_SIZE;
		this.pageCount = 0;
		this.pageIndex = 0;
		this.resultCount = 0;
	}
	
	/**
	 * Worker body. It notifies start with code 0, creates the first page up front so pageCount is
	 * at least 1 even with no matches, and then scans the programs, checking started before each
	 * one. It notifies code 1 when the match count reaches the filter threshold. After sorting, it
	 * fills pages and reports code 2 or error code 6.
	 */
	@Override
	public void run() {
		System.out.println("[search][global] run s started="+started);
		GlobalSearchResultItemImpl tmp;
		Vector<GlobalSearchResultItemImpl> result = new Vector<GlobalSearchResultItemImpl>();
		if(started){
			listener.onGlobalSearchStart(this, 0);
			
			if(started){
				Vector<ProgramClass> programs = SearchManagerImpl.getInstance().getPrograms();
				
				resultList = new GlobalSearchResultListImpl();
				pageCount++;
				this.resultLists.add(resultList);
				System.out.println("[search][global] run 1-1 size="+programs.size());
				
				for(int i=0;i<programs.size() && started;i++){
					ProgramClass program = programs.get(i);
					System.out.println("[search][global] 1-2 i="+i+"#"+program);
					// All five checks must pass; && stops at the first failing one, so the
					// language check runs first.
					if(searchLanguage(program) && searchSourceType(program)
							&& nibbleRequired(program) && searchCriteria(program)
							&& searchContentType(program)
							){
						System.out.println("[search][global] ok 1-1");
						// search field 0 (all) or 3 (title and synopsis): try title first, then synopsis
						if(filter.getSearchField()==0
								||filter.getSearchField()==3 ){
							filter.setSearchField(2);
							tmp = this.getResultItem(program, searchStr);
							if(tmp!=null){
								result.add(tmp);
								// Equality fires code 1 only at the moment the count reaches the
								// threshold, so at most once per search. A threshold of 0 never
								// fires, because the count is at least 1 after an add.
								if(result.size()==filter.getThreshold()){
									System.out.println("[search][global] fail 1-2");
									listener.onGlobalSearchStart(this, 1);
								}
							}else{
								filter.setSearchField(1);
								tmp = this.getResultItem(program, searchStr);
								if(tmp!=null){
									
									result.add(tmp);
									if(result.size()==filter.getThreshold()){
										System.out.println("[search][global] fail 1-3");
										listener.onGlobalSearchStart(this, 1);
									}
								}
							}
							filter.setSearchField(0);
						}else{
							tmp = this.getResultItem(program, searchStr);
							if(tmp!=null){
								result.add(tmp);
								if(result.size()==filter.getThreshold()){
									System.out.println("[search][global] fail 1-4");
									listener.onGlobalSearchStart(this, 1);
								}
							}
						}
					}
				}
				System.out.println("[search][global] All end!");
				if(started){
					// Sorting uses the natural ordering of GlobalSearchResultItemImpl; the sort
					// order below only picks which end is read first.
					Collections.sort(result);
					
					System.out.println("[search][global] run 1-3 started="+started+", size="+result.size());
					// Held while pages are built, so stop, timeout and page readers cannot run in
					// between.
					synchronized(mutex){
						// Orders 0 and 1 read the sorted matches from the front; any other order
						// reads from the back. In both branches at most getMaxResults matches are
						// taken.
						if(sortCriteria.getOrder()==0 
								|| sortCriteria.getOrder() ==1){
							for(int i=0;i<result.size() && started && i<filter.getMaxResults();i++){
								resultCount++;
								tmp = result.get(i);
								// For example, with pageSize 6 and 14 kept matches, pages of 6, 6
								// and 2 are built and pageCount ends at 3.
								if(resultList.size()<pageSize){
									resultList.add(tmp);
								}else{
									this.resultList = new GlobalSearchResultListImpl();
									pageCount++;
									this.resultLists.add(resultList);	
									resultList.add(tmp);
								}
							}
						}else{
							int count = 0;
							// A separate count is needed because i runs downward and cannot be
							// compared with the limit.
							for(int i = result.size()-1;i>=0 && started && count<filter.getMaxResults() ;i--){
								resultCount++;
								count++;
								tmp = result.get(i);
								if(resultList.size()<pageSize){
									resultList.add(tmp);
								}else{
									this.resultList = new GlobalSearchResultListImpl();
									pageCount++;
									this.resultLists.add(resultList);	
									resultList.add(tmp);
								}
							}
						}
						// The search is reported only if it was not stopped or timed out
						// meanwhile. Clearing started and cancelling the timer make a late timer
						// task do nothing.
						if(started){
							System.out.println("[search][global] run, resultCount="+resultCount);
							if(resultCount>0)
								listener.onGlobalSearchStart(this, 2);
							else
								listener.onGlobalSearchError(this, 6);
							started = false;
							if(timer!=null)
								timer.cancel();
						}
					}
				}
			
			}
		}
	}
	

	/**
	 * Starts a new search. It is rejected while one is running or after dispose; otherwise it may
	 * follow a finished, stopped or timed-out search.
	 */
	@Override
	public void startSearch(String searchStr) throws SearchException,
			IllegalArgumentException {
		System.out.println("[search][global] startSearch s searchStr="+searchStr);
		// A null or empty string is rejected before the lock is taken, so no state changes.
		if(searchStr==null || searchStr.length()==0){
			System.out.println("[search][global] startSearch out fail");
			throw new IllegalArgumentException("startSearch searchStr="+searchStr);
		}
		
		synchronized(mutex){
			// A running search must be stopped first; started is still true while the worker
			// builds its results.
			if(started){
				System.out.println("[search][global] startSearch out fail, started="+started+", mState="+mState);
				throw new SearchException(101,"startSearch started="+started);
				
			}
			if(mState == SeachState.SEACH_STATE_DISPOSED)
				throw new SearchException(100,"startSearch mState="+mState);
			// The worker of a stopped search ends at its next check of started. It is waited for,
			// so it cannot go on under the new search's flag; wait releases the lock it may need.
			while(thread!=null && thread.isAlive() && thread!=Thread.currentThread()){
				try{
					mutex.wait(10);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			
			// Clears the previous results so pages from an earlier search are never mixed with the
			// new one.
			started = true;
			this.searchStr = searchStr;
			this.resultLists.removeAllElements();
			this.resultList = null;
			this.pageCount = 0;
			this.pageIndex = 0;
			this.resultCount = 0;
			started = true;
			// A new Thread is created for each search, because a Java Thread cannot be started
			// twice.
			thread = new Thread(this);
			thread.start();
			mState = SeachState.SEACH_STATE_STARTED;
			
	        // Cancels a timer left over from an earlier search so its task cannot time out the new
	        // one.
	        if(timer!=null)
	        {
	            timer.cancel();
	            timer.purge();
	            timer = null;
	        }
	        
	        if(timerTask!=null){
	        	timerTask.cancel();
	        	timerTask.setCancel(true);
	        	timerTask = null;
	        }
	        
	        // Timer.schedule takes milliseconds, so the limit is read as milliseconds; 0 or less
	        // means no timeout.
	        int timeout = filter.getTimeLimit();
	        System.out.println("[search][global] startSearch timeout="+timeout);
			
	        System.out.println("[search][global] startSearch searchStr:"+searchStr+"#Language:"+filter.getSearchLanguage()
					+"#SearchField:"+filter.getSearchField()+"#Source:"+filter.getSource()
					+"#ContentType:"+filter.getContentType()+"#CriteriaFlags:"+filter.getCriteriaFlags());
	        if(timeout>0)
	        {
	        	timer = new Timer();
	        	timerTask = new MyTimerTask();
	    		timer.schedule(timerTask, timeout);
	        }
		}
	}

	/**
	 * From STARTED it stops the worker; from TIMEOUT or STOPED it only sets STOPED. In both cases
	 * it notifies code 7. It throws 100 before any search or after dispose. It does not wait for
	 * the worker; the next startSearch does that.
	 */
	@Override
	public void stopSearch() throws SearchException {

		System.out.println("[search][global] stopSearch s started="+started+", mState="+mState);
		synchronized(mutex){
			if(mState == SeachState.SEACH_STATE_TIMEOUT 
					|| mState == SeachState.SEACH_STATE_STOPED){
				mState = SeachState.SEACH_STATE_STOPED;
				
				listener.onGlobalSearchStop(this,7);
			}else if(mState == SeachState.SEACH_STATE_STARTED){
				System.out.println("[search][global] stopSearch 1-1 started="+started);
				doStop();
				mState = SeachState.SEACH_STATE_STOPED;
				listener.onGlobalSearchStop(this, 7);
			}else if(mState==SeachState.SEACH_STATE_NONE || mState==SeachState.SEACH_STATE_DISPOSED){
				throw new SearchException(100,"stopSearch mState="+mState);
			}
			System.out.println("[search][global] stopSearch e started="+started+", mState="+mState);
		}
	}
	
	/**
	 * Clears started and cancels the timer, and does nothing if no search is running. Callers
	 * already hold mutex; Java monitors are reentrant, so locking again here does not block.
	 */
	private void doStop() {
		System.out.println("[search][global] doStop s");
		synchronized(mutex){
			if(started){
				System.out.println("[search][global] doStop 1-1 started="+started+", mState="+mState);
				started = false;
				
		        if(timer!=null)
		        {
		            timer.cancel();
		            timer.purge();
		            timer = null;
		        }
		        
		        if(timerTask!=null){
		        	timerTask.cancel();
		        	timerTask.setCancel(true);
		        	timerTask = null;
		        }
			}
			System.out.println("[search][global] doStop e started="+started+", mState="+mState);
		}
	}
	
	/**
	 * Clears filter, result pages and listener before the state check, so they are cleared on the
	 * throwing path too. The listener is kept in a local so code 9 can still be sent. Later calls
	 * that read filter or resultLists fail on null.
	 */
	@Override
	public void dispose() throws SearchException {
		System.out.println("[search][global] stopSearch s started="+started+", mState="+mState);
		synchronized(mutex){
			GlobalSearchListener lis = listener ;
			this.filter = null;
			this.resultLists = null;
			this.listener = null;
			this.pageSize = DEFAULT_PAGE_SIZE;
			this.pageCount = 0;
			this.pageIndex = 0;
			
			if(mState == SeachState.SEACH_STATE_TIMEOUT 
					|| mState == SeachState.SEACH_STATE_STOPED){
				mState = SeachState.SEACH_STATE_DISPOSED;
				if(lis!=null)				
					lis.onGlobalSearchStop(this,9);
			}else if(mState == SeachState.SEACH_STATE_STARTED){
				System.out.println("[search][global] stopSearch 1-1 started="+started);
				doStop();
				mState = SeachState.SEACH_STATE_DISPOSED;
				if(lis!=null)				
					lis.onGlobalSearchStop(this, 9);
			}else if(mState==SeachState.SEACH_STATE_NONE || mState==SeachState.SEACH_STATE_DISPOSED){
				throw new SearchException(100,"stopSearch mState="+mState);
			}
			System.out.println("[search][global] stopSearch e started="+started+", mState="+mState);
		}
	}

	/**
	 * The new size applies only to pages filled afterwards; pages already built keep their size.
	 */
	@Override
	public void setPageSize(int pageSize) throws IllegalArgumentException {
		System.out.println("[search][global] setPageSize, started="+started+", pageSize="+pageSize);
		if(pageSize<=0 || pageSize>MAX_PAGE_SIZE)
			throw new IllegalArgumentException("setPageSize pageSize="+pageSize);
		this.pageSize = pageSize;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Direction 0 goes to the first page, 1 to the next and 2 to the previous; other values change
	 * nothing. Moving past either end clamps the index and throws 104. For example, with pageCount
	 * 3 and pageIndex 2, direction 1 keeps index 2 and throws.
	 */
	@Override
	public void retrievePage(int retrievalDirection) throws SearchException,
			IllegalArgumentException {
		switch(retrievalDirection){
		case 0:
			pageIndex = 0;
			break;
		case 1:
			if(pageIndex<pageCount-1)
				pageIndex++;
			else{
				// With pageCount 0 this sets pageIndex to -1, and getSearchResultList then returns
				// null.
				pageIndex = pageCount-1;
				throw new SearchException(104);
			}
			break;
		case 2:
			if(pageIndex>0){
				pageIndex--;
			}else{
				pageIndex = 0;
				throw new SearchException(104);
			}
			break;
		}
	}

	/**
	 * Returns the smaller of the matches kept and the filter's maximum.
	 */
	@Override
	public int getResultCount() throws SearchException {
		if(resultCount<filter.getMaxResults())
			return resultCount;
		return 	filter.getMaxResults();
	}

	/**
	 * Returns the page at pageIndex, or null if no such page exists. It throws 100 before any
	 * search or after dispose. The page returned is the same object the worker fills, not a copy.
	 */
	@Override
	public GlobalSearchResultList getSearchResultList() throws SearchException {
		System.out.println("[search][global] saveRecentSearchQuery s, started="+started+", mState="+mState);
		synchronized(mutex){
			if(mState == SeachState.SEACH_STATE_DISPOSED || mState == SeachState.SEACH_STATE_NONE){
				System.out.println("[search][global] saveRecentSearchQuery s, SearchException started="+started+", mState="+mState);
				throw new SearchException(100,"getSearchResultList mState="+mState);
			}
			System.out.println("[search][global] saveRecentSearchQuery s, 1-1 started="+started+", mState="+mState
					+", pageIndex="+pageIndex+", pageCount="+pageCount);
			if(pageIndex>=0 && pageIndex<pageCount){
				GlobalSearchResultListImpl tmp = resultLists.elementAt(pageIndex);
				return tmp;
			}
			return null;
		}
	}

	@Override
	public void saveRecentSearchQuery() throws SearchException {
		System.out.println("[search][global] saveRecentSearchQuery s, started="+started+", mState="+mState);
		synchronized(mutex){
			if(mState == SeachState.SEACH_STATE_DISPOSED ){
				System.out.println("[search][global] saveRecentSearchQuery s, SearchException started="+started+", mState="+mState);
				throw new SearchException(100,"saveRecentSearchQuery mState="+mState);
			}
			// Sort criteria are copied into a new object, so later changes to the session's
			// criteria do not alter the saved entry.
			SortCriteria sortC = new SortCriteria();
			sortC.setOrder(sortCriteria.getOrder());
			sortC.setType(sortCriteria.getType());
			SearchHistoryItemImpl historyItem = new SearchHistoryItemImpl(filter.getContentType(),filter.getCriteriaFlags(),
					filter.getSearchField(),searchStr,sortC,filter.getSource());
			if(historyItem!=null)
				SearchManagerImpl.getInstance().getList().add(historyItem);
			System.out.println("[search][global] saveRecentSearchQuery e, started="+started+", mState="+mState);
		}
	}
	
	/**
	 * Matching uses String.indexOf, so it is a case-sensitive substring test; 0 tries the title
	 * and then the synopsis, bit 2 the title, and bit 1 the synopsis. The score is the Levenshtein
	 * distance between the whole text and the search string. For example, title "News at Ten" and
	 * search "News" give 7.
	 */
	private GlobalSearchResultItemImpl getResultItem(ProgramClass program, String searchStr){
		if(filter.getSearchField()==0){
			if(program.getTitle().indexOf(searchStr)>-1){
				return new GlobalSearchResultItemImpl(program, StringUtils.getLevenshteinDistance(program.getTitle(), searchStr),sortCriteria.getType());
			}else if(program.getSynopsis().indexOf(searchStr)>-1){
				return new GlobalSearchResultItemImpl(program, StringUtils.getLevenshteinDistance(program.getSynopsis(), searchStr),sortCriteria.getType());
			}
			return null;
		}else if((filter.getSearchField()&2)!=0){
			if(program.getTitle().indexOf(searchStr)>-1){
				return new GlobalSearchResultItemImpl(program, StringUtils.getLevenshteinDistance(program.getTitle(), searchStr),sortCriteria.getType());
			}
			return null;
		}else if((filter.getSearchField()&1)!=0){
			if(program.getSynopsis().indexOf(searchStr)>-1){
				return new GlobalSearchResultItemImpl(program, StringUtils.getLevenshteinDistance(program.getSynopsis(), searchStr),sortCriteria.getType());
			}
			return null;
		}else 
			return null;
	}
	
	/**
	 * The filter value 0x30 has a zero low nibble, so it matches program 0x35 because both shift
	 * right by 4 to 3. The filter value 0x35 needs an exact match. The shift compares all bits
	 * above the low four, not just the next nibble.
	 */
	private boolean nibbleRequired(ProgramClass program){
		int filterNibble = filter.getContentNibble();
		
		int programNibble = program.getContentNibble();
		// a zero low nibble in the filter matches on the high nibble only
		if((filterNibble & 0x0F) == 0x00){
			if((filterNibble>>4)==(programNibble>>4))
				return true;
			else
				return false;
		}else{
			if(filterNibble == programNibble)
				return true;
			else
				return false;
		}
		
	}
	
	/**
	 * Matches the filter language against the program language, directly or via its B3 code.
	 */
	private boolean searchLanguage(ProgramClass program){
		// equals is called on the filter language, so a null filter language throws
		// NullPointerException.
		if(filter.getSearchLanguage().equals(program.getLanguage()))
			return true;
		String T3 = filter.getSearchLanguage();
		String B3 = GB_T4880_2_T_2000.getB3Code(T3);
		boolean flag = false ;
		if(B3!=null && B3.equals(program.getLanguage())){
			flag = true;
		}
		System.out.println("[search][global] searchLanguage T3="+T3+", B3="+B3+", language="+program.getLanguage()+", flag="+flag);
		return flag;
	}
	
	/**
	 * A filter value of 0 matches any source. Otherwise any shared bit matches; for example,
	 * filter 3 and program 1 give 1, which matches.
	 */
	private boolean searchSourceType(ProgramClass program){
		int fType = filter.getSource();
		int pType = program.getSourceType();
		System.out.println("[search][global] searchSourceType fType="+fType+", pType=" + pType+", "+(fType & pType)+", "+0);
		if(fType == 0 )
			return true;
		else if((fType & pType) != 0)
			return true;
		else
			return false;
		
	}
	
	
	/**
	 * Same rule as searchSourceType, applied to content type: 0 matches all, otherwise any shared
	 * bit matches.
	 */
	private boolean searchContentType(ProgramClass program){
		int fType = filter.getContentType();
		int pType = program.getContentType();
		System.out.println("[search][global] searchContentType fType="+fType+", pType=" + pType+", "+(fType & pType)+", "+0);
		if(fType == 0 )
			return true;
		else if((fType & pType) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Bits 1, 2 and 4 are tested against getIshdOrsdOr3d, and bits 0x20 and 0x40 against getClear.
	 * When both groups are present, both must overlap. For example, flags 0x41 match a program
	 * with values 1 and 64, but not one with 1 and 32. Flags with none of these bits, such as 8,
	 * match everything.
	 */
	private boolean searchCriteria(ProgramClass program){
		System.out.println("[search][global] searchCriteria flag="+filter.getCriteriaFlags()+", "+program);
		if(filter.getCriteriaFlags() == 0L){
			return true;
		}else if((filter.getCriteriaFlags() & 4L) != 0 || (filter.getCriteriaFlags() & 1L) != 0 
				|| (filter.getCriteriaFlags() & 2L)!=0){
			if((filter.getCriteriaFlags() & 0x20L) != 0 || (filter.getCriteriaFlags() & 0x40L) != 0 ){
				System.out.println("[search][global] searchCriteria 2-1 IshdOrsdOr3d="+program.getIshdOrsdOr3d()+",clear="+program.getClear());
				if( (program.getIshdOrsdOr3d() & filter.getCriteriaFlags())!=0 && (program.getClear() & filter.getCriteriaFlags())!=0)
					return true;
				else
					return false;
			}
			System.out.println("[search][global] searchCriteria 2-2 IshdOrsdOr3d="+program.getIshdOrsdOr3d());
			if( (program.getIshdOrsdOr3d() & filter.getCriteriaFlags())!=0)
				return true;
			else
				return false;
		}else if((filter.getCriteriaFlags() & 0x20L) != 0 || (filter.getCriteriaFlags() & 0x40L) != 0 ){
			System.out.println("[search][global] searchCriteria 2-3 Clear="+program.getClear());
			if( (program.getClear() & filter.getCriteriaFlags())!=0)
				return true;
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Runs on the Timer thread and takes mutex, so it cannot interleave with page building or
	 * stop. It acts only while started is true, so a task firing after stop or completion changes
	 * nothing. Otherwise it sets TIMEOUT and reports error code 4.
	 */
	class MyTimerTask extends TimerTask {

		private boolean isCancel = false;
		
	    public boolean isCancel() {
			return isCancel;
		}

		public void setCancel(boolean isCancel) {
			this.isCancel = isCancel;
		}

	    public void run() {
	    	System.out.println("[search][global] MyTimerTask run s");
			synchronized(mutex){
				if(started){
					System.out.println("[search][global] MyTimerTask run 1-1 started="+started+", mState="+mState);
					started = false;
					mState = SeachState.SEACH_STATE_TIMEOUT;
					listener.onGlobalSearchError(GlobalSearchSessionImpl.this,4);
					if(timer!=null)
						timer.cancel();
				}
				
					
				System.out.println("[search][global] MyTimerTask run e, started="+started+", isCancel="+isCancel+", mState="+mState);
			}
	    }
	}
}
