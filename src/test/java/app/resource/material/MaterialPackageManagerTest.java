/*
 * Builds a material zip in a temporary folder, installs it with MaterialPackageManager, and reads
 * it back through a second manager. The zip's cfg.json lists two items, m1 and m2, but only m1's
 * folder holds a file, so the reopened package lists one material. The second manager shows that
 * the install was stored, not only held in the first manager.
 */
package app.resource.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.resource4.ResourceNode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A material package is installed into the material-package module and listed with the
 * project folder of each of its materials; a material whose folder is empty is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialPackageManagerTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void anInstalledPackageListsEachMaterialWithItsProjectFolder() throws Exception {
        File zip = new File(dir.getRoot(), "materials.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // cfg.json names each item's id and folder path. m1 gets a project/material.json,
            // while m2 gets only a directory entry, so its folder is empty after install.
            put(out, "cfg.json", "{\"items\":[{\"id\":\"m1\",\"path\":\"m1\",\"version\":\"1\"},"
                    + "{\"id\":\"m2\",\"path\":\"m2\",\"version\":\"1\"}]}");
            put(out, "m1/project/material.json", "{}");
            out.putNextEntry(new ZipEntry("m2/"));
            out.closeEntry();
        }
        MaterialPackageManager materials = new MaterialPackageManager();
        // The count is read first because packages already installed may be listed, so the check
        // below is before + 1.
        int before = materials.getResourceCount();
        File target = new File(dir.getRoot(), "material_package/pack1");
        // The node's id, pack1, is the key that findResourceById uses below.
        ResourceNode node = materials.createResourceNode("pack1", 1, "http://127.0.0.1/pack1.zip", null, "Pack", 24,
                "{}", "user", null, "1", "pack1");

        // A non-null result means the zip was installed into the target folder.
        assertNotNull(materials.installResource(zip, target, node));

        // A new manager reads the installed state again, so the count and the lookup below do not
        // rest on the first manager's memory.
        MaterialPackageManager reopened = new MaterialPackageManager();
        assertEquals(before + 1, reopened.getResourceCount());
        MaterialPackageResourceFactory pack = reopened.findResourceById("pack1");
        assertEquals(1, pack.getItemCount());
        MaterialPackageResource material = pack.getItemAt(0);
        assertEquals("m1", material.getId());
        // The material's folder is the project folder inside its listed path m1.
        assertTrue(material.getDirectoryPath().endsWith("m1" + File.separator + "project"));
    }

    /**
     * Writes one zip entry holding the text as UTF-8.
     */
    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
