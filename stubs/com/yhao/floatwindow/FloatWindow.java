// Stand-in for FloatWindow (com.yhao.floatwindow, served only by jitpack): one floating view shown in an application overlay window.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class FloatWindow {

    private static IFloatWindow window;

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    /** The window built last, or null. */
    public static IFloatWindow get() {
        return window;
    }

    public static final class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private ViewStateListener viewStateListener;
        private PermissionListener permissionListener;

        B(Context context) {
            this.context = context;
        }

        private int side(int screenType, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((screenType == Screen.width ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            width = side(screenType, ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            height = side(screenType, ratio);
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int screenType, float ratio) {
            y = side(screenType, ratio);
            return this;
        }

        /** The overlay shows over other apps too; nothing else depends on it here. */
        public B setDesktopShow(boolean show) {
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            viewStateListener = listener;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            permissionListener = listener;
            return this;
        }

        public void build() {
            // This replaces any earlier window without removing that window's view.
            window = new OverlayWindow(this);
        }
    }

    /**
     * The view cannot be dragged here, so only onShow and onHide ever reach the ViewStateListener.
     */
    private static final class OverlayWindow implements IFloatWindow {
        private final B b;
        private boolean added;
        private boolean showing;

        OverlayWindow(B b) {
            this.b = b;
        }

        @Override
        public void show() {
            if (!added) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(b.width, b.height,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.START | Gravity.TOP;
                params.x = b.x;
                params.y = b.y;
                // No permission is asked for: addView either succeeds or throws, and the
                // permission listener hears which, whereas FloatWindow first asks the user for the
                // overlay permission.
                try {
                    ((WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE)).addView(b.view, params);
                    added = true;
                    if (b.permissionListener != null) b.permissionListener.onSuccess();
                } catch (RuntimeException e) {
                    if (b.permissionListener != null) b.permissionListener.onFail();
                    return;
                }
            }
            b.view.setVisibility(View.VISIBLE);
            showing = true;
            if (b.viewStateListener != null) b.viewStateListener.onShow();
        }

        @Override
        public void hide() {
            b.view.setVisibility(View.GONE);
            showing = false;
            if (b.viewStateListener != null) b.viewStateListener.onHide();
        }

        @Override
        public boolean isShowing() {
            return showing;
        }
    }
}
