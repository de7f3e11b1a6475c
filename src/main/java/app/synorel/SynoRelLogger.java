package app.synorel;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.log.LogDispatcher;

import com.soldaza.R;

import app.ui.base2.AppContext;

import oo.e_2;
import oo.k_2;
import oo.p_2;

public class SynoRelLogger {
    //浮层
    public static RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    public static TrackLogAdapter adapter;
    public static int logCount;

    public static void log(String msg) {
        LogDispatcher.debug("SynoRelLogger", msg);
        if (adapter != null && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            adapter.y(++logCount + " " + msg);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public static void toggleFloat() {
        if (e_2.c() == null) {
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_track_test_float, null);
            recyclerView = view.findViewById(R.id.rvTrackTestFloat);
            adapter = new TrackLogAdapter();
            recyclerView.setAdapter(adapter);
            e_2.e(AppContext.getContext())
                    .e(view)
                    .g(0, 0.6f)
                    .c(1, 0.4f)
                    .h(0)
                    .i(1, 0.1f)
                    .b(true)
                    .f(new p_2() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void b() {

                        }

                        @Override
                        public void c() {

                        }

                        @Override
                        public void d() {

                        }

                        @Override
                        public void e(int i, int i2) {

                        }

                        @Override
                        public void f() {

                        }
                    })
                    .d(new k_2() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail() {

                        }
                    })
                    .a();
            e_2.c().c();
        } else {
            if (e_2.c().b()) {
                e_2.c().a();
            } else {
                e_2.c().c();
            }
        }
    }
}
