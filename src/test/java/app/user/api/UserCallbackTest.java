/*
 * Calls UserService directly against a local UserApiServer that holds one account, and collects
 * each UserCallback outcome in a small Result listener. setUp sets the base URL property and
 * builds the service through an anonymous BaseUserRequest whose Retrofit builder also gets a fixed
 * base URL after the parent's setup. Each test enqueues a call, then Result.await runs the main
 * looper until onResponse or onFailure has fired. The tests check the mapped UserBean on success,
 * and otherwise the code and message taken from the service's reply.
 */
package app.user.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.soldaza.phone.business.user.bean.UserBean;
import com.soldaza.phone.business.user.request.BaseUserRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;
import userapiserver.UserApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The password login rests on UserService's token call and UserCallback's mapping: the
 * account's data on success, the service's own code and message when it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserCallbackTest {
    private UserApiServer server;
    private UserService service;

    @Before
    public void setUp() throws Exception {
        server = new UserApiServer().start();
        // The account the successful password login must match.
        server.addAccount("ann@example.com", "secret12");
        System.setProperty(BaseUserRequest.KEY_BASE_URL, server.getBaseUrl());
        service = new BaseUserRequest<UserService>(UserService.class) {
            @Override
            public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
                super.onInitializeRetrofitBuilder(builder);
                builder.baseUrl("https://api.example");
            }
        }.getService();
    }

    @After
    public void tearDown() {
        System.clearProperty(BaseUserRequest.KEY_BASE_URL);
        server.stop();
    }

    /**
     * Records the outcome of one call: data on success, or code and message on failure. done is
     * set by either callback and ends await's polling.
     */
    private static class Result<T> implements ResultListener<T> {
        T data;
        Integer code;
        String message;
        boolean done;

        @Override
        public void onResponse(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        /**
         * Up to 250 rounds of idling the main looper and then sleeping 20 ms (about 5 s), fails
         * with "no answer" if neither callback came, and returns this so a call such as
         * ok.await().data can follow.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 250 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    /**
     * The body of a password grant: grant_type "password" with the e-mail as the username.
     */
    private static JsonObject passwordLogin(String email, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("grant_type", "password");
        params.addProperty("username", email);
        params.addProperty("password", password);
        return params;
    }

    @Test
    public void passwordLoginGivesTheAccountOrTheServiceError() throws Exception {
        Result<UserBean> ok = new Result<>();
        service.getClientToken(passwordLogin("ann@example.com", "secret12")).enqueue(new UserCallback<>(ok));
        UserBean user = ok.await().data;
        assertNotNull(user);
        assertEquals("ann@example.com", user.getEmail());
        assertTrue(user.getUid() > 0);
        assertNotNull(user.getAuto_login_token());

        Result<UserBean> refused = new Result<>();
        // Same account with a wrong password; the callback must take the failure path and pass on
        // the service's own code and message.
        service.getClientToken(passwordLogin("ann@example.com", "wrong")).enqueue(new UserCallback<>(refused));
        refused.await();
        assertEquals(Integer.valueOf(1004), refused.code);
        assertEquals("wrong e-mail or password", refused.message);
    }

    @Test
    public void anHttpErrorReportsTheCodeInItsBody() throws Exception {
        // No access token: the account endpoint answers 401 with the service's envelope.
        Result<UserBean> anonymous = new Result<>();
        // Sent without signing in first, so no access token goes with the request.
        service.getAccount().enqueue(new UserCallback<>(anonymous));
        anonymous.await();
        assertEquals(Integer.valueOf(401), anonymous.code);
        assertEquals("not logged in", anonymous.message);
    }
}
