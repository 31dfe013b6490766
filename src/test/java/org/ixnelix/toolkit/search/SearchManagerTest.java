/*
 * Exercises the search manager over the programs stored in the box. Global sessions filter by
 * genre, language, field, source, CA flags and content type, then sort and page the matches, while
 * auto-complete sessions suggest titles and saved queries. Results arrive through listener
 * callbacks from scan threads, so Recorder queues each outcome and next waits for it; search and
 * searchError wrap the usual start-and-wait and exception-code checks. The manager is one shared
 * instance, so setUp restores the database and clears the history every time, and several tests
 * hold the monitor of the manager's programs to keep scans waiting while they stop, restart or
 * time them out.
 */
package org.ixnelix.toolkit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import impl.ngb.toolkit.search.AutoCompleteSearchFilterImpl;
import impl.ngb.toolkit.search.AutoCompleteSearchResultItemImpl;
import impl.ngb.toolkit.search.GlobalSearchFilterImpl;
import impl.ngb.toolkit.search.GlobalSearchResultItemImpl;
import impl.ngb.toolkit.search.SearchHistoryItemImpl;
import impl.ngb.toolkit.search.SearchManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.Box;

/**
 * Searches over the programs the EPG reads from the box: the events of the services of
 * stubs/broadcast.json, all stored in the box's SI database. A content nibble is the content
 * descriptor's byte, level 1 high: genre 0x20 holds Morning News, Weather Report and World News
 * (eng); 0x50 Cartoon Time (0x55) and Science Show (0x54); 0x10 Comedy Night and Space
 * Adventure (eng), the only programs under CA; 0x60 Classical Hour (radio).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {
    /**
     * The shared instance from SearchManagerImpl; filters and sessions are made fresh in each
     * test.
     */
    private SearchManager manager;

    /** Records the callbacks; ends are all but start 0 and 1. */
    static class Recorder implements GlobalSearchListener, AutoCompleteSearchListener {
        /**
         * Every callback as kind followed by code, in arrival order, so a test can assert the
         * whole sequence.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<>());
        /**
         * Outcomes only, for next: a completed search logs start0 and start1 before start2, as the
         * paged search shows, so leaving those two out lets next return the result or error
         * directly.
         */
        final BlockingQueue<String> ends = new LinkedBlockingQueue<>();

        void on(String kind, int code) {
            log.add(kind + code);
            if (!(kind.equals("start") && code < 2)) {
                ends.add(kind + code);
            }
        }

        /**
         * Fails if ten seconds pass without an outcome; each call consumes one, so a test must
         * read its outcomes in order.
         */
        String next() throws InterruptedException {
            String end = ends.poll(10, TimeUnit.SECONDS);
            assertNotNull(end);
            return end;
        }

        public void onGlobalSearchStart(GlobalSearchSession s, int code) { on("start", code); }
        public void onGlobalSearchError(GlobalSearchSession s, int code) { on("error", code); }
        public void onGlobalSearchStop(GlobalSearchSession s, int code) { on("stop", code); }
        public void onAutoCompleteSearchStart(AutoCompleteSearchSession s, int code) { on("start", code); }
        public void onAutoCompleteSearchError(AutoCompleteSearchSession s, int code) { on("error", code); }
        public void onAutoCompleteSearchStop(AutoCompleteSearchSession s, int code) { on("stop", code); }
        public void onAutoCompleteSearchDestroy(AutoCompleteSearchSession s, int code) { on("destroy", code); }
    }

    @Before
    public void setUp() throws Exception {
        Box.clearDatabase();
        Box.streams().forEach(Box::store);
        manager = SearchManagerImpl.getInstance(); // reads the EPG once, on first use
        // Clearing keeps a query saved by one test out of another test's history and auto-complete
        // suggestions.
        manager.clearHistory();
    }

    /**
     * A fresh filter with only the content nibble changed; its other values are the defaults, such
     * as language zho.
     */
    private static GlobalSearchFilter genre(int nibble) {
        GlobalSearchFilter f = GlobalSearchFilterImpl.getGlobalSearchFilter();
        f.setContentNibble(nibble);
        return f;
    }

    /**
     * In globalSearch, sort(2, 2) returns the matches of sort(0, 2) in reverse.
     */
    private static SortCriteria sort(int order, int type) {
        SortCriteria s = new SortCriteria();
        s.setOrder(order);
        s.setType(type);
        return s;
    }

    /**
     * Casts to the package's item class to read the program title; a two-item page gives "[Morning
     * News, Weather Report]".
     */
    private static String titles(GlobalSearchResultList page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.size(); i++) {
            titles.add(((GlobalSearchResultItemImpl) page.get(i)).getProgram().getTitle());
        }
        return titles.toString();
    }

    private static String texts(AutoCompleteSearchResultList list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            texts.add(((AutoCompleteSearchResultItemImpl) list.get(i)).getText());
        }
        return texts.toString();
    }

    /** The first page's titles, or the end code. */
    private String search(GlobalSearchFilter f, SortCriteria s, String text) throws Exception {
        Recorder r = new Recorder();
        GlobalSearchSession session = manager.getGlobalSearchSession(f, s, r);
        session.startSearch(text);
        String end = r.next();
        // Titles are read only after start2; any other outcome, such as error6 when nothing
        // matches, is returned as it is so the caller can assert it.
        return end.equals("start2") ? titles(session.getSearchResultList()) : end;
    }

    /**
     * Fails both when the call returns normally and when the code differs; other exception types
     * propagate and fail the test.
     */
    private static void searchError(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + code);
        } catch (SearchException e) {
            assertEquals(code, e.getCode());
        }
    }

    /** Waits until an auto-complete scan waits for the programs the test holds. */
    private static void awaitScanWaiting() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; a BLOCKED thread whose stack includes
        // AutoCompleteSearchSessionImpl.run is a scan stuck on a monitor, here the programs
        // monitor the test holds.
        for (int i = 0; i < 1000; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getState() == Thread.State.BLOCKED
                        && Arrays.toString(t.getStackTrace()).contains("AutoCompleteSearchSessionImpl.run")) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("no scan waits");
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so method references such as
     * manager::getSearchHistory fit.
     */
    interface Call {
        void run() throws Exception;
    }

    @Test
    public void globalSearch() throws Exception {
        GlobalSearchFilter f = genre(0x20);
        SortCriteria byTitle = sort(0, 2);
        // zho reaches the chi programs through its B code; field 0 matches title or synopsis
        assertEquals("[Morning News, Weather Report]", search(f, byTitle, "e"));
        assertEquals("[Weather Report, Morning News]", search(f, sort(2, 2), "e"));
        assertEquals("[Weather Report, Morning News]", search(f, sort(0, 0), "the")); // title, synopsis
        assertEquals("[Morning News, Weather Report]", search(f, sort(1, 1), "the"));
        f.setSearchField(2);
        // Field 2 finds no "for", giving error6, while field 1 finds it in Weather Report.
        assertEquals("error6", search(f, byTitle, "for"));
        f.setSearchField(1);
        assertEquals("[Weather Report]", search(f, byTitle, "for"));
        f.setSearchField(0);
        f.setSearchLanguage("eng");
        // With language eng only World News, the genre's eng program, matches.
        assertEquals("[World News]", search(f, byTitle, "e"));
        f.setSearchLanguage("zho");
        f.setSource(2);
        // Source 2 finds nothing among these programs.
        assertEquals("error6", search(f, byTitle, "e"));
        f.setSource(1);
        f.setCriteriaFlags(0x40); // CA-free
        assertEquals("[Morning News, Weather Report]", search(f, byTitle, "e"));
        f.setCriteriaFlags(0x20); // under CA
        // Both matching programs of genre 0x20 are CA-free, so requiring CA leaves none.
        assertEquals("error6", search(f, byTitle, "e"));
        f = genre(0x10);
        // Space Adventure is eng, so the zho search keeps only Comedy Night.
        assertEquals("[Comedy Night]", search(f, byTitle, "e"));
        f.setCriteriaFlags(0x21); // and bit 1
        assertEquals("[Comedy Night]", search(f, byTitle, "e"));
        f.setCriteriaFlags(0x40);
        // Comedy Night is under CA, so CA-free excludes it; flag 0x02 alone also matches nothing.
        assertEquals("error6", search(f, byTitle, "e"));
        f.setCriteriaFlags(0x02);
        assertEquals("error6", search(f, byTitle, "e"));
        f = genre(0x60);
        f.setContentType(1);
        // Content type 1 keeps the radio program and type 2 excludes it.
        assertEquals("[Classical Hour]", search(f, byTitle, "e"));
        f.setContentType(2);
        assertEquals("error6", search(f, byTitle, "e"));
        // Nibble 0x50 covers both programs whose first digit is 5 (0x55 and 0x54), while 0x54
        // matches Science Show only.
        assertEquals("[Cartoon Time, Science Show]", search(genre(0x50), byTitle, "e"));
        assertEquals("[Science Show]", search(genre(0x54), byTitle, "e"));

        // pages, threshold and the cap
        f = genre(0x20);
        f.setThreshold(2);
        Recorder r = new Recorder();
        GlobalSearchSession session = manager.getGlobalSearchSession(f, byTitle, r);
        session.setPageSize(1);
        session.startSearch("e");
        assertEquals("start2", r.next());
        // With threshold 2 the log shows start0 and start1 before start2; page size 1 puts one
        // result on each page.
        assertEquals("[start0, start1, start2]", r.log.toString());
        assertEquals(2, session.getResultCount());
        assertEquals("[Morning News]", titles(session.getSearchResultList()));
        // Page 1 shows Weather Report; asking for page 1 again throws 104, page 2 then shows
        // Morning News once more, and repeating page 2 throws 104 too.
        session.retrievePage(1);
        assertEquals("[Weather Report]", titles(session.getSearchResultList()));
        searchError(104, () -> session.retrievePage(1));
        session.retrievePage(2);
        assertEquals("[Morning News]", titles(session.getSearchResultList()));
        searchError(104, () -> session.retrievePage(2));
        // The filter was changed after the session was made, yet the cap applies to the next
        // search: the count drops to 1 and page 1 then throws 104.
        f.setMaxResults(1);
        session.startSearch("e");
        assertEquals("start2", r.next());
        assertEquals(1, session.getResultCount());
        searchError(104, () -> session.retrievePage(1));
    }

    @Test
    public void globalSessionLifecycle() throws Exception {
        Recorder r = new Recorder();
        GlobalSearchFilter f = genre(0x50);
        f.setTimeLimit(1);
        GlobalSearchSession unstarted = manager.getGlobalSearchSession(f, sort(0, 0), r);
        // Before any start, stop, the result list and dispose all throw 100.
        searchError(100, unstarted::stopSearch);
        searchError(100, unstarted::getSearchResultList);
        searchError(100, unstarted::dispose);
        GlobalSearchSession session = manager.getGlobalSearchSession(f, sort(0, 0), r);
        Object programs = ((SearchManagerImpl) manager).getPrograms();
        synchronized (programs) { // the scan waits for the programs
            session.startSearch("e");
            // With a time limit of 1 and the scan held on the programs, the session reports
            // error4.
            assertEquals("error4", r.next());
            // The changed shared filter applies to the session made next, which runs with no
            // limit.
            f.setTimeLimit(0);
            Recorder r2 = new Recorder();
            GlobalSearchSession running = manager.getGlobalSearchSession(f, sort(0, 0), r2);
            running.startSearch("e");
            // A second start while the first still runs throws 101.
            searchError(101, () -> running.startSearch("e"));
            running.stopSearch();
            // Stopping a held scan reports stop7 while the test still holds the monitor.
            assertEquals("stop7", r2.next());
        }
        // Stopping a session whose search already ended with error4 still reports stop7.
        session.stopSearch();
        assertEquals("stop7", r.next());
        session.dispose();
        // Dispose reports stop9; afterwards every call, including saving the query and disposing
        // again, throws 100.
        assertEquals("stop9", r.next());
        searchError(100, session::stopSearch);
        searchError(100, session::getSearchResultList);
        searchError(100, session::saveRecentSearchQuery);
        searchError(100, session::dispose);
        // Null and empty text fail with IllegalArgumentException, not a SearchException.
        for (String text : new String[] {null, ""}) {
            try {
                manager.getGlobalSearchSession(f, sort(0, 0), r).startSearch(text);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void aStoppedScanEndsBeforeItsSessionSearchesAgain() throws Exception {
        CountDownLatch held = new CountDownLatch(1), gate = new CountDownLatch(1);
        // A one-element array so the anonymous class can record the held scan's thread.
        Thread[] first = new Thread[1];
        Recorder r = new Recorder() {
            @Override
            public void onGlobalSearchStart(GlobalSearchSession s, int code) {
                super.onGlobalSearchStart(s, code);
                try {
                    // The first scan's start1 parks its thread for up to a second while the test
                    // stops and restarts the session.
                    if (code == 1 && first[0] == null) { // the first scan is held at its threshold
                        first[0] = Thread.currentThread();
                        held.countDown();
                        gate.await(1, TimeUnit.SECONDS);
                    } else if (code == 0 && first[0] != null) { // the next scan lets it go on
                        gate.countDown();
                        first[0].join(1000);
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        GlobalSearchFilter f = genre(0x20);
        f.setThreshold(1);
        GlobalSearchSession session = manager.getGlobalSearchSession(f, sort(0, 2), r);
        session.startSearch("e");
        assertTrue(held.await(10, TimeUnit.SECONDS));
        session.stopSearch();
        session.startSearch("Weather");
        // The stop of the first scan is reported before the new search's result, and that result
        // holds only the match for the new text.
        assertEquals("stop7", r.next());
        assertEquals("start2", r.next());
        assertEquals(1, session.getResultCount());
        assertEquals("[Weather Report]", titles(session.getSearchResultList()));
    }

    @Test
    public void autoCompleteSearch() throws Exception {
        Recorder r = new Recorder();
        AutoCompleteSearchFilter f = AutoCompleteSearchFilterImpl.getAutoCompleteSearchFilter();
        AutoCompleteSearchSession session = manager.getAutoCompleteSearchSession(f, r);
        // No search has run, so there is no result list and the call throws 100.
        searchError(100, session::getSearchResultList);
        session.startSearch("Sc"); // no history yet
        assertEquals("start2", r.next());
        assertEquals("[Science Show]", texts(session.getSearchResultList()));

        // The same recorder serves the global session, whose outcome is read with next like the
        // others.
        GlobalSearchSession global = manager.getGlobalSearchSession(genre(0x50), sort(0, 0), r);
        global.startSearch("Science");
        assertEquals("start2", r.next());
        // Saving the query makes "Science" a history entry that auto-complete can suggest.
        global.saveRecentSearchQuery();
        session.startSearch("Sc"); // history "Science" is nearer than title "Science Show"
        assertEquals("start2", r.next());
        assertEquals("[Science, Science Show]", texts(session.getSearchResultList()));
        // A maximum of 1 keeps only the nearer suggestion, the history entry.
        f.setMaxResults(1);
        session.startSearch("Sc");
        assertEquals("start2", r.next());
        assertEquals("[Science]", texts(session.getSearchResultList()));
        session.startSearch("Zebra");
        // Zebra matches neither the history nor any title, giving error6.
        assertEquals("error6", r.next());

        // This session shares f, so the time limit set below applies to it.
        AutoCompleteSearchSession timed = manager.getAutoCompleteSearchSession(f, r);
        synchronized (((SearchManagerImpl) manager).getPrograms()) { // the scans wait for the programs
            session.startSearch("Sc");
            awaitScanWaiting();
            session.stopSearch();
            assertEquals("stop7", r.next());
            searchError(110, () -> session.startSearch("Sc")); // its scan has not ended
            f.setTimeLimit(1);
            // Its scan waits on the held programs, and with a limit of 1 it reports error4.
            timed.startSearch("Sc");
            assertEquals("error4", r.next());
        }
        // Stopping after a timeout still reports stop7, as for global sessions.
        timed.stopSearch();
        assertEquals("stop7", r.next());
        timed.dispose();
        // Disposing an auto-complete session reports destroy9 where a global one reports stop9;
        // afterwards its calls throw 100.
        assertEquals("destroy9", r.next());
        searchError(100, timed::stopSearch);
        searchError(100, timed::getSearchResultList);
        searchError(100, timed::dispose);
        try {
            // Empty text fails with IllegalArgumentException.
            session.startSearch("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void history() throws Exception {
        // An empty history throws 100 rather than returning an empty list.
        searchError(100, manager::getSearchHistory);
        Recorder r = new Recorder();
        GlobalSearchFilter f = genre(0x50);
        f.setSearchField(2);
        GlobalSearchSession session = manager.getGlobalSearchSession(f, sort(2, 1), r);
        session.startSearch("Show");
        assertEquals("start2", r.next());
        session.saveRecentSearchQuery();
        SearchHistoryList history = manager.getSearchHistory();
        // One save gives one item, keeping the query text with the session's search field and sort
        // order.
        SearchHistoryItemImpl item = (SearchHistoryItemImpl) history.next();
        assertFalse(history.hasNext());
        assertEquals("Show", item.getSearchString());
        assertEquals(2, item.getSearchField());
        assertEquals(2, item.getSortCriteria().getOrder());
        manager.clearHistory();
        // After clearing, the history is empty again and throws 100.
        searchError(100, manager::getSearchHistory);
    }

    @Test
    public void filtersAndSessionsRejectBadArguments() throws Exception {
        GlobalSearchFilter g = GlobalSearchFilterImpl.getGlobalSearchFilter();
        AutoCompleteSearchFilter a = AutoCompleteSearchFilterImpl.getAutoCompleteSearchFilter();
        Recorder r = new Recorder();
        SortCriteria s = new SortCriteria();
        GlobalSearchSession session = manager.getGlobalSearchSession(g, s, r);
        // Together with the accepted values below these fix the ranges: global maxResults 1 to 50,
        // page size 1 to 8, flags up to 0x7f, nibble up to 0xFFFF, no negative threshold, time
        // limit or content type, and no null language; three letters alone are not enough, since
        // abc fails where chi and qaa pass. Null arguments and filters from outside the package
        // are refused by the session getters.
        Runnable[] bad = {
            () -> g.setSource(3), () -> g.setMaxResults(0), () -> g.setMaxResults(51), () -> g.setThreshold(-1),
            () -> g.setTimeLimit(-1), () -> g.setSearchLanguage("xx"), () -> g.setSearchLanguage(null),
            () -> g.setSearchField(3), () -> g.setCriteriaFlags(0x80), () -> g.setContentNibble(0x10000),
            () -> g.setContentType(-1), () -> a.setSource(4), () -> a.setMaxResults(0), () -> a.setTimeLimit(-1),
            () -> a.setSearchLanguage("abc"), () -> a.setSearchField(-1), () -> session.setPageSize(0),
            () -> session.setPageSize(9),
            () -> manager.getGlobalSearchSession(null, s, r), () -> manager.getGlobalSearchSession(g, null, r),
            () -> manager.getGlobalSearchSession(g, s, null), () -> manager.getAutoCompleteSearchSession(null, r),
            () -> manager.getAutoCompleteSearchSession(a, null),
            () -> manager.getGlobalSearchSession(new ForeignGlobalFilter(), s, r),
            () -> manager.getAutoCompleteSearchSession(new ForeignAutoFilter(), r),
        };
        // Each entry must throw IllegalArgumentException; the index in the failure message names
        // the one that was accepted.
        for (int i = 0; i < bad.length; i++) {
            try {
                bad[i].run();
                fail("accepted #" + i);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Defaults: language zho, 50 results for global search and 10 for auto-complete.
        assertEquals("zho", g.getSearchLanguage());
        assertEquals(50, g.getMaxResults());
        assertEquals(10, a.getMaxResults());
        g.setSearchLanguage("chi");
        g.setCriteriaFlags(0x7f);
        g.setContentNibble(0xFFFF);
        g.setMaxResults(50);
        session.setPageSize(8);
        a.setSearchLanguage("qaa");
        // The full mask 0x7f is stored as given.
        assertEquals(0x7f, g.getCriteriaFlags());
    }

    /** Filters not made by this search package. */
    static class ForeignGlobalFilter extends GlobalSearchFilter {
        /**
         * Every setter ignores its value and every getter returns a fixed value that looks valid,
         * such as 1 result and eng, yet the session getters still refuse these filters.
         */
        public void setSource(int v) { }
        public int getSource() { return 0; }
        public void setMaxResults(int v) { }
        public int getMaxResults() { return 1; }
        public void setThreshold(int v) { }
        public int getThreshold() { return 0; }
        public void setTimeLimit(int v) { }
        public int getTimeLimit() { return 0; }
        public void setSearchLanguage(String v) { }
        public String getSearchLanguage() { return "eng"; }
        public void setSearchField(int v) { }
        public int getSearchField() { return 0; }
        public void setCriteriaFlags(long v) { }
        public long getCriteriaFlags() { return 0; }
        public void setContentNibble(int v) { }
        public int getContentNibble() { return 0; }
        public void setContentType(int v) { }
        public int getContentType() { return 0; }
    }

    static class ForeignAutoFilter extends AutoCompleteSearchFilter {
        /**
         * The auto-complete counterpart, refused by getAutoCompleteSearchSession in the same way.
         */
        public void setSource(int v) { }
        public int getSource() { return 0; }
        public void setMaxResults(int v) { }
        public int getMaxResults() { return 1; }
        public void setTimeLimit(int v) { }
        public int getTimeLimit() { return 0; }
        public void setSearchLanguage(String v) { }
        public String getSearchLanguage() { return "eng"; }
        public void setSearchField(int v) { }
        public int getSearchField() { return 0; }
    }
}
