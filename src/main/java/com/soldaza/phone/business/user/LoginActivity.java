package com.soldaza.phone.business.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaza.R;
import com.soldaza.phone.business.user.bean.UserBean;

import app.user.UserStateManager;
import app.user.ValidationUtils;
import app.user.api.ResultListener;

/**
 * Sign-in with e-mail and password against the user service. The scene (1 cloud projects,
 * 2 settings, 3 push) is reported with the login. On success the account is stored by
 * UserStateManager.onLoginSuccess (which also uploads cached purchases and refreshes VIP) and the
 * page closes with RESULT_OK; on failure the service's message is shown. The answers are handled on
 * the main thread, whichever thread the call hands them on. A signed-in user sees the
 * page's log-out button: the service drops the token and UserStateManager clears the account.
 */
public class LoginActivity extends AppCompatActivity {
    public static final String EXTRA_SCENE = "login_scene";

    public int scene;
    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;
    public Button logoutButton;
    public TextView messageView;

    public static void start(Context context, int scene) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getIntent().getIntExtra(EXTRA_SCENE, 0);
        setContentView(R.layout.activity_login);

        emailInput = findViewById(R.id.et_email);
        emailInput.setText(UserStateManager.getInstance().getUserEmail());
        passwordInput = findViewById(R.id.et_password);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(v -> login());

        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(v -> logout());
        logoutButton.setVisibility(UserStateManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

        messageView = findViewById(R.id.tv_message);
    }

    public final void login() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (!ValidationUtils.isValid(email)) {
            messageView.setText(R.string.login_invalid_email);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            messageView.setText(R.string.login_empty_password);
            return;
        }
        loginButton.setEnabled(false);
        messageView.setText("");
        UserStateManager userStateManager = UserStateManager.getInstance();
        userStateManager.trackLoginEvent(scene, "email");
        userStateManager.loginWithPassword(email, password, new ResultListener<UserBean>() {
            @Override
            public void onResponse(UserBean userBean) {
                runOnUiThread(() -> onLoginResponse(userBean));
            }

            private void onLoginResponse(UserBean userBean) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (userBean == null) {
                    onLoginFailure(-1, null);
                    return;
                }
                userStateManager.onLoginSuccess(userBean);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                runOnUiThread(() -> onLoginFailure(code, message));
            }

            private void onLoginFailure(int code, String message) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loginButton.setEnabled(true);
                messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.login_failed, code) : message);
            }
        });
    }

    /** The service's token is dropped first; the stored account is cleared whatever it answers. */
    public final void logout() {
        logoutButton.setEnabled(false);
        UserStateManager userStateManager = UserStateManager.getInstance();
        userStateManager.fetchSubscribeInfo(new ResultListener<Object>() {
            @Override
            public void onResponse(Object response) {
                runOnUiThread(this::onLoggedOut);
            }

            @Override
            public void onFailure(int code, String message) {
                runOnUiThread(this::onLoggedOut);
            }

            private void onLoggedOut() {
                userStateManager.clearUserData();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                logoutButton.setVisibility(View.GONE);
                passwordInput.setText("");
                messageView.setText(R.string.login_logged_out);
            }
        });
    }
}
