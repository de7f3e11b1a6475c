/*
 * Exercises the file helpers inside a fresh temporary folder under Robolectric, so no file carries
 * over between tests. One test covers writing, appending and reading text, where a null write
 * removes the file. The other covers renaming, which must refuse to replace an existing target.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesAppendsAndReadsTextLineByLine() {
        File log = new File(dir.getRoot(), "feedback.log");
        assertTrue(FileUtils.writeText(log, "first\r\n"));
        assertTrue(FileUtils.writeTextOrAppend(log, true, "second"));
        // The CRLF-ended "first" and the unterminated appended "second" are expected to read back
        // with a plain \n after each line.
        assertEquals("first\nsecond\n", FileUtils.readText(log));
        // null content deletes the file
        assertTrue(FileUtils.writeText(log, null));
        // A null read here, rather than an empty string, is what tells a deleted file apart from
        // an empty one.
        assertNull(FileUtils.readText(log));
    }

    @Test
    public void renameNeverOverwritesAnExistingFile() throws Exception {
        File a = dir.newFile("a.mp4");
        File b = dir.newFile("b.mp4");
        // b.mp4 already exists, so the rename must report false and leave both files in place.
        assertFalse(FileUtils.renameFile(a, "b.mp4"));
        // Renaming a file to its own name is expected to succeed.
        assertTrue(FileUtils.renameFile(a, "a.mp4"));
        assertTrue(b.delete());
        // With b deleted, the same rename that failed before now succeeds and moves a away.
        assertTrue(FileUtils.renameFile(a, "b.mp4"));
        assertTrue(b.exists());
        assertFalse(a.exists());
    }
}
