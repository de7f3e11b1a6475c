/*
 * Signs an account in through LoginActivity against a local UserApiServer and checks that plan
 * items which have all expired leave the user unpaid. startServer points the user requests' base
 * URL property at the server, and stopServer resets the user data, the VIP flag and the stored
 * expiry so the next test starts from nothing. The test seeds thirteen expired items, taps login,
 * waits for the activity to finish, then polls until the stored expiry matches the last item
 * before it checks the VIP, pro and limited-free states.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.soldaza.phone.business.user.LoginActivity;
import com.soldaza.phone.business.user.request.BaseUserRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.billing4.VipManager;
import userapiserver.UserApiServer;
import utils.PreferenceUtils;

/**
 * After a sign-in the account's plan items are read from the user server page by
 * page (12 a page) and only an item whose expiry lies ahead makes the user VIP: an account whose
 * plans have all run out stays unpaid, with the last item's expiry stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPlanRulesTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the long literal keeps every product
     * computed from it in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private UserApiServer userServer;

    @Before
    public void startServer() throws Exception {
        userServer = new UserApiServer().start();
        // Set before any login request is built, so the sign-in and the plan reads go to this
        // server.
        System.setProperty(BaseUserRequest.KEY_BASE_URL, userServer.getBaseUrl());
    }

    @After
    public void stopServer() {
        // The user data, the VIP flag and the stored expiry are reset here, so a later test does
        // not start signed in or paid.
        UserStateManager.getInstance().clearUserData();
        VipManager.getInstance().setVip(false);
        PreferenceUtils.putLong("user_id_vip_expire_time", 0L);
        System.clearProperty(BaseUserRequest.KEY_BASE_URL);
        userServer.stop();
    }

    /**
     * Polls up to 300 times, idling the main looper and then sleeping 20 ms (about 6 s in all),
     * stops as soon as done holds, and fails with the message what if it never does.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void plansThatHaveAllRunOutLeaveTheUserUnpaid() throws Exception {
        UserApiServer.Account bob = userServer.addAccount("bob@example.com", "secret12");
        long now = System.currentTimeMillis();
        long lastExpiry = 0;
        // Thirteen items, one more than a page of 12, so the last item falls on a second page.
        // Item i expires 13 − i days ago: i = 0 is 13 days back and i = 12 is 1 day back, so every
        // item has run out and the last one expires latest.
        for (int i = 0; i < 13; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("auth_item_id", "2781");
            item.addProperty("name", "pro_monthly");
            item.addProperty("status", 1);
            lastExpiry = now - (13 - i) * DAY;
            item.addProperty("expire_time", lastExpiry);
            bob.planItems.add(item);
        }
        // A final copy of lastExpiry, which the lambda below needs because the loop reassigns
        // lastExpiry.
        long expiryOfTheLastItem = lastExpiry;
        assertFalse(VipManager.getInstance().isVip());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_SCENE, 3);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.emailInput.setText("bob@example.com");
        login.passwordInput.setText("secret12");
        login.loginButton.performClick();
        // A finishing LoginActivity is taken as the sign-in having completed.
        await("signed in", login::isFinishing);

        // the second page holds the last item: its expiry is what the scan stores
        await("the plans read", () -> PreferenceUtils.getLong("user_id_vip_expire_time", 0L) == expiryOfTheLastItem);
        // Checked only after the stored expiry matches, so the plan scan has already run.
        assertFalse(VipManager.getInstance().isVip());
        assertFalse(ResourceStateManager2.getInstance().isPro());
        assertEquals(0, ResourceStateManager2.getInstance().getLimitedFreeStatus());
    }
}
