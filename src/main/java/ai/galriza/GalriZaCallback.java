/*
 * Result and failure callbacks for each of the four GalriZaApi calls; a result method gets the
 * Retrofit Response, which can still carry an unsuccessful HTTP status, and a failure method gets
 * the thrown error.
 */
package ai.galriza;

import com.cydelor.ai.galriza.CancelResponse;
import com.cydelor.ai.galriza.GalriZaResponse;
import com.cydelor.ai.galriza.GalriZaResult;
import com.cydelor.ai.galriza.UploadImageResponse;

import retrofit2.Response;

public interface GalriZaCallback {
    void onUploadSuccess(Response<UploadImageResponse> response);

    void onUploadFailure(Throwable t);

    void onSubmitResult(Response<GalriZaResponse> response);

    void onSubmitFailure(Throwable t);

    void onQueryResult(Response<GalriZaResult> response);

    void onQueryFailure(Throwable t);

    void onCancelResult(Response<CancelResponse> response);

    void onCancelFailure(Throwable t);
}
