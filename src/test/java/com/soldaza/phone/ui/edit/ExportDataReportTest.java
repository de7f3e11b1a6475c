/*
 * Runs a small HttpServer on a free local port and points HttpPoster.SETTING at it before any test
 * starts. Both handlers record the URL-decoded request bodies in received. The record is shared
 * between the server threads and the test thread, and it is emptied after each test. Each test
 * exports a video through the editor, then polls the record for up to 10 s for project_export_suc.
 * The second test arms refuseExportEvent so that the first post carrying the event gets HTTP 500.
 * That test passes only when a later post delivers the event.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertTrue;

import com.soldaza.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.datareport.HttpPoster;
import app.datareport.ReportApi;

/**
 * Data report: with app.datareport.url pointing at a report server on this machine (here a
 * small one of the test's own, started before the program's start reads the setting), the start
 * begins the data report and a finished export's export_data event reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportDataReportTest {
    private static HttpServer server;
    /**
     * Uses a copy-on-write list because the handlers add entries on server threads while the test
     * thread reads them through toString.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    /** While set, the first data post that carries the export's event is refused (HTTP 500). */
    private static final AtomicBoolean refuseExportEvent = new AtomicBoolean();

    @BeforeClass
    public static void startReportServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the setting is written.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The report's config: send every second.
        server.createContext("/v1/conf", exchange -> answer(exchange, "{\"data\":{\"conf\":{\"SEND_GAP\":\"1\"}}}"));
        server.createContext("/v1/data", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // compareAndSet turns the flag from true to false in one step, so exactly one post
            // carrying the event is refused and the next one is recorded.
            if (body.contains("project_export_suc") && refuseExportEvent.compareAndSet(true, false)) {
                // A length of -1 sends the 500 response with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // Decoding lets the event names be matched as plain text in the record.
            received.add(URLDecoder.decode(body, "UTF-8"));
            // The length 2 matches the "{}" body written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.setProperty(HttpPoster.SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Records the config request's body too, then answers with the given reply and its exact byte
     * length.
     */
    private static void answer(HttpExchange exchange, String reply) throws IOException {
        received.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopTheReport() {
        // Stops the data report after each test, then disarms the refusal and empties the record,
        // so the next test sees only its own posts.
        ReportApi.stopData(3000);
        refuseExportEvent.set(false);
        received.clear();
    }

    @AfterClass
    public static void stopReportServer() {
        System.clearProperty(HttpPoster.SETTING);
        server.stop(0);
    }

    @Test
    public void aFinishedExportsEventReachesTheReportServer() throws Exception {
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.video("pier"));
        activity.findViewById(R.id.btn_export).performClick();
        EditorTestSupport.awaitShare();

        // Polls 100 times at 100 ms, about 10 s, for the export's event.
        for (int i = 0; i < 100 && !received.toString().contains("project_export_suc"); i++) Thread.sleep(100);
        assertTrue(received.toString(), received.toString().contains("export_data")
                && received.toString().contains("project_export_suc"));
    }

    @Test
    public void anExportEventWhoseUploadFailsIsSentAgain() throws Exception {
        refuseExportEvent.set(true);
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.video("pier"));
        activity.findViewById(R.id.btn_export).performClick();
        EditorTestSupport.awaitShare();

        for (int i = 0; i < 100 && !received.toString().contains("project_export_suc"); i++) Thread.sleep(100);
        // The flag being false shows the refusal happened, and the recorded event shows a later
        // post delivered it.
        assertTrue(received.toString(), !refuseExportEvent.get() && received.toString().contains("project_export_suc"));
    }
}
