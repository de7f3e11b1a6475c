/*
 * Reports notification analytics through EventTracker under one event category. The bulk reports
 * split the list into chunks of at most 50 and send one event per chunk. Each event's label is a
 * JSON object holding that chunk's nids as one comma-separated string. Both bulk methods produce
 * the same chunks and send nothing for an empty list, while reportShow sends one nid as the label.
 */
package notification;

import com.google.gson.Gson;
import com.cydalin.message.bean.WGPNotification;

import tracking.EventTracker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NotificationReporter {
    public static final NotificationReporter INSTANCE = new NotificationReporter();

    private NotificationReporter() {
    }

    /**
     * Example: nids 7, 9 and 12 become "7,9,12" and then {"ids":"7,9,12"}; no comma follows the
     * last element.
     */
    private final String buildIdsJson(List<WGPNotification> list) {
        HashMap hashMap = new HashMap();
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (Object obj : list) {
            int next = index + 1;
            // Overflow guard for the running index, which could only go negative past
            // Integer.MAX_VALUE elements.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            sb.append(((WGPNotification) obj).getNid());
            if (index != list.size() - 1) {
                sb.append(",");
            }
            index = next;
        }
        String ids = sb.toString();
        Intrinsics.checkNotNullExpressionValue(ids, "sb.toString()");
        hashMap.put("ids", ids);
        String json = new Gson().toJson(hashMap);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(idsMap)");
        return json;
    }

    public final void reportObtain(ArrayList<WGPNotification> notifications) {
        Intrinsics.checkNotNullParameter(notifications, "notifications");
        ArrayList chunks = new ArrayList();
        // size is the index of the last chunk, ceil(n/50) - 1. For n = 120 it is 169/50 - 1 = 2,
        // giving chunks [0,50), [50,100) and [100,120); for n = 0 it is -1 and there are no
        // chunks.
        int size = ((notifications.size() + 49) / 50) - 1;
        if (size >= 0) {
            int chunk = 0;
            while (true) {
                int start = chunk * 50;
                // Math.min trims the last chunk at the end of the list.
                List<WGPNotification> subList = notifications.subList(start, Math.min(notifications.size(), start + 50));
                Intrinsics.checkNotNullExpressionValue(subList, "notifications.subList(in… + MAX_NOTIFICATION_IDS))");
                chunks.add(subList);
                if (chunk == size) {
                    break;
                }
                chunk++;
            }
        }
        Iterator it = chunks.iterator();
        while (it.hasNext()) {
            // Each chunk becomes its own event with value 1.
            EventTracker.instance.trackEvent("wgp_p_s_m", "obtain", INSTANCE.buildIdsJson((List) it.next()), 1L);
        }
    }

    public final void reportQueryEvents(ArrayList<WGPNotification> notifications) {
        Intrinsics.checkNotNullParameter(notifications, "notifications");
        ArrayList chunks = new ArrayList();
        // Here size is n/50, so one extra pass can run, and a chunk starting exactly at n is
        // skipped. For n = 100, passes 0..2 run and pass 2 (start 100) is dropped, leaving two
        // chunks. For n = 0, the single pass is dropped and nothing is sent.
        int size = (notifications.size() / 50) + 0;
        if (size >= 0) {
            int chunk = 0;
            while (true) {
                int start = chunk * 50;
                if (start != notifications.size()) {
                    List<WGPNotification> subList = notifications.subList(start, Math.min(notifications.size(), start + 50));
                    Intrinsics.checkNotNullExpressionValue(subList, "notifications.subList(\n …ON_IDS)\n                )");
                    chunks.add(subList);
                }
                if (chunk == size) {
                    break;
                }
                chunk++;
            }
        }
        Iterator it = chunks.iterator();
        while (it.hasNext()) {
            EventTracker.instance.trackEvent("wgp_p_s_m", "query_event", INSTANCE.buildIdsJson((List) it.next()), 1L);
        }
    }

    public final void reportShow(String nid) {
        Intrinsics.checkNotNullParameter(nid, "nid");
        // The nid itself is the label, not wrapped in JSON.
        EventTracker.instance.trackEvent("wgp_p_s_m", "show", nid, 1L);
    }
}
