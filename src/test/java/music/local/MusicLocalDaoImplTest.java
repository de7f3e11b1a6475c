/*
 * Writes MusicLocal rows through MusicLocalDaoImpl, backed by the app's shared database, then
 * reads every row back keyed by resource id. A second insertAll with an existing id must replace
 * that row rather than add one. Nullable fields, such as a missing title, must survive the round
 * trip as null, and cover bytes must survive unchanged.
 */
package music.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldaza.phone.business.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device music list is stored in the app database's music_local table and read back. */
@RunWith(RobolectricTestRunner.class)
public class MusicLocalDaoImplTest {

    private static MusicLocal local(String id, String title, Long duration, byte[] cover) {
        MusicLocal m = new MusicLocal();
        m.resourceId = id;
        // The path is built from the id so that each row's stored path can be checked.
        m.path = "/sdcard/Music/" + id + ".mp3";
        m.mimeType = "audio/mpeg";
        m.duration = duration;
        m.title = title;
        m.bitmapBytes = cover;
        return m;
    }

    @Test
    public void storedMusicIsReadBackAndASecondSaveReplacesTheSameId() {
        MusicLocalDao dao = new MusicLocalDaoImpl(AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
        // Row b has no title, zero duration and a three-byte cover, so it exercises nulls and blob
        // storage.
        dao.insertAll(Arrays.asList(local("a", "Song A", 185900L, null), local("b", null, 0L, new byte[]{9, 8, 7})));
        // This second save reuses id a with a different title, duration and cover.
        dao.insertAll(Arrays.asList(local("a", "Song A2", 1000L, new byte[]{1})));

        List<MusicLocal> all = dao.getAll();
        Map<String, MusicLocal> byId = new HashMap<>();
        // Rows for a are counted separately, because the map keyed by id would hide a duplicate.
        int rowsOfA = 0;
        for (MusicLocal m : all) {
            byId.put(m.getResourceId(), m);
            if ("a".equals(m.getResourceId())) rowsOfA++;
        }
        assertEquals(1, rowsOfA);
        assertEquals("Song A2", byId.get("a").getTitle());
        assertEquals(1000L, byId.get("a").getDuration());
        assertArrayEquals(new byte[]{1}, byId.get("a").bitmapBytes);
        assertNull(byId.get("b").getTitle());
        assertArrayEquals(new byte[]{9, 8, 7}, byId.get("b").bitmapBytes);
        assertEquals("/sdcard/Music/b.mp3", byId.get("b").getPath());
        assertEquals("audio/mpeg", byId.get("b").getMimeType());
    }
}
