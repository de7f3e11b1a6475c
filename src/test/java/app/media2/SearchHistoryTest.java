/*
 * Checks under Robolectric that SearchHistory keeps keywords oldest first, drops only the removed
 * one, and lists just the ten most recent. Each test builds its history with init on the
 * application, and the after-hook clears the static fields.
 */
package app.media2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Removing one search keyword keeps the others; the list shows the ten latest searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    @After
    public void forgetTheApp() {
        // SearchHistory keeps its context and preferences in static fields, which outlive the
        // test, so both are cleared for the next init to bind to that test's application.
        SearchHistory.context = null;
        SearchHistory.sharedPreferences = null;
    }

    @Test
    public void removingALaterKeywordKeepsTheOthers() {
        SearchHistory history = SearchHistory.init(RuntimeEnvironment.getApplication());
        history.addHistory("cat");
        history.addHistory("dog");
        history.addHistory("bird");

        // Removing the middle entry of three leaves the other two in their original order.
        history.removeHistory("dog");

        assertArrayEquals(new String[] {"cat", "bird"}, history.getHistory());
    }

    @Test
    public void theTenLatestOfTwelveSearchesAreListed() {
        SearchHistory history = SearchHistory.init(RuntimeEnvironment.getApplication());
        // Twelve adds, k1 to k12: the two oldest drop out, leaving k3 to k12, oldest first.
        for (int i = 1; i <= 12; i++) {
            history.addHistory("k" + i);
        }

        assertArrayEquals(new String[] {"k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12"}, history.getHistory());
    }
}
