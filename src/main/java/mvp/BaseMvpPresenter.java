package mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mvp.BasePresenter;
import app.ui.base2.RxLifecycleFragment;

/**
 * Fragment base of the home screens: inflates getLayoutId(), creates its presenter with
 * initPresenter() and hands it this fragment's view LiveData, then runs initContentView and initData.
 */
public abstract class BaseMvpPresenter<P extends BasePresenter> extends RxLifecycleFragment {
    public P mPresenter;
    public Activity mActivity;

    public abstract P initPresenter();

    public abstract int getLayoutId();

    public abstract void initContentView(View contentView);

    public abstract void initData();

    /**
     * Asks for the permissions; the answer comes back in onRequestPermissionsResult.
     */
    public void checkPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /**
     * Key events the host activity hands on; true lets the activity handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.bindLiveData(getLiveData());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published before the view lifecycle's ON_CREATE, so the presenter sees this view in initData.
        setData(this);
        initContentView(view);
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
