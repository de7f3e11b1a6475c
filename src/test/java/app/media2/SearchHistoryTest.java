package app.media2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Removing one search keyword keeps the others. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    @Test
    public void removingALaterKeywordKeepsTheOthers() {
        SearchHistory history = SearchHistory.init(RuntimeEnvironment.getApplication());
        history.addHistory("cat");
        history.addHistory("dog");
        history.addHistory("bird");

        history.removeHistory("dog");

        assertArrayEquals(new String[] {"cat", "bird"}, history.getHistory());
    }
}
