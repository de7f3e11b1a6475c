/*
 * Runs one cloud operation as a job chosen by a type code (101 list, 102 upload, 103 style) and
 * reports it to an AlvaRaCallback. The Companion factories build a job with that code and
 * positional params, then start it. doInBackground reads the params back by index and calls a
 * network method that records the outcome with setResult. dispatchResult later reads those result
 * slots and calls the matching callback method. Each network method makes a blocking Retrofit call
 * and then checks, in order, for a missing response, an HTTP error, a null body, a false cloud
 * flag and empty data.
 */
package app.editing.alvara;

import app.core.job.BaseJob;

import app.log.LogDispatcher;

import android.text.TextUtils;
import android.util.Log;

import com.soldaza.phone.business.api.gxcloud.GXAlvaRaApiCallFactory;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaAlgoResponseBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;
import com.soldaza.phone.business.api.gxcloud.bean.StyleResultUrls;
import com.cydalin.mid.utils.CollectionUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class AlvaRaCloudJob extends BaseJob<AlvaRaCloudJob.AlvaRaCallback> {

    private static final String TAG = "AlvaRaCloudJob";

    @Override
    public void doInBackground() {
        // Params are cast by position, so their order must match the Companion factory that built
        // the job. Retrofit's execute blocks, so this must not run on the main thread.
        switch (getType()) {
            case 101: // query list
                queryAlvaRaListByEngine((String) getParam(0));
                break;
            case 103: // query style result
                queryEngineAlgoResult((String) getParam(0), (GXAlvaRaListDetailBean) getParam(1));
                break;
            case 102: // upload
                String uploadLocPath = (String) getParam(0);
                File file = new File(uploadLocPath);
                // A missing local file fails before any network call and stores no slots, so
                // dispatchResult reports a null url and a null errCode.
                if (!file.exists()) {
                    LogDispatcher.error(TAG, "doInBackground(), upload file is not exists");
                    setResult(false);
                    return;
                }
                uploadPicture(uploadLocPath);
                break;
            default:
                break;
        }
    }

    @Override
    public void dispatchResult(AlvaRaCallback listener) {
        super.dispatchResult(listener);
        switch (getType()) {
            case 101:
                // Every branch checks for a null listener, so a job started without a callback
                // still runs and logs.
                if (listener != null) {
                    listener.onListResult(isSuccess(), getResultOrDefault(0, null));
                }
                break;
            case 103:
                // On failure the url is null, and errCode is whatever the style query put in slot
                // 1: an HTTP code, the cloud's own code, or null when there was no response.
                if (!isSuccess()) {
                    if (listener != null) {
                        listener.onStyleResult(false, null, getResultOrDefault(1, null));
                    }
                    break;
                }
                // Reaching here means success, and queryEngineAlgoResult sets success only with
                // non-null data in slot 0, so this cast has an object to work on.
                GXAlvaRaAlgoResponseBean responseBean = (GXAlvaRaAlgoResponseBean) getResult(0);
                ArrayList<StyleResultUrls> styleResultUrlsList = responseBean.getStyleResultUrls();
                // A successful call with no style URLs is still reported as a failure, and the log
                // is written even when there is no listener.
                if (CollectionUtils.isEmpty(styleResultUrlsList)) {
                    LogDispatcher.error(TAG, "dispatchResult(), styleResultUrls is empty");
                    if (listener != null) {
                        listener.onStyleResult(false, null, getResultOrDefault(1, null));
                    }
                } else if (listener != null) {
                    // Only the first entry's style URL is reported, and getResponseUrls must not
                    // be null.
                    String styleUrl = styleResultUrlsList.get(0).getResponseUrls().getStyleUrl();
                    listener.onStyleResult(isSuccess(), styleUrl, getResultOrDefault(1, null));
                }
                break;
            case 102:
                // Slot 0 is passed as the uploaded url and slot 1 as the error code.
                if (listener != null) {
                    listener.onUploadResult(isSuccess(), getResultOrDefault(0, null), getResultOrDefault(1, null));
                }
                break;
        }
    }

    /**
     * On success it stores the returned string in slot 0, which dispatchResult passes on as the
     * url.
     */
    public final void uploadPicture(String path) {
        Response<GXBaseCloudRes<String>> response = null;
        try {
            GXAlvaRaApiCallFactory factory = GXAlvaRaApiCallFactory.Companion.getINSTANCE();
            Call<GXBaseCloudRes<String>> call = factory.uploadAlvaRaFile(path);
            response = call.execute();
        } catch (Exception e) {
            // Catching every Exception turns network and IO errors into the null-response branch
            // below.
            LogDispatcher.error(TAG, "uploadPicture(), execute err: " + e.getMessage() + ", log: " + Log.getStackTraceString(e));
        }
        if (response == null) {
            LogDispatcher.error(TAG, "uploadPicture(), response is null");
            setResult(false);
            return;
        }
        if (!response.isSuccessful()) {
            LogDispatcher.error(TAG, "uploadPicture(), cloud err code: " + response.code() + " , msg: " + response.message());
            setResult(false, response.code());
            return;
        }
        GXBaseCloudRes<String> body = response.body();
        if (body == null) {
            LogDispatcher.error(TAG, "uploadPicture(), response body is null");
            setResult(false);
            return;
        }
        // isSuc is the cloud envelope's own flag, separate from the HTTP status, so a 200 response
        // with isSuc false still fails.
        if (!body.isSuc()) {
            LogDispatcher.error(TAG, "uploadPicture(), gxCloud err code: " + body.getCode() + ", msg: " + body.getMessage());
            setResult(false);
            return;
        }
        String data = body.getData();
        // TextUtils.isEmpty treats null and "" alike, so both count as failure.
        if (TextUtils.isEmpty(data)) {
            LogDispatcher.error(TAG, "uploadPicture(), data is null");
            setResult(false);
            return;
        }
        setResult(true, data);
    }

    /**
     * Every outcome stores three values: the success flag, the grouped array or null, and the HTTP
     * code, or null when no response arrived.
     */
    public final void queryAlvaRaListByEngine(String engine) {
        Response<GXBaseCloudRes<ArrayList<GXAlvaRaListDetailBean>>> response = null;
        try {
            GXAlvaRaApiCallFactory factory = GXAlvaRaApiCallFactory.Companion.getINSTANCE();
            Call<GXBaseCloudRes<ArrayList<GXAlvaRaListDetailBean>>> call = factory.queryAlvaRaAllList();
            response = call.execute();
        } catch (Exception e) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), execute err: " + e.getMessage() + ", log: " + Log.getStackTraceString(e));
        }
        if (response == null) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), response is null");
            setResult(false, null, null);
            return;
        }
        if (!response.isSuccessful()) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), cloud err code: " + response.code() + " , msg: " + response.message());
            setResult(false, null, response.code());
            return;
        }
        GXBaseCloudRes<ArrayList<GXAlvaRaListDetailBean>> body = response.body();
        if (body == null) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), response body is null");
            setResult(false, null, response.code());
            return;
        }
        if (!body.isSuc()) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), gxCloud err code: " + body.getCode() + ", msg: " + body.getMessage());
            setResult(false, null, response.code());
            return;
        }
        ArrayList<GXAlvaRaListDetailBean> data = body.getData();
        // An empty list is a failure even with HTTP 200, and the callback then gets a null array.
        if (data == null || data.size() == 0) {
            LogDispatcher.error(TAG, "queryAlvaRaListByEngine(), data is null");
            setResult(false, null, response.code());
        } else {
            // Example: code 200 with items [cartoon A, barbie B] gives setResult(true, [[A], null,
            // null, null, [B]], 200).
            ArrayList<GXAlvaRaListDetailBean>[] lists = groupByEngine(data);
            setResult(true, lists, response.code());
        }
    }

    /**
     * Empty implementations let a caller override only the callback it needs.
     */
    public static class AlvaRaCallbackAdapter implements AlvaRaCallback {
        @Override
        public void onStyleResult(boolean success, String url, Integer errCode) {

        }

        @Override
        public void onListResult(boolean success, ArrayList<GXAlvaRaListDetailBean>[] arrayListsByEngine) {

        }

        @Override
        public void onUploadResult(boolean success, String url, Integer errCode) {

        }
    }

    /**
     * Each method matches one type code. The url is null on failure, and errCode can be null when
     * no response arrived.
     */
    public interface AlvaRaCallback {
        void onStyleResult(boolean success, String url, Integer errCode);

        /**
         * On success the array has five slots laid out as in groupByEngine, and any slot with no
         * items is null. On failure the array itself is null.
         */
        void onListResult(boolean success, ArrayList<GXAlvaRaListDetailBean>[] arrayListsByEngine);

        void onUploadResult(boolean success, String url, Integer errCode);
    }

    /**
     * The bean must not be null, and its engine decides both the JSON params and the style name
     * sent to the cloud. Failures after a response store the HTTP code in slot 1, except a false
     * cloud flag, which stores the cloud's own code.
     */
    public final void queryEngineAlgoResult(String imageUrl, GXAlvaRaListDetailBean bean) {
        try {
            JSONObject params = new JSONObject();
            LogDispatcher.debug(TAG, "queryEngineAlgoResult(), imageUrl: " + imageUrl + " \n bean: " + bean);
            String style = bean.getStyle();
            // Engines outside these four send empty params "{}" with the bean's style unchanged. A
            // null engine throws from the string switch, and the outer catch rethrows it.
            switch (bean.getEngine()) {
                case "cartoon":
                    String emotion = bean.getEmotion();
                    // For cartoon and barbie, a null or empty emotion becomes "ori". Example:
                    // engine cartoon, empty emotion and style S send
                    // {"ifFace":false,"emotion":"ori"} with style S.
                    if (TextUtils.isEmpty(emotion)) {
                        emotion = "ori";
                    }
                    params.put("ifFace", false);
                    params.put("emotion", emotion);
                    style = bean.getStyle();
                    break;
                case "barbie":
                    String emotion2 = bean.getEmotion();
                    if (TextUtils.isEmpty(emotion2)) {
                        emotion2 = "ori";
                    }
                    params.put("ifFace", false);
                    params.put("emotion", emotion2);
                    style = bean.getStyle();
                    break;
                // The bean's style value goes into the gender param, and the request style is
                // fixed to "genderTrans". A null emotion leaves no emotion key, because
                // JSONObject.put with a null value removes the key.
                case "gender_change":
                    params.put("gender", bean.getStyle());
                    params.put("emotion", bean.getEmotion());
                    style = "genderTrans";
                    break;
                // The bean's style value is sent as the age param, and the request style is fixed
                // to "ageTrans".
                case "age_change":
                    params.put("ifParse", true);
                    params.put("age", bean.getStyle());
                    style = "ageTrans";
                    break;
            }
            LogDispatcher.debug(TAG, "queryEngineAlgoResult(), params: " + params);
            Response<GXBaseCloudRes<GXAlvaRaAlgoResponseBean>> response = null;
            try {
                GXAlvaRaApiCallFactory factory = GXAlvaRaApiCallFactory.Companion.getINSTANCE();
                // Params travel as a serialized JSON string alongside the image URL and the chosen
                // style.
                Call<GXBaseCloudRes<GXAlvaRaAlgoResponseBean>> call = factory.queryEngineAlgoResult(imageUrl, params.toString(), style);
                response = call.execute();
            } catch (Exception e) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), execute err: " + e.getMessage() + ", log: " + Log.getStackTraceString(e));
            }
            if (response == null) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), response is null");
                setResult(false, null, null);
                return;
            }
            if (!response.isSuccessful()) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), cloud err code: " + response.code() + " , msg: " + response.message());
                setResult(false, null, response.code());
                return;
            }
            GXBaseCloudRes<GXAlvaRaAlgoResponseBean> body = response.body();
            if (body == null) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), response body is null");
                setResult(false, null, response.code());
                return;
            }
            if (!body.isSuc()) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), gxCloud err code: " + body.getCode() + ", msg: " + body.getMessage());
                // Unlike the other failures, this one stores the cloud's own code, not the HTTP
                // code.
                setResult(false, null, body.getCode());
                return;
            }
            GXAlvaRaAlgoResponseBean data = body.getData();
            if (data == null) {
                LogDispatcher.error(TAG, "queryEngineAlgoResult(), data is null");
                setResult(false, null, response.code());
            } else {
                setResult(true, data, response.code());
            }
        } catch (Throwable e) {
            // Anything thrown outside the inner try, such as a JSONException or a null bean,
            // leaves this method unwrapped instead of becoming a failure result.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable (including checked ones) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as it
        // is, and the method never returns.
        throw (T) thrown;
    }

    // Slots: 0 cartoon, 1 age_change, 2 gender_change Male, 3 gender_change Female, 4 barbie
    public final ArrayList<GXAlvaRaListDetailBean>[] groupByEngine(ArrayList<GXAlvaRaListDetailBean> source) {
        // Slot lists are created only when a first item arrives, so unused slots stay null, and
        // items keep their source order. Example: [cartoon A, gender_change Female B, cartoon C]
        // gives slot 0 [A, C], slot 3 [B] and null elsewhere.
        ArrayList<GXAlvaRaListDetailBean>[] arrayLists = new ArrayList[5];
        int index;
        for (GXAlvaRaListDetailBean bean : source) {
            // Engines not named here are dropped. A null engine throws from the string switch.
            switch (bean.getEngine()) {
                case "age_change":
                    index = 1;
                    ArrayList<GXAlvaRaListDetailBean> temp1 = arrayLists[index];
                    if (temp1 == null) {
                        temp1 = new ArrayList<>();
                        arrayLists[index] = temp1;
                    }
                    temp1.add(bean);
                    break;
                case "barbie":
                    index = 4;
                    ArrayList<GXAlvaRaListDetailBean> temp2 = arrayLists[index];
                    if (temp2 == null) {
                        temp2 = new ArrayList<>();
                        arrayLists[index] = temp2;
                    }
                    temp2.add(bean);
                    break;
                case "cartoon":
                    index = 0;
                    ArrayList<GXAlvaRaListDetailBean> temp3 = arrayLists[index];
                    if (temp3 == null) {
                        temp3 = new ArrayList<>();
                        arrayLists[index] = temp3;
                    }
                    temp3.add(bean);
                    break;
                case "gender_change":
                    // Intrinsics.areEqual is a null-safe equals. A gender_change item whose style
                    // is neither "Male" nor "Female" is dropped.
                    if (Intrinsics.areEqual(bean.getStyle(), "Male")) {
                        index = 2;
                        ArrayList<GXAlvaRaListDetailBean> temp4 = arrayLists[index];
                        if (temp4 == null) {
                            temp4 = new ArrayList<>();
                            arrayLists[index] = temp4;
                        }
                        temp4.add(bean);
                    } else if (Intrinsics.areEqual(bean.getStyle(), "Female")) {
                        index = 3;
                        ArrayList<GXAlvaRaListDetailBean> temp5 = arrayLists[index];
                        if (temp5 == null) {
                            temp5 = new ArrayList<>();
                            arrayLists[index] = temp5;
                        }
                        temp5.add(bean);
                    }
                    break;
            }
        }
        return arrayLists;
    }

    /**
     * Each factory builds a job with its type code and args in the order doInBackground reads
     * them, starts it, and returns without waiting.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored, and both constructors build the same empty object.
         */
        public Companion(DefaultConstructorMarker it) {
            this();
        }

        public Companion() {

        }

        public final void queryStyleResult(String imageUrl, GXAlvaRaListDetailBean bean, AlvaRaCallback callback) {
            // imageUrl and bean become params 0 and 1, as case 103 of doInBackground expects.
            new AlvaRaCloudJob(callback, 103, imageUrl, bean).start();
        }

        public final void queryAlvaRaList(String engine, AlvaRaCallback callback) {
            new AlvaRaCloudJob(callback, 101, engine).start();
        }

        public final void uploadPicture(String path, AlvaRaCallback callback) {
            new AlvaRaCloudJob(callback, 102, path).start();
        }
    }

    /**
     * A single shared instance, used by AlvaRaCloudGateway to start jobs.
     */
    public static final Companion Companion = new Companion(null);

    public AlvaRaCloudJob(AlvaRaCallback alvaRaCallback, int type, Object... params) {
        // Arrays.copyOf gives the job its own params array, so later writes to an array the caller
        // passed in do not reach the job.
        super(alvaRaCallback, false, type, Arrays.copyOf(params, params.length));
    }
}
