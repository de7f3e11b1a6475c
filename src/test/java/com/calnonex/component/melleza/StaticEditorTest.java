package com.calnonex.component.melleza;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Direct (no screen copies a melleza folder today): a folder copied onto a target whose path is
 * taken by a file fails, and says so, instead of reporting the copy done.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderCopyThatCannotWriteItsFileFails() throws Exception {
        File source = folder.newFolder("layout");
        try (FileOutputStream out = new FileOutputStream(new File(source, "layout.json"))) {
            out.write("{}".getBytes());
        }
        File target = folder.newFile("edit");
        MelleZaComponent editor = new MelleZaComponent(RuntimeEnvironment.getApplication(), null, null);

        assertThrows(IOException.class, () -> editor.copyDirectoryRecursive(source.getPath(), target.getPath()));
    }
}
