package app.util2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account requests' "lang": the device's Chinese of mainland China, set by language and region, is simplified Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "zh-rCN")
public class LocaleUtilsTest {

    @Test
    public void chineseOfMainlandChinaIsSimplifiedChinese() {
        assertEquals("zh-cn", LocaleUtils.getLocaleTag());
    }
}
