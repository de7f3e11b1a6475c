/*
 * Builds a package folder with a cfg.json of no items and points a ResourceGroupConfig at it,
 * giving it a slug and a JSON extra. It then checks the name of the EffectResourceGroup made from
 * it.
 */
package effect.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import data.resource.ResourceGroupConfig;

/** An installed effect package's name is the category of the market data stored with it. */
@RunWith(RobolectricTestRunner.class)
public class EffectResourceGroupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadedGroupIsNamedByTheCategoryOfItsMarketData() throws Exception {
        File dir = folder.newFolder("glow_pack");
        Files.write(new File(dir, "cfg.json").toPath(), "{\"items\": []}".getBytes(StandardCharsets.UTF_8));
        ResourceGroupConfig record = new ResourceGroupConfig();
        record.path = dir.getPath();
        record.categorySlug = "glow_pack";
        record.extra = "{\"id\": \"9081\", \"onlyKey\": \"glow_pack\", \"categoryId\": \"31\"}";

        // The name is the extra's categoryId, 31, not the folder name or slug glow_pack, nor the
        // extra's id or onlyKey.
        assertEquals("31", new EffectResourceGroup(record).getName());
    }
}
