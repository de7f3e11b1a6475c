/*
 * Debug logger that always forwards messages to LogDispatcher. Once the floating overlay exists,
 * it also appends numbered lines to the overlay's list on the main thread. The first toggleFloat
 * call inflates the overlay and builds a FloatWindow that is 60% of screen width and 40% of screen
 * height, placed at x 0 and 10% down the screen, then shows it. Later calls switch it between
 * hidden and shown. The static recyclerView, adapter and logCount are shared by both methods.
 */
package app.synorel;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.log.LogDispatcher;

import com.soldaza.R;

import app.ui.base2.AppContext;

import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.ViewStateListener;

public class SynoRelLogger {
    //浮层
    public static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    public static TrackLogAdapter adapter;
    /**
     * Counts only messages that reach the overlay, so the first line shown reads "1 msg".
     */
    public static int logCount;

    public static void log(String msg) {
        LogDispatcher.debug("SynoRelLogger", msg);
        // Off the main thread, or before the overlay exists, the message goes only to
        // LogDispatcher. adapter is non-null only after toggleFloat has already assigned
        // recyclerView.
        if (adapter != null && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            adapter.addData(++logCount + " " + msg);
            // Scrolls to the newest line after each append.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public static void toggleFloat() {
        // A null FloatWindow.get() means no window has been built yet.
        if (FloatWindow.get() == null) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_track_test_float, null);
            recyclerView = view.findViewById(R.id.rvTrackTestFloat);
            adapter = new TrackLogAdapter();
            recyclerView.setAdapter(adapter);
            FloatWindow.with(AppContext.getContext())
                    .setView(view)
                    .setWidth(Screen.width, 0.6f)
                    .setHeight(Screen.height, 0.4f)
                    .setX(0)
                    .setY(Screen.height, 0.1f)
                    .setDesktopShow(true)
                    .setViewStateListener(new ViewStateListener() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onHide() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onMoveAnimStart() {

                        }

                        @Override
                        public void onPositionUpdate(int x, int y) {

                        }

                        @Override
                        public void onMoveAnimEnd() {

                        }
                    })
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {

                        }
                    })
                    .build();
            FloatWindow.get().show();
        } else {
            // When the window already exists, calls alternate between hide and show.
            if (FloatWindow.get().isShowing()) {
                FloatWindow.get().hide();
            } else {
                FloatWindow.get().show();
            }
        }
    }
}
