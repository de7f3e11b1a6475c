/*
 * Builds the request for a cloud image-segmentation call. initAlgoParams stores an empty
 * "image-segmenter" object in the inherited algoParams map. createCall reads that object's
 * "segmentParams" value back, wraps it in a JSON body and sends it through a Retrofit SegmentApi
 * bound to the host from CloudSegmentConfig. The inherited timeStamp, cp, version, platform and
 * sign go out with the constructor's route and an ifWise flag taken from the model id.
 */
package app.cloud.segment;

import android.content.Context;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgo;

import eh.AlgoConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CloudSegmentAlgo extends CloudAlgo {

    public int route = 0;

    public CloudSegmentAlgo(Context context, int route) {
        super(context);
        this.route = route;
    }

    @Override
    public String getAlgoName() {
        return "CloudSegmentAlgo";
    }

    @Override
    public void initAlgoParams() {
        // Registers an empty parameter object under the key that createCall() reads back.
        algoParams.put("image-segmenter", new JSONObject());
    }

    @Override
    public Call<CloudAlgoResponse<CloudAlgoResult>> createCall() {
        JSONObject algoObj = algoParams.get("image-segmenter");
        // The caller must put "segmentParams" on the stored object before createCall. opt returns
        // null for an absent key, and the toString call below then throws.
        Object segmentParams = algoObj.opt("segmentParams");

        segmentParams.toString();

        JSONObject param = new JSONObject();
        try {
            param.put("segmentParams", segmentParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ModelId = AlgoConfig.getInstance().getModelId();
        // This is true whenever the configured model id contains "wise" anywhere, for example
        // "x-wise-2"; it is sent as the ifWise query parameter.
        Boolean ifWise = ModelId.contains("wise");

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), param.toString());

        // getHost throws IllegalArgumentException unless setHost was given a non-empty host first.
        SegmentApi api = com.cydelor.common.network.RetrofitFactory.getRetrofit(CloudSegmentConfig.getInstance().getHost())
                .create(SegmentApi.class);
        return api.segment(
                String.valueOf(timeStamp),
                cp,
                String.valueOf(version),
                platform,
                body,
                sign,
                ifWise,
                route
        );
    }

}
