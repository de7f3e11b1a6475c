/*
 * Checks GiphyClient's trending-search call against a local GIPHY test server. setApiKey writes
 * the key into the app's manifest meta-data through the shadow package manager, and each test then
 * runs the call and inspects both the parsed body and the request that was actually sent. A key of
 * "test-key" gets a five-term list; an empty key gets HTTP 401.
 */
package giphy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.config.AppConfig;
import app.ui.base2.AppContext;

import com.soldaza.phone.business.giphy.bean.GiphyBaseInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * The GIF tab's categories come from GiphyClient's trending searches: every request carries
 * the install's GIPHY key (AppConfig api_key) and the pg13 rating, and GIPHY refuses a request
 * without a key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiphyClientTest {
    /** GiphyClient builds its service (and base URL) once: the JVM's one server. */
    @BeforeClass
    public static void startServer() throws Exception {
        GiphyTestServer.start();
    }

    @Before
    public void setUp() {
        // Gives AppContext the test application before each client call.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private void setApiKey(String key) {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info is the one the package manager returns, so a later meta-data
        // read sees the key.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Meta-data is null when the manifest declares none, so a bundle is created first.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + "api_key", key);
    }

    @Test
    public void trendingSearchesCarryTheInstallKey() throws Exception {
        setApiKey("test-key");
        // execute() runs the call synchronously on the test thread.
        Response<GiphyBaseInfo<ArrayList<String>>> response = GiphyClient.getTrendingSearches().execute();
        assertTrue(response.isSuccessful());
        assertTrue(response.body().isReqSuc());
        assertEquals(Arrays.asList("cat", "happy", "dance", "love", "birthday"), response.body().getData());
        // raw() is the request that went out, so the key and rating are checked as sent, not as
        // configured.
        assertEquals("test-key", response.raw().request().url().queryParameter("api_key"));
        assertEquals("pg13", response.raw().request().url().queryParameter("rating"));
    }

    @Test
    public void withoutAKeyGiphyRefuses() throws Exception {
        setApiKey("");
        Response<GiphyBaseInfo<ArrayList<String>>> response = GiphyClient.getTrendingSearches().execute();
        assertFalse(response.isSuccessful());
        assertEquals(401, response.code());
    }
}
