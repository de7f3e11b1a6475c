/*
 * Base fragment that feeds each lifecycle callback into a BehaviorSubject so RxJava streams can
 * end with the fragment. It also publishes itself through a LiveData for as long as its view
 * lifecycle lasts, and forwards resume, view creation, hidden and visibility changes to the
 * Sensors analytics helper. Start-side events are emitted after the superclass call and teardown
 * events before it, so subscribers see each event while the fragment is in the matching state.
 * From attach to detach it observes the view lifecycle owner, and each owner gets
 * lifecycleObserver, which drives onFragmentCreated and onFragmentDestroyed.
 */
package app.ui.base2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

public abstract class RxLifecycleFragment extends Fragment implements BaseView {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, which lets a stream bound
     * partway through the lifecycle know which event it started under.
     */
    public final io.reactivex.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();

    public RxLifecycleFragment() {

    }

    public RxLifecycleFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // observeForever is not tied to a lifecycle, so onDetach removes this observer to keep the
        // LiveData from holding on to the fragment.
        getViewLifecycleOwnerLiveData().observeForever(viewLifecycleObserver);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The framework's onAttach(Context) calls this overload when the host is an activity, so
        // ATTACH is emitted during super.onAttach in the method above.
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        getViewLifecycleOwnerLiveData().removeObserver(viewLifecycleObserver);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final <T> com.trello.rxlifecycle2.LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycle maps the latest event to its closing one, so a stream bound after RESUME
        // completes on PAUSE and one bound after CREATE_VIEW completes on DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @SuppressWarnings("unchecked")
    public final <V extends View> V findViewOrThrow(@IdRes int id) {
        View view = getView();
        if (view == null) {
            // Fails fast before the view exists or after it is destroyed; an id missing from an
            // existing view still returns null.
            throw new IllegalStateException("Fragment " + this + " has not created its view yet.");
        }
        return view.findViewById(id);
    }

    public final MutableLiveData<BaseView> liveData = new MutableLiveData<>();

    public LiveData<? extends BaseView> getLiveData() {
        return liveData;
    }

    public void setData(BaseView data) {
        liveData.setValue(data);
    }

    public final LifecycleEventObserver lifecycleObserver = this::handleLifecycleEvent;

    private void handleLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                liveData.setValue(this);
                onFragmentCreated();
                break;
            case ON_DESTROY:
                onFragmentDestroyed();
                // Cleared only after onFragmentDestroyed has run, so subclasses can still read the
                // value there.
                liveData.setValue(null);
                Lifecycle lifecycle = source.getLifecycle();
                lifecycle.removeObserver(lifecycleObserver);
                break;
            default:
                break;
        }
    }

    /**
     * 类似fragment onCreate,此时View已创建，可以操作setData改变LiveData的值
     */
    public void onFragmentCreated() {

    }

    /**
     * 类似fragment onDestroy
     */
    public void onFragmentDestroyed() {

    }

    public final Observer<LifecycleOwner> viewLifecycleObserver = this::observeLifecycle;

    private void observeLifecycle(LifecycleOwner viewLifecycleOwner) {
        // The view lifecycle owner LiveData emits null once the view is destroyed, and then there
        // is nothing to observe.
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
