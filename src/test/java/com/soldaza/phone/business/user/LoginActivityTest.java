/*
 * Drives sign-in from a push message through to sign-out, with the push rule and a UserApiServer
 * that is started fresh before each test. The user server's base URL reaches the user requests
 * through a system property. A push carrying messageKey "20013" must make the home start
 * LoginActivity with scene 3. On that page a wrong password fails, the right one succeeds, and a
 * second page instance logs out. await() pumps the main looper until the server's answers have
 * been handled. After each test the stored user is cleared, the property is removed and the server
 * is stopped, so later tests start logged out.
 */
package com.soldaza.phone.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldaza.phone.business.user.request.BaseUserRequest;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.user.UserStateManager;
import pushserver.MessageServerRule;
import userapiserver.UserApiServer;

/**
 * A "log in" push message brings the home back, which opens LoginActivity; the password login
 * against the user server stores the account in UserStateManager, and the page's log-out clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    /**
     * A new instance per test, so accounts added by one test do not leak into another.
     */
    private UserApiServer userServer;

    @Before
    public void startServers() throws Exception {
        userServer = new UserApiServer().start();
        // Set before any activity is built, so every user request goes to this server.
        System.setProperty(BaseUserRequest.KEY_BASE_URL, userServer.getBaseUrl());
    }

    @After
    public void stopServers() {
        // UserStateManager is a singleton, so without this a logged-in user would carry into later
        // tests.
        UserStateManager.getInstance().clearUserData();
        System.clearProperty(BaseUserRequest.KEY_BASE_URL);
        userServer.stop();
    }

    /**
     * Tries up to 250 rounds, idling the main looper and sleeping 20 ms in each, so it waits about
     * 5 s at most. Results posted to the main looper only run when it is idled. If the condition
     * never holds, the assert fails with a message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer from the user server", done.getAsBoolean());
    }

    @Test
    public void pushOpensLoginWhichSignsInAndOut() throws Exception {
        UserApiServer.Account ann = userServer.addAccount("ann@example.com", "secret12");
        Application app = RuntimeEnvironment.getApplication();
        // Started with the launcher intent, as a tap on the app icon would start it.
        ActivityController<HomePageActivityNewSinceV570> home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowLooper.idleMainLooper();
        // The condition itself consumes each activity the first start opened. Once they are
        // drained, the next getNextStartedActivity() returns only what the push opened.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // what the start itself opened
        }

        Intent push = new Intent(app, HomePageActivityNewSinceV570.class);
        push.putExtra("messageKey", "20013");
        // Delivers the push to the already running home, as a second intent would arrive.
        home.newIntent(push);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing scene extra fail the check.
        assertEquals(3, started.getIntExtra(LoginActivity.EXTRA_SCENE, 0));

        // Built from the intent the home started, so the page sees scene 3.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // While logged out, the page hides the log-out button.
        assertEquals(View.GONE, login.logoutButton.getVisibility());
        login.emailInput.setText("ann@example.com");
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        // Waits for the server's answer, which the page shows as a message. A wrong password must
        // leave the user logged out.
        await(() -> login.messageView.getText().length() > 0);
        assertEquals("wrong e-mail or password", login.messageView.getText().toString());
        assertFalse(UserStateManager.getInstance().isLoggedIn());

        login.passwordInput.setText("secret12");
        login.loginButton.performClick();
        // A successful login finishes the page with RESULT_OK, so waiting for isFinishing() waits
        // for the login itself.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserStateManager user = UserStateManager.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals("ann@example.com", user.getUserEmail());
        assertTrue(user.getUserId() > 0);

        // A second page on the same intent, now opened while logged in, must show the log-out
        // button.
        LoginActivity account = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, account.logoutButton.getVisibility());
        account.logoutButton.performClick();
        await(() -> !user.isLoggedIn());
        assertEquals("", user.getUserEmail());
        assertEquals(0, user.getUserId());
        // The server's account record must have lost its access token through the page's log-out.
        assertEquals("the server dropped the session", null, ann.accessToken);
    }
}
