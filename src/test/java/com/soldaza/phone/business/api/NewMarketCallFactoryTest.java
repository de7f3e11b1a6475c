/*
 * Runs the market client against a local MarketCloudServer that is started once for the class.
 * client() starts the server on first use, points NewMarketCallFactory at its base URL through a
 * system property and returns the factory's single instance. stopServer() stops the server and
 * clears the property after both tests. One test follows a listed resource to its download address
 * and fetches the package; the other pages past the end and asks for an unknown id.
 */
package com.soldaza.phone.business.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;

import market.cloud.MarketCloudServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market client against the market-cloud stand-in: a category lists its resources, a
 * resource gives the download address of its package, and that package can be fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMarketCallFactoryTest {

    /**
     * Shared by both tests and the class teardown, and null until the first client() call.
     */
    private static MarketCloudServer server;

    /**
     * Synchronized so that two callers cannot both see null and start two servers. The property is
     * set before getInstance() on every call, so it is already in place when the factory is first
     * obtained.
     */
    private static synchronized NewMarketCallFactory client() throws Exception {
        if (server == null) {
            server = new MarketCloudServer();
            server.start();
        }
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        return NewMarketCallFactory.getInstance();
    }

    /**
     * Runs once after both tests. The null check covers a run in which no test reached client().
     */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    @Test
    public void listsACategoryAndDownloadsTheResourcePackage() throws Exception {
        // The second argument is the page, as current_page in the other test shows. Page 1 holds
        // the category's single resource, so total is 1 and the list has one entry.
        MarkCloudBaseRes<MarkCloudListBean> list = client().getResourceWithCategory(2, 1, 10, "Sticker_a").execute().body();
        assertNotNull(list);
        assertTrue(list.isSuc());
        assertEquals(1, list.getData().total);
        MarkCloudDetailBean detail = list.getData().data.get(0);
        assertEquals("sticker_demo", detail.slug);
        assertEquals("201", detail.pack_id);

        // The detail's id is a string and is parsed for the download call, so a non-numeric id
        // would throw NumberFormatException here.
        MarkCloudBaseRes<MarkCloudDownListBean> download = client().getResourceDownload(Integer.parseInt(detail.id)).execute().body();
        String url = download.getData().items.get(0).download_url;
        // The address must point back at the local server, so the fetch below stays on this
        // machine; on failure the message shows the URL.
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        // A plain OkHttpClient, not the factory, fetches the file, and try-with-resources closes
        // the response.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(file.isSuccessful());
            byte[] bytes = file.body().bytes();
            // A body starting with "PK" is a ZIP archive.
            assertEquals('P', bytes[0]);
            assertEquals('K', bytes[1]);
        }
    }

    @Test
    public void pagesPastTheEndAreEmptyAndUnknownResourcesFail() throws Exception {
        // Page 2 with one entry per page: the only resource sits on page 1, so page 2 reports its
        // number and the total but lists nothing.
        MarkCloudListBean page = client().getResourceWithCategory(2, 2, 1, "Sticker_a").execute().body().getData();
        assertEquals(2, page.current_page);
        assertEquals(1, page.total);
        assertTrue(page.data.isEmpty());

        // The server answers an unknown id with a body whose code is 404 and whose isSuc() is
        // false, so body() is usable here rather than null.
        MarkCloudBaseRes<MarkCloudDetailBean> missing = client().getResourceDetail("999").execute().body();
        assertFalse(missing.isSuc());
        assertEquals(404, missing.getCode());
    }
}
