/*
 * Builds, on first use, an in-memory list of program records from every event of every service of
 * the first EPGManager, and holds the search history. GlobalSearchSessionImpl reads the program
 * list and appends history entries to getList. The factory methods check argument types before
 * creating sessions, and both accept methods let every service and event through when used as EPG
 * filters.
 */
package impl.ngb.toolkit.search;

import java.util.ArrayList;
import java.util.Vector;

import org.ixnelix.toolkit.epg.EPGManager;
import org.ixnelix.toolkit.epg.ProgramEvent;
import org.ixnelix.toolkit.epg.ProgramEventFilter;
import org.ixnelix.toolkit.epg.ProgramService;
import org.ixnelix.toolkit.epg.ProgramServiceFilter;
import org.ixnelix.toolkit.search.AutoCompleteSearchFilter;
import org.ixnelix.toolkit.search.AutoCompleteSearchListener;
import org.ixnelix.toolkit.search.AutoCompleteSearchSession;
import org.ixnelix.toolkit.search.GlobalSearchFilter;
import org.ixnelix.toolkit.search.GlobalSearchListener;
import org.ixnelix.toolkit.search.GlobalSearchSession;
import org.ixnelix.toolkit.search.SearchException;
import org.ixnelix.toolkit.search.SearchHistoryList;
import org.ixnelix.toolkit.search.SearchManager;
import org.ixnelix.toolkit.search.SortCriteria;

public class SearchManagerImpl extends SearchManager implements ProgramServiceFilter, ProgramEventFilter {
	
	/**
	 * The single instance of this class
	 */
	private static SearchManagerImpl THE_INSTANCE = null;
	
	/**
	 * Snapshot taken once in the constructor; later EPG changes do not reach it.
	 */
	private Vector<ProgramClass> programs;
	
	/**
	 * History entries appended by GlobalSearchSessionImpl.saveRecentSearchQuery and emptied by
	 * clearHistory.
	 */
	private ArrayList<SearchHistoryItemImpl> list;
	
	private EPGManager epgManager = null;
	
	// Loads the program events of all services from the first EPG manager
	protected SearchManagerImpl() {
		
		System.out.println("[search] SearchManagerImpl s");
		list = new ArrayList<SearchHistoryItemImpl>();
		programs = new Vector<ProgramClass>();
		
		EPGManager[] managers = EPGManager.getEPGManager();
		// Without an EPG manager, the program list stays empty and every search finds nothing.
		if(managers!=null && managers.length>0){
			epgManager = managers[0];
			ProgramService[] services = epgManager.getServices(SearchManagerImpl.this);
			ProgramClass program = null;
			ProgramEvent event = null;
			if(services!=null){
				for(int i=0;i<services.length;i++){
					ProgramEvent[] events = services[i].getProgramEvents(SearchManagerImpl.this);
					if(events!=null){
						for(int j=0;j<events.length;j++){
							program = new ProgramClass();
							event = events[j];
							// The values 64 and 32 are the bits searchCriteria tests with the 0x40
							// and 0x20 flags.
							program.setClear(services[i].getCAFreeMode()?64:32);
							
							program.setContentNibble(toInt(event.getNibbles()));
							// Service type 2 gives content type 1, and every other type gives 2,
							// for bitwise matching in searchContentType.
							int sType = 2 ;
							if(services[i].getServiceType()==2)
								sType = 1;
							program.setContentType(sType);
							// Every program gets IshdOrsdOr3d 1 and source type 1. Criteria bits 2
							// or 4 alone therefore match nothing, and a source filter needs bit 1
							// or the value 0.
							program.setIshdOrsdOr3d(1);
							program.setLanguage(event.getLanguageCode());
							program.setSourceType(1);
							program.setSynopsis(event.getShortDescription());
							program.setTitle(event.getTitle());
							program.setStartDate(event.getBeginDate());
							programs.add(program);
						}
					}
				}
			}
		}
		System.out.println("[search] SearchManagerImpl e size="+programs.size());
	}	
	
	/**
	 * Returns the single instance of this class, creating it on first use
	 * @return the instance
	 */
	public static SearchManagerImpl getInstance() {
		// The first call performs the whole EPG load in the constructor.
		if ( THE_INSTANCE == null )
			THE_INSTANCE = new SearchManagerImpl();
		return THE_INSTANCE;
	}

	@Override
	public AutoCompleteSearchSession getAutoCompleteSearchSession(AutoCompleteSearchFilter filter, AutoCompleteSearchListener listener) throws IllegalArgumentException {
		// instanceof is false for null, so this rejects a null listener and any filter that is not
		// an AutoCompleteSearchFilterImpl.
		if(filter instanceof AutoCompleteSearchFilterImpl && listener instanceof AutoCompleteSearchListener)
			return new AutoCompleteSearchSessionImpl(filter,listener);
		else 
			throw new IllegalArgumentException();
	}

	@Override
	public GlobalSearchSession getGlobalSearchSession(GlobalSearchFilter filter, SortCriteria sortCriteria, GlobalSearchListener listener) throws IllegalArgumentException {
		// Rejects a null sort criteria or listener, and any filter that is not a
		// GlobalSearchFilterImpl.
		if(filter instanceof GlobalSearchFilterImpl && sortCriteria instanceof SortCriteria 
				&& listener instanceof GlobalSearchListener)
			return new GlobalSearchSessionImpl(filter,sortCriteria,listener);
		else 
			throw new IllegalArgumentException();
	}

	@Override
	public SearchHistoryList getSearchHistory() throws SearchException {
		System.out.println("[search] clearHistory size="+list.size());
		if(list.size()==0)
			throw new SearchException(100,"getSearchHistory size is 0");
		else
			return new SearchHistoryListImpl();
	}

	@Override
	public void clearHistory() throws SearchException {
		System.out.println("[search] clearHistory size="+list.size());
		list.clear();
	}
	
	/**
	 * Returns the live list, which sessions add to directly.
	 */
	protected ArrayList<SearchHistoryItemImpl> getList(){
		return list;
	}
	
	public Vector<ProgramClass> getPrograms(){
		return programs;
	}

	@Override
	public boolean accept(ProgramService programService) {
		return true;
	}

	@Override
	public boolean accept(ProgramEvent programEvent) {
		return true;
	}
	
	
	// combines the bytes into an int, first byte lowest
	 public int toInt(byte[] bRefArr){
	      int iOutcome = 0;
	      byte bLoop;

	      for ( int i =0; i<bRefArr.length; i++ ){
	    	  bLoop = bRefArr[i];
	    	  // & 0xFF keeps negative bytes from sign-extending. For example, {0x05, 0x03} gives
	    	  // 0x05 + (0x03 << 8) = 0x0305. From the fifth byte on, the shift of 32 or more
	    	  // wraps, because Java masks int shift counts to 5 bits.
	    	  iOutcome+= (bLoop  & 0xFF) << (8*i);
	      }

	      return iOutcome;
	   }
}
