/*
 * Builds a face cartoon cloud request. initAlgoParams registers an empty JSON object under the
 * "face-cartoon_pic" key, and createCall expects a styleParams value to have been put into it.
 * createCall reads that value, sends its string form as the JSON body, and builds a Retrofit call
 * against the host from FaceCartoonConfig. The timestamp, version, platform and sign values come
 * from CloudAlgo, since this class declares none of them.
 */
package cloud.valberex;

import android.content.Context;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgo;
import com.cydelor.common.network.RetrofitFactory;

import eh.AlgoConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FaceCartoonPicAlgo extends CloudAlgo {
    public FaceCartoonPicAlgo(Context context) {
        super(context);
    }

    @Override
    public String getAlgoName() {
        return "CloudFaceCartoonPicAlgo";
    }

    @Override
    public void initAlgoParams() {
        // createCall looks up this exact key string, so both places must spell it the same way.
        algoParams.put("face-cartoon_pic", new JSONObject());
    }

    @Override
    public Call<CloudAlgo.CloudAlgoResponse<CloudAlgoResult>> createCall() {
        Object styleParams = algoParams.get("face-cartoon_pic").opt("styleParams");
        // fails when styleParams is missing
        styleParams.toString();

        JSONObject inputParamObj = new JSONObject();
        try {
            inputParamObj.put("styleParams", styleParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FaceCartoonApi service = RetrofitFactory.getRetrofit(FaceCartoonConfig.getInstance().getHost())
                .create(FaceCartoonApi.class);

        // result is not used
        AlgoConfig.getInstance().getHost().contains("wise");
        // The body is the styleParams value on its own, not the inputParamObj wrapper built above,
        // and MediaType.parse gives it the application/json media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), styleParams.toString());
        // timeStamp and version are converted with String.valueOf, and the call is returned
        // without being executed.
        Call<CloudAlgoResponse<CloudAlgoResult>> call = service.fetchCartoon(String.valueOf(timeStamp), cp, String.valueOf(version), platform, requestBody, sign);
        return call;
    }

}
