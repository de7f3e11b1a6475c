/*
 * Tests how RecordFileUtils turns a temp recording into a numbered file in a per-project folder.
 * The recording helper writes bytes into the file that createTempRecordFile names, and
 * createRecordFile moves that file and returns the new one, or null when there is nothing to move.
 */
package app.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import app.ui.base2.AppContext;

/** Voice-over: a finished recording is moved from its temp file to the next free Record_NN name. */
@RunWith(RobolectricTestRunner.class)
public class RecordFileUtilsTest {

    @Before
    public void setUp() {
        // Set before each test so that any code reading AppContext has the Robolectric
        // application.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static File recording(byte[] data) throws IOException {
        // The temp file's folder may not exist yet, so it is created before writing.
        File temp = RecordFileUtils.createTempRecordFile();
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        return temp;
    }

    @Test
    public void recordingsGetNumberedNamesInTheProjectFolder() throws IOException {
        File temp1 = recording(new byte[]{1, 2});
        // true gives a .wav name and false a .pcm name. Numbers are counted per extension, so
        // after Record_01.wav and Record_02.wav the first raw file is still Record_01.pcm.
        File first = RecordFileUtils.createRecordFile(temp1, "project1", true);
        File second = RecordFileUtils.createRecordFile(recording(new byte[]{3}), "project1", true);
        File raw = RecordFileUtils.createRecordFile(recording(new byte[]{4}), "project1", false);

        assertEquals("Record_01.wav", first.getName());
        assertEquals("Record_02.wav", second.getName());
        assertEquals("Record_01.pcm", raw.getName());
        assertEquals("project1", first.getParentFile().getName());
        // The bytes arrive unchanged and the temp file no longer exists, so the file was moved,
        // not copied.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(first.toPath()));
        assertFalse(temp1.exists());
    }

    @Test
    public void aMissingTempFileGivesNoRecording() {
        // Both a path that does not exist and null give null rather than an exception.
        assertNull(RecordFileUtils.createRecordFile(new File("/nonexistent/temp"), "project1", true));
        assertNull(RecordFileUtils.createRecordFile(null, "project1", true));
    }
}
