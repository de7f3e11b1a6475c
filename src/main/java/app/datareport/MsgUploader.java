package app.datareport;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.List;

import app.log.FileLogger;

/**
 * The upload thread of the report component: loads the config (ConfigManager.initConfig), then every
 * SEND_GAP seconds sends up to SEND_NUM queued messages to CONF_URL + "/v1/data". Stopped by
 * {@link #disable()} and {@link #stopAndWait(int)}.
 */
public class MsgUploader implements Runnable {

    private static volatile boolean enabled;
    private static volatile Thread thread;
    private static final Object lock = new Object();

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        enabled = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Waits up to millis for the upload thread to end. */
    public static void stopAndWait(int millis) throws InterruptedException {
        Thread t = thread;
        if (t == null) return;
        synchronized (lock) {
            lock.notifyAll();
        }
        t.join(millis);
    }

    public void init() {
        enabled = true;
    }

    @Override
    public void run() {
        thread = Thread.currentThread();
        try {
            int ret = ConfigManager.initConfig();
            if (ret != ReportApi.RESULT_OK) FileLogger.error("init conf: " + ret);
            while (enabled) {
                long gapMs = Math.max(1, ConfigManager.getLong("SEND_GAP")) * 1000L;
                synchronized (lock) {
                    lock.wait(gapMs);
                }
                sendBatch();
            }
            if (ConfigManager.hasKey("SEND_ENDPOINTS") && ConfigManager.isEnabled("SEND_ENDPOINTS")) sendBatch();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            FileLogger.error("uploader: " + e.getMessage());
        } finally {
            thread = null;
        }
    }

    /** Sends one batch; the messages are dropped while COLLECT_ON is OFF. Returns how many were sent. */
    public int sendBatch() throws Exception {
        List<String> batch = MsgQueue.drain((int) Math.max(1, ConfigManager.getLong("SEND_NUM")));
        if (batch.isEmpty() || !ConfigManager.isEnabled("COLLECT_ON")) return 0;
        JSONArray array = new JSONArray();
        for (String m : batch) array.put(m);
        byte[] body = ("data=" + URLEncoder.encode(array.toString(), "UTF-8")).getBytes("UTF-8");
        String reply = HttpPoster.postHttps(ConfigManager.getString("CONF_URL") + "/v1/data", body, body.length,
                (int) ConfigManager.getLong("CON_TIMEOUT"), 1);
        if (reply == null) {
            FileLogger.error("send " + batch.size() + " msgs failed");
            for (String m : batch) MsgQueue.offer(m);
            return 0;
        }
        ConfigManager.putLong("LAST_SEND", System.currentTimeMillis() / 1000L);
        FileLogger.info("sent " + batch.size() + " msgs");
        return batch.size();
    }
}
