/*
 * Builds one tutorial page for a single category, listing the tutorials of each child category
 * under the child's name in the order the children are listed. The factory stores the page index
 * and the full category list as arguments. onViewCreated sets up the list and calls initData,
 * which loads each child's resources with blocking calls on an io thread and hands ever larger
 * group lists to the adapter on the main thread. Any failure shows the error view, and tapping
 * that view runs initData again.
 */
package app.tutorial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.market.bean.MarketLanguageBean;
import com.soldaza.phone.ui.tutorial.bean.TutorialGroup;
import com.soldaza.phone.ui.tutorial.bean.TutorialItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.base2.FragmentHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class TutorialEditFragment extends FragmentHolder implements View.OnClickListener {

    public static final Factory FACTORY = new Factory();


    public static final class Factory {
        /**
         * The whole list is passed so the fragment can pick its own category by index and, in
         * buildOrderMap, find that category's children again.
         */
        public TutorialEditFragment newInstance(int index, ArrayList<MarkCloudCategoryListBean> categoryList) {

            final Bundle args = new Bundle();
            args.putInt("key_index", index);
            args.putParcelableArrayList("key_data", categoryList);


            final TutorialEditFragment fragment = new TutorialEditFragment();
            fragment.setArguments(args);

            return fragment;
        }
    }

    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    public RecyclerView mRecyclerView;

    @SuppressWarnings("NotNullFieldNotInitialized")
    @NonNull
    public View mErrView;

    @Nullable
    public TutorialAdapter mAdapter;

    public TutorialEditFragment() {
        super(R.layout.fragment_tutorial_edit);
    }

    /**
     * Resolves the detail's name through a MarketLanguageBean built from its language field; a
     * null result becomes an empty string, so an item never gets a null title.
     */
    public final String getItemTitle(MarkCloudDetailBean markCloudDetailBean) {
        final String value = new MarketLanguageBean(markCloudDetailBean.language).getValue(markCloudDetailBean.name);
        return value == null ? "" : value;
    }

    /**
     * Maps the onlyKey of each child of the category matching cateOnlyKey to that child's
     * position, so children x, y, z give {x: 0, y: 1, z: 2}. If several top-level categories share
     * the key, later ones overwrite positions for equal child keys.
     */
    public final HashMap<String, Integer> buildOrderMap(String cateOnlyKey, ArrayList<MarkCloudCategoryListBean> categoryList) {
        final HashMap<String, Integer> orderMap = new HashMap<>();

        for (MarkCloudCategoryListBean tabCategory : categoryList) {
            if (!Objects.equals(tabCategory.getOnlyKey(), cateOnlyKey)) {
                continue;
            }

            for (int i = 0, len = tabCategory.getList().size(); i < len; i++) {
                final MarkCloudCategoryListBean listCategory = tabCategory.getList().get(i);
                //noinspection ConstantConditions
                orderMap.put(listCategory.getOnlyKey(), i);
            }
        }

        return orderMap;
    }

    @SuppressLint("CheckResult")
    public final void initData() {
        final Bundle arguments = getArguments();
        final ArrayList<MarkCloudCategoryListBean> categoryList = arguments == null ? null : arguments.getParcelableArrayList("key_data");
        assert categoryList != null;
        final Bundle indexArguments = getArguments();
        assert indexArguments != null;
        final int index = indexArguments.getInt("key_index");
        // The index must fall within the stored list; the category at that index supplies both the
        // children to load and the key used for ordering.
        final MarkCloudCategoryListBean category = categoryList.get(index);
        final String cateOnlyKey = categoryList.get(index).getOnlyKey();

        Observable.<ArrayList<TutorialGroup>>create(emitter -> {
                    assert cateOnlyKey != null;
                    final HashMap<String, Integer> orderMap = buildOrderMap(cateOnlyKey, categoryList);
                    final HashMap<String, Integer> tutorialIndexes = new HashMap<>();
                    final ArrayList<TutorialGroup> results = new ArrayList<>();

                    // Each child category costs one synchronous request, made in turn on the io
                    // thread, for the first page of up to 100 resources in that category.
                    for (MarkCloudCategoryListBean childCategoryBean : category.getList()) {
                        final MarkCloudBaseRes<MarkCloudListBean> markCloudBaseRes = NewMarketCallFactory
                                .getInstance()
                                .getResourceWithCategory(18, 1, 100, childCategoryBean.getOnlyKey())
                                .execute()
                                .body();
                        assert markCloudBaseRes != null;
                        final MarkCloudListBean markCloudListBean = markCloudBaseRes.getData();
                        assert markCloudListBean != null;

                        for (MarkCloudDetailBean markCloudDetailBean : markCloudListBean.data) {
                            // tutorialIndexes maps a child category's id to its group's position
                            // in results, so later items with the same id join that group instead
                            // of starting another.
                            final Integer indexInGroup = tutorialIndexes.get(childCategoryBean.getId());
                            final TutorialGroup group;

                            if (indexInGroup == null) {
                                //noinspection ConstantConditions
                                tutorialIndexes.put(childCategoryBean.getId(), results.size());

                                group = new TutorialGroup();
                                group.setTitle(childCategoryBean.getName());
                                group.setOnlyKey(childCategoryBean.getOnlyKey());

                                results.add(group);
                            } else {
                                group = results.get(indexInGroup);
                            }

                            // Each resource becomes an item holding its localized title and the
                            // URL of its first preview, which the row plays as a video.
                            final TutorialItem item = new TutorialItem(getItemTitle(markCloudDetailBean), markCloudDetailBean.preview_url.get(0).url);
                            group.getChildList().add(item);
                        }

                        //进行排序。
                        if (results.size() > 1) {
                            // Groups are ordered by their child's position in orderMap, and a
                            // group whose key is missing sorts first. Collections.sort is stable,
                            // so groups with equal positions keep the order in which they were
                            // added.
                            Collections.sort(results, (o1, o2) -> {
                                final Integer index1 = orderMap.get(o1.getOnlyKey());
                                final Integer index2 = orderMap.get(o2.getOnlyKey());

                                return Comparator.nullsFirst(Comparator.<Integer>naturalOrder()).compare(index1, index2);
                            });
                        }

                        // A copy of the growing list is emitted, so later emissions also carry
                        // earlier groups.
                        emitter.onNext(new ArrayList<>(results));
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // An emission is empty when the first child categories returned no resources;
                    // the error view then shows until a later emission carries groups.
                    if (data == null || data.size() == 0) {
                        mErrView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        mErrView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        assert mAdapter != null;
                        // Each emission replaces the adapter's whole contents, so the list grows
                        // as each child category finishes loading.
                        mAdapter.setGroups(data);
                    }
                }, t -> {
                    // A failed request or any exception while building the groups ends the stream
                    // here and leaves the error view showing.
                    t.printStackTrace();

                    mErrView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.layout_tutorial_err) {
            // The error view doubles as a retry button: tapping it starts a fresh load.
            initData();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAdapter != null) {
            mAdapter.release();

            mAdapter = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErrView = view.findViewById(R.id.layout_tutorial_err);
        mErrView.setOnClickListener(this);

        mRecyclerView = view.findViewById(R.id.recycler_tutorial_content);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TutorialAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Loading starts only after the views and adapter exist, because the subscriber writes to
        // them.
        initData();
    }

    @Override
    public void updateData(Object o) {

    }
}
