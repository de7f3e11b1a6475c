/*
 * Builds SpannableStrings from string resources in which one or two inserted resource strings are
 * colored and can be made clickable. Each click runs the given Runnable and then reports the view
 * to SensorsData's auto-tracking helper. The link texts are passed as format arguments, and their
 * positions are found with indexOf in the formatted result. ClickableSpan reacts to taps only in a
 * TextView that uses a movement method such as LinkMovementMethod.
 */
package app.util2;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

public class SpanUtil {

    /**
     * The format resource receives the service text first and the policy text second. A null
     * Runnable leaves that text colored but not clickable, and text not found gets no span at all.
     */
    public static SpannableString createLinkedSpannable(int textId, int termOfService, int privacyPolicy, int colorLink,
                                                        final Runnable serviceRunnable, final Runnable policyRunnable) {
        String service = ResourceUtils.getString(termOfService);
        String policy = ResourceUtils.getString(privacyPolicy);
        final String serviceAndPolicy = ResourceUtils.getString(textId, service, policy);
        SpannableString sy = new SpannableString(serviceAndPolicy);
        // indexOf finds the first occurrence, so a span lands on any earlier copy of the same
        // text. Example: "Agree to %1$s and %2$s" with "Terms" and "Privacy" gives a service span
        // from 9 to 14 and a policy span from 19 to 26.
        int serviceStart = serviceAndPolicy.indexOf(service);
        if (serviceStart >= 0) {
            int serviceEnd = serviceStart + service.length();
            if (serviceRunnable != null) {
                // SpannableString text cannot be edited, so the inclusive end flag has no visible
                // effect.
                sy.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        serviceRunnable.run();
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            sy.setSpan(new ForegroundColorSpan(colorLink), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The policy text is searched across the whole string, independently of where the service
        // text was found.
        int policyPoiStart = serviceAndPolicy.indexOf(policy);
        if (policyPoiStart >= 0) {
            int policyPoiEnd = policyPoiStart + policy.length();
            if (policyRunnable != null) {
                sy.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        policyRunnable.run();
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }, policyPoiStart, policyPoiEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            sy.setSpan(new ForegroundColorSpan(colorLink), policyPoiStart, policyPoiEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return sy;
    }

    /**
     * Single-link version; it returns the plain formatted text when the link text is not found.
     */
    public static SpannableString createClickableSpannable(int textId, int link, int color, final Runnable runnable) {
        String ppLink = ResourceUtils.getString(link);
        String ppText = ResourceUtils.getString(textId, ppLink);
        SpannableString sy = new SpannableString(ppText);

        int privacyStart = ppText.indexOf(ppLink);
        if (privacyStart < 0) return sy;
        int privacyEnd = privacyStart + ppLink.length();
        if (runnable != null) {
            sy.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    runnable.run();
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        sy.setSpan(new ForegroundColorSpan(color), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return sy;
    }

    /**
     * Color only, no click. The end offset is computed before the check but used only when the
     * start is at least 0.
     */
    public static SpannableString createColoredSpannable(int textId, int link, int color) {
        String ppLink = ResourceUtils.getString(link);
        String ppText = ResourceUtils.getString(textId, ppLink);
        ForegroundColorSpan spannableString = new ForegroundColorSpan(color);

        int privacyStart = ppText.indexOf(ppLink);
        int privacyEnd = privacyStart + ppLink.length();
        SpannableString sy = new SpannableString(ppText);
        if (privacyStart >= 0) {
            sy.setSpan(spannableString, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sy;
    }
}
