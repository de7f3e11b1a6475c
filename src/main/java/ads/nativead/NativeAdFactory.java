/*
 * Builds a container view for a mediated native ad by inflating a layout, filling its title,
 * description and button text from the ad info, and registering those views plus a media view and
 * an icon view with a new NativeAdView. Both factory methods only choose a layout resource and
 * delegate to createNativeAdWithLayout, so every layout passed in must define the same five view
 * ids.
 */
package ads.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.soldaza.R;

public class NativeAdFactory {


    public static NativeAdView createNativeAd(Context context, AdnAdInfo adnAdInfo) {
        int layoutId = R.layout.native_ad_layout;

        return createNativeAdWithLayout(context, adnAdInfo, layoutId);
    }

    public static NativeAdView createNativeAdWithLayout(Context context, AdnAdInfo adnAdInfo, int layoutId) {
        View adView = LayoutInflater.from(context).inflate(layoutId, null);
        // Title
        TextView titleView = adView.findViewById(R.id.ad_title);
        // If the layout lacks ad_title, ad_desc or ad_btn, findViewById returns null and the
        // matching setText call throws.
        titleView.setText(adnAdInfo.getTitle());
        // Desc
        TextView descView = adView.findViewById(R.id.ad_desc);
        descView.setText(adnAdInfo.getDesc());
        // CTA
        Button ctaBtn = adView.findViewById(R.id.ad_btn);
        ctaBtn.setText(adnAdInfo.getCallToActionText());
        // Media view
        NativeMediaView mediaView = adView.findViewById(R.id.ad_media);

        // ICON
        NativeIconView iconView = adView.findViewById(R.id.ad_icon_media);

        // Create native container
        NativeAdView nativeAdView = new NativeAdView(context);
        // Only the three text views get content in this method; the media and icon views are
        // registered unfilled and would be null if the layout lacks those ids.
        nativeAdView.addView(adView);
        nativeAdView.setTitleView(titleView);
        nativeAdView.setDescView(descView);
        nativeAdView.setAdIconView(iconView);
        nativeAdView.setCallToActionView(ctaBtn);
        nativeAdView.setMediaView(mediaView);
        return nativeAdView;
    }


    public static NativeAdView createSplashNativeAd(Context context, AdnAdInfo adnAdInfo) {
        int layoutId = R.layout.native_splash_ad_layout;
        return createNativeAdWithLayout(context, adnAdInfo, layoutId);
    }

}
