/*
 * Base dialog fragment whose show methods skip calls that would commit after state is saved, or
 * that would re-add this instance when it is already present under its tag. Its dismiss tolerates
 * a missing manager and saved state. Before each add it sets private DialogFragment flags by
 * reflection, and after a dismissal it runs a listener once and then drops it. Resume, view
 * creation, hidden and visibility changes are also reported to the Sensors analytics helper.
 */
package app.ui.base2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.LogDispatcher;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

public class SubscribeDialog extends DialogFragment {
    public DismissListener dismissListener;

    @SuppressWarnings("unchecked")
    public final <V extends View> V findViewOrThrow(@IdRes int id) {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has not created its view yet.");
        }
        return view.findViewById(id);
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() == null) {
            return;
        }
        // Allowing state loss lets a dismiss after onSaveInstanceState go through instead of
        // throwing.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.dismiss();
        // The listener is dropped after one dismissal, so it has to be set again before the next
        // show.
        dismissListener = null;
    }

    public final void resetDismissedState() {
        try {
            // These are private DialogFragment fields; a failed lookup is logged and the show goes
            // on with the flags as they were.
            final Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            // Sets the same flags that DialogFragment's own show methods set, since the overrides
            // here add the fragment without calling them.
            mDismissed.setBoolean(this, false);
            final Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.setBoolean(this, true);
        } catch (Exception e) {
            LogDispatcher.error("BaseDialogFragment", Log.getStackTraceString(e));
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show(final FragmentManager manager, String tag) {
        // Committing after state is saved would throw, so the call is dropped silently instead.
        if (manager == null || manager.isStateSaved())
            return;
        // isAdded() is per instance, so this only stops re-showing this same dialog; a different
        // instance with the same tag still goes through.
        if (isAdded() && !TextUtils.isEmpty(tag) && manager.findFragmentByTag(tag) != null)
            return;
        show(manager.beginTransaction(), tag);
        try {
            // Runs the commit at once so the dialog is added before show returns; any failure is
            // logged, not thrown.
            manager.executePendingTransactions();
        } catch (Exception e) {
            LogDispatcher.error("BaseDialogFragment", "manager.executePendingTransactions err == " + Log.getStackTraceString(e));
        }
    }

    public void showNowWithClassTag(FragmentManager manager) {
        showNow(manager, getClass().getName());
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        if (manager == null || manager.isStateSaved())
            return;
        if (isAdded() && !TextUtils.isEmpty(tag) && manager.findFragmentByTag(tag) != null)
            return;
        resetDismissedState();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitNow adds the dialog synchronously, whereas show commits first and then flushes the
        // pending transactions.
        ft.commitNow();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (transaction == null) {
            return -1;
        }
        resetDismissedState();
        transaction.add(this, tag);
        return transaction.commit();
    }

    public interface DismissListener {
        void dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
