/*
 * Ties the fragment's view lifecycle to stateLiveData. onAttach observes the view-lifecycle-owner
 * LiveData for as long as the fragment stays attached. Each non-null owner gets lifecycleObserver
 * added, and that observer sets and clears the published value on the view's create and destroy
 * events. onDetach removes the owner observer and clears the value again. initView runs
 * initContentView and then initData for subclasses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.ui.base2.BaseView;

import java.util.List;

/**
 * 在 view 生命周期 ON_CREATE 时将自身发布到 stateLiveData，ON_DESTROY 及 onDetach 时清空。
 */
public abstract class LifecycleBindingFragment extends BaseBottomDialog2 implements BaseView {

    /**
     * Both observers are final single instances, so the same object that was added can later be
     * removed.
     */
    public final LifecycleEventObserver lifecycleObserver = (source, event) -> handleLifecycleEvent(source, event);
    public final Observer<LifecycleOwner> viewLifecycleObserver = (owner) -> observeLifecycle(owner);
    public final MutableLiveData<BaseView> stateLiveData = new MutableLiveData<>();

    public LifecycleBindingFragment(List<Integer> horizontalIdList, List<Integer> verticalIdList) {
        super(horizontalIdList, verticalIdList);
    }

    private void observeLifecycle(LifecycleOwner owner){
        // The owner LiveData emits null when the view is destroyed; a null owner is skipped.
        if(owner!=null){
            Lifecycle lifecycle = owner.getLifecycle();
            if(lifecycle!=null){
                lifecycle.addObserver(lifecycleObserver);
            }
        }
    }

    private void handleLifecycleEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if(event == Lifecycle.Event.ON_CREATE){
            stateLiveData.setValue(this);
        }else if(event == Lifecycle.Event.ON_DESTROY){
            // After clearing the value the observer removes itself, so a destroyed view's
            // lifecycle keeps no reference to this fragment.
            stateLiveData.setValue(null);
            if(owner != null && owner.getLifecycle() != null) {
                owner.getLifecycle().removeObserver(lifecycleObserver);
            }
        }
    }

    @Override
    public void initView(View view) {
        // 注意和	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) 区分
        initContentView(view);
        initData();
    }

    /**
     * 数据的刷新
     */
    public abstract void initData();

    public abstract void initContentView(View contentView);

    public final MutableLiveData<BaseView> getStateLiveData() {
        return stateLiveData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 早于 onCreateView
        getViewLifecycleOwnerLiveData().observeForever(viewLifecycleObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getViewLifecycleOwnerLiveData().removeObserver(viewLifecycleObserver);
        stateLiveData.setValue(null);
    }

}
