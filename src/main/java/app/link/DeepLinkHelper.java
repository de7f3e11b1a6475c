/*
 * Turns link strings and URIs into app navigation. parseLinkType sorts a link into integer codes
 * by host and scheme, and isPurchaseLink tests for code 1. openBannerTarget routes a banner URI
 * first by its scheme, then by its page query parameter. Depending on the branch, it starts a
 * screen, shows a fragment or dialog, or requests runtime permissions. The other methods ask
 * PackageManager whether an activity can handle a link, and openUrl opens a URL in a browser when
 * one is found.
 */
package app.link;

import app.log.LogDispatcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.subscribe.SubscribeDialog;

import com.soldaza.R;
import com.soldaza.phone.ui.WebViewActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivity;

import app.market3.MarketFragmentFactory;

import app.param.ParamParser;

import java.util.List;

public class DeepLinkHelper {
    public interface LinkCallback {
    }

    /**
     * Codes: -1 for empty input. For the first host literal: 1 with scheme purchase_pro, 3 with
     * page_purchase_pro, else 0. 4 for the second host. 2 for every other link, including one with
     * no host, whose getHost is null.
     */
    public static int parseLinkType(String link) {
        if (TextUtils.isEmpty(link)) {
            return -1;
        }
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        if("filmora.page.link".equals(host)) {
            if("purchase_pro".equals(uri.getScheme())) {
                return 1;
            } else if("page_purchase_pro".equals(uri.getScheme())) {
                return 3;
            }
            return 0;
        }else if("google.ad.link".equals(host)) {
            return 4;
        }
        return 2;
    }

    /**
     * Scheme branches are tested before page branches, so the page parameter is ignored whenever
     * the scheme is h5, market, project_manager, music or main. type only matters in the pro
     * branch. A URI matching no branch goes to the home screen with the full link and bannerType.
     */
    public static void openBannerTarget(FragmentActivity activity, Uri uri, int type, int bannerType, LinkCallback callback) {
        String page = uri.getQueryParameter("page");
        // h5 needs a page parameter to open the web view; without one nothing happens.
        if ("h5".equals(uri.getScheme())) {
            String sPage = uri.getQueryParameter("page");
            if (sPage != null) {
                WebViewActivity.launch(activity, sPage, uri.getQueryParameter("title"), String.valueOf(bannerType), "banner_material");
            }
        } else if ("market".equals(uri.getScheme())) {
            int type1 = ParamParser.parseType(uri.getQueryParameter("type"));
            CommonParameterBean bean = new CommonParameterBean();
            bean.setType(type1);
            bean.setId(uri.getQueryParameter("id"));
            bean.setFrom("promotion_banner");
            MarketFragmentFactory.createFragment(activity.getSupportFragmentManager(), false, bean);
        } else if("project_manager".equals(uri.getScheme())){
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 11 is what the activity's permission-result callback receives, telling
            // this request apart from album (1) and camera (2).
            ActivityCompat.requestPermissions(activity,permissions,11);
        } else if ("music".equals(uri.getScheme())) {
            String category = uri.getQueryParameter("category");
            MusicActivity.launch(activity, 0, category, false);
        }else if ("main".equals(uri.getScheme())){

        }else if("home".equals(page)){
            Intent intent = new Intent(activity, HomePageActivityNewSinceV570.class);
            activity.startActivity(intent);
        } else if("pro".equals(page)){
            String trackEvent;
            // For example, type 2 tracks the subscription dialog as promotion_banner; any value
            // outside 1 to 3 gives unknown.
            if(type == 1){
                trackEvent = "push_pro";
            }else if(type == 2){
                trackEvent = "promotion_banner";
            }else if(type == 3){
                trackEvent = "popup_page";
            }else{
                trackEvent = "unknown";
            }

            SubJumpBean bean = new SubJumpBean();
            bean.setTrackEventType(trackEvent);
            // bannerType is turned into a string to serve as the resource key, so banner 7 gives
            // key 7.
            String from = String.valueOf(bannerType);
            bean.setResourceOnlyKey(from);
            SubscribeDialog.newInstance(bean).show(activity.getSupportFragmentManager(),null);
        } else if("album".equals(page)){
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity,permissions,1);
        } else if("camera".equals(page)){
            String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity,permissions,2);
        } else if("templatefg".equals(page)){
            // templatefg and templategx differ only in the final boolean passed to launch.
            String templateId = uri.getQueryParameter("id");
            String category = uri.getQueryParameter("category");
            TemplatesDetailActivity.launch(activity, category, templateId, false);
        } else if("templategx".equals(page)){
            String templateId = uri.getQueryParameter("id");
            String category = uri.getQueryParameter("category");
            TemplatesDetailActivity.launch(activity, category, templateId, true);
        } else {
            HomePageActivityNewSinceV570.launchWithLink(activity, uri.toString(), bannerType);
        }
    }

    public static boolean isBrowserInstalled(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A bare http URI with the BROWSABLE category matches any installed web browser; a null
        // result list counts as zero matches.
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        int size = resolveInfoList == null ? 0 : resolveInfoList.size();
        return size > 0;
    }

    public static boolean hasLinkActivity(Context context, String link,int type){
        if(context == null || TextUtils.isEmpty(link)){
            return false;
        }
        final PackageManager pm = context.getPackageManager();
        // Appending ':' turns the link text into a URI scheme, so music becomes music:. The query
        // then matches activities whose filter declares that scheme with this action and the
        // DEFAULT category; the extra plays no part in matching.
        Intent intent = new Intent("filmora.page.link.INTERLINK");
        intent.putExtra("key_from_type", type);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(link + ":"));
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        int size = resolveInfoList == null ? 0 : resolveInfoList.size();
        LogDispatcher.debug("tag", "hasLinkActivity size = "+size);
        return size > 0;
    }

    public static boolean isPurchaseLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return 1 == parseLinkType(link);
    }

    public static boolean openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        // With no browser a toast is shown and false returned; if a browser is found but
        // startActivity throws, false is returned as well.
        if (DeepLinkHelper.isBrowserInstalled(context)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(browserIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
