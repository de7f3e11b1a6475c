/*
 * Turns a Retrofit response carrying a UserCloudBean into a single ResultListener call. Success
 * hands on only the unwrapped data. HTTP errors, an empty body or a non-success envelope become
 * onFailure with the best code and message available, and network errors become onFailure with -3.
 * The listener can be held weakly, in which case results for a collected listener are silently
 * dropped.
 */
package app.user.api;

import com.soldaza.phone.business.user.request.UserCloudBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserCallback<T> implements Callback<UserCloudBean<T>> {
    public final Gson gson;
    public final ResultListener<T> callback;
    /**
     * Set only in weak mode; the strong field is then null.
     */
    public final WeakReference<ResultListener<T>> weakCallback;

    public UserCallback(final ResultListener<T> callback) {
        this(callback, false);
    }

    /**
     * Exactly one of callback and weakCallback is non-null after construction.
     */
    public UserCallback(final ResultListener<T> callback, final boolean weak) {
        this.gson = new Gson();
        if (weak) {
            this.callback = null;
            this.weakCallback = new WeakReference<ResultListener<T>>(callback);
            return;
        }
        this.callback = callback;
        this.weakCallback = null;
    }

    public final ResultListener<T> getCallback() {
        if (this.callback != null) {
            return this.callback;
        }
        // Null when weak mode's listener has been garbage collected; every path then returns
        // without reporting.
        return (this.weakCallback == null) ? null : this.weakCallback.get();
    }

    @Override
    public void onFailure(final Call<UserCloudBean<T>> call, final Throwable t) {
        final ResultListener<T> callback = this.getCallback();
        if (callback == null) {
            return;
        }
        // -3 marks a transport failure that never produced an HTTP response.
        callback.onFailure(-3, t.getMessage());
    }

    @Override
    public void onResponse(final Call<UserCloudBean<T>> call, final Response<UserCloudBean<T>> response) {
        try {
            final ResultListener<T> callback = this.getCallback();
            if (callback == null) {
                return;
            }
            // For a non-2xx reply, the error body is tried as a UserCloudBean first, so the
            // server's own code and message win over the HTTP status.
            if (!response.isSuccessful()) {
                final ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    UserCloudBean userCloudBean = null;
                    try {
                        // Reading string() consumes the error body. A parse failure leaves the
                        // bean null, and control falls through to the HTTP code.
                        userCloudBean = this.gson.fromJson(errorBody.string(), UserCloudBean.class);
                    }
                    catch (Exception parseEx) {
                        parseEx.printStackTrace();
                    }
                    if (userCloudBean != null) {
                        callback.onFailure(userCloudBean.getCode(), userCloudBean.getMessage());
                        return;
                    }
                }
                callback.onFailure(response.code(), response.message());
                return;
            }
            else {
                final UserCloudBean<T> userCloudBean2 = response.body();
                // A 2xx reply with no decoded body is reported with the HTTP code and message.
                if (userCloudBean2 == null) {
                    callback.onFailure(response.code(), response.message());
                    return;
                }
                // Success means the envelope says so, not just the HTTP status; otherwise its code
                // and message are reported.
                if (userCloudBean2.isSuccess()) {
                    callback.onResponse(userCloudBean2.getData());
                    return;
                }
                callback.onFailure(userCloudBean2.getCode(), userCloudBean2.getMessage());
            }
        }
        catch (Exception ex) {
            // Exceptions thrown by the listener are only printed; the listener has already been
            // called once in that case.
            ex.printStackTrace();
        }
    }
}
