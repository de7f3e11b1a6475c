package base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle2.android.FragmentEvent;

import butterknife.ButterKnife;

import io.reactivex.Observable;

import app.ui.base2.BasePresenter;
import app.ui.base2.BaseView;
import app.ui.base2.RxLifecycleFragment;

/**
 * Fragment base of the market, sticker, music and player pages. A page either gives its layout with
 * getLayoutId() (then this base inflates it, creates the presenter with initPresenter(), hands it this
 * fragment's view LiveData (either presenter kind) and runs initContentView and initData), or inflates its own view and
 * publishes itself with initMvp(view) for the presenters bound to getBaseView().
 */
public abstract class BaseFragment<P> extends RxLifecycleFragment {
    public P mPresenter;
    public Activity mActivity;
    /** True when this base inflated getLayoutId(), so the init hooks are its to run. */
    private boolean inflatedByBase;

    public P initPresenter() {
        return null;
    }

    public int getLayoutId() {
        return 0;
    }

    public void initContentView(View contentView) {
    }

    public void initData() {
    }

    /** The LiveData that holds this page's view while it exists; presenters bind to it. */
    public androidx.lifecycle.LiveData<? extends BaseView> getBaseView() {
        return getLiveData();
    }

    /** Publishes the page's view to the presenters bound to getBaseView(). */
    public void initMvp(BaseView view) {
        setData(view);
    }

    public View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /** The stream of this fragment's lifecycle events; the latest event is replayed to a subscriber. */
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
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
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter) mPresenter).bindLiveData(getLiveData());
        } else if (mPresenter instanceof mvp.BasePresenter) {
            ((mvp.BasePresenter) mPresenter).bindLiveData(getLiveData());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        inflatedByBase = true;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (inflatedByBase) {
            // The pages' @BindView fields (the player's generated PlayFragment_ViewBinding).
            ButterKnife.bind(this, view);
            setData(this);
            initContentView(view);
            initData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
