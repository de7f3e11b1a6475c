/*
 * Builds and launches email intents for feedback, template reports and log files, filling the body
 * from a string resource formatted with a device summary. Each channel takes its address and
 * subject from AppConfig. The attachment path gathers file URIs, starts the send-multiple activity
 * and then grants each app that resolves the intent access to every URI. The plain path validates
 * the address and opens a chooser with no attachments.
 */
package app.settings;

import app.log.LogDispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.soldaza.R;

import app.util2.DeviceInfo;
import app.util2.FileUriUtils;

import app.user.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import app.config.AppConfig;
import app.config.StoragePaths;
import app.log.FileLogger;

public final class FeedbackEmailHelper {
    /**
     * Exists so the static methods can reach the instance method buildDeviceInfo.
     */
    public static final FeedbackEmailHelper INSTANCE = new FeedbackEmailHelper();

    /**
     * attachLogs picks the route: true goes through sendEmailWithAttachments with the crash and
     * log files, while false goes through sendEmail, which drops the request if the configured
     * address fails validation.
     */
    public static final void sendFeedback(Context context, boolean attachLogs) {
        String content = context.getString(R.string.email_content, INSTANCE.buildDeviceInfo());
        if (attachLogs) {
            String[] receivers = new String[1];
            receivers[0] = AppConfig.getFGFeedBackEmail();
            String subject = AppConfig.getFGFeedBackSubject();
            sendEmailWithAttachments(context, receivers, subject, content);
        } else {
            String receiver = AppConfig.getFGFeedBackEmail();
            sendEmail(context, receiver, AppConfig.getFGFeedBackSubject(), content);
        }
    }

    public static final void sendEmailWithAttachments(Context context, String[] receivers, String subject, String content) {
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("application/octet-stream");
        intent.putExtra("android.intent.extra.EMAIL", receivers);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", content);
        // Each of these two fixed files is attached only if it exists on disk, so with up to three
        // stored logs added below the list holds between zero and five URIs.
        File cacheFile = new File(StoragePaths.getCrashDir().getPath(), "crash.log");
        File nleFile = new File(StoragePaths.getLogDir(), "NLELog.txt");
        ArrayList<Uri> sendLogList = new ArrayList<>();
        if (cacheFile.exists()) {
            LogDispatcher.e("1718test", "cacheFile == " + cacheFile.getAbsolutePath());
            sendLogList.add(FileUriUtils.getUri(cacheFile));
        }
        if (nleFile.exists()) {
            LogDispatcher.e("1718test", "nleFile == " + nleFile.getAbsolutePath());
            sendLogList.add(FileUriUtils.getUri(nleFile));
        }
        // Attach at most three of the stored log files
        Stream<File> logFiles = FileLogger.getInstance().getLogFiles();
        Stream<File> limitedLogFiles;
        // getLogFiles may yield null; then no stored logs are added, but the intent is still sent
        // with whatever the two fixed files gave.
        if (logFiles == null) {
            limitedLogFiles = null;
        } else {
            limitedLogFiles = logFiles.limit(3L);
        }
        if (limitedLogFiles != null) {
            limitedLogFiles.forEach(logFile -> addLogFile(sendLogList, logFile));
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", sendLogList);
        // resolveActivity returns null when no installed app handles the intent, which is the
        // toast case below.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            // Grants go to every app matching the intent, not just the one the user picks; two
            // matching apps and three URIs make six grant calls.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                for (Uri uri : sendLogList) {
                    // read and write access
                    context.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            Toast.makeText(context, R.string.no_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serves as the forEach body for the stored-log stream: logs the path at error level and
     * appends the file's URI.
     */
    public static final void addLogFile(ArrayList<Uri> sendLogList, File logFile) {
        LogDispatcher.e("1718test", "file == " + logFile.getAbsolutePath());
        sendLogList.add(FileUriUtils.getUri(logFile));
    }

    /**
     * Same flow as the attachment branch of sendFeedback, with the other channel's address and
     * subject; logs are always attached here.
     */
    public static final void sendWsFeedback(Context context) {
        String content = context.getString(R.string.email_content, INSTANCE.buildDeviceInfo());
        String[] receivers = new String[1];
        receivers[0] = AppConfig.getWSFeedBackEmail();
        String subject = AppConfig.getWSFeedBackSubject();
        sendEmailWithAttachments(context, receivers, subject, content);
    }

    public static final void sendTemplateReport(Context context, String templateId) {
        // The template id rides inside the device summary, so summary S and id 42 format the body
        // with S-templateId:42.
        String content = context.getString(R.string.email_content, INSTANCE.buildDeviceInfo() + "-templateId:" + templateId);
        String receiver = AppConfig.getFGTemplateReportEmail();
        sendEmail(context, receiver, AppConfig.getFGTemplateReportSubject(), content);
    }

    /**
     * Returns silently on an address ValidationUtils rejects, so the user sees nothing in that
     * case; otherwise the rfc822 type is offered through a chooser with an empty title.
     */
    public static final void sendEmail(Context context, String emailAddress, String subj, String contenet) {
        if (!ValidationUtils.isValid(emailAddress)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{emailAddress});
        intent.putExtra("android.intent.extra.SUBJECT", subj);
        intent.putExtra("android.intent.extra.TEXT", contenet);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Attaches the single file at path without checking that it exists and mails it to the
     * log-report address; an Activity is needed because the send is started for a result with
     * request code 0.
     */
    public static final void sendFile(Activity context, String path) {
        String[] receivers = {AppConfig.getLogReportEmail()};
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("application/octet-stream");
        intent.putExtra("android.intent.extra.EMAIL", receivers);
        intent.putExtra("android.intent.extra.SUBJECT", AppConfig.getLogReportSubject());
        ArrayList<Uri> attachments = new ArrayList<>();
        attachments.add(FileUriUtils.getUri(new File(path)));
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, 0);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                for (Uri uri : attachments) {
                    // read and write access
                    context.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            Toast.makeText(context, R.string.no_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins OS version, brand and model around a fixed version tag; version 13, brand B and model
     * M give android:13-ver:745-B:M.
     */
    public final String buildDeviceInfo() {
        String osVersion = DeviceInfo.getOsVersion();
        String manufacturer = DeviceInfo.getBrand();
        String model = DeviceInfo.getModel();
        return "android:" + osVersion + "-ver:745-" + manufacturer + ":" + model;
    }
}
