/*
 * Supplies ViewPager2 with one GiphyLibraryFragment per label in items. Each fragment gets its
 * label as the search query and its index as the position, so index 0 loads trending content. All
 * fragments share one selectedType LiveData.
 */
package app.gif;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GiphyPagerAdapter extends FragmentStateAdapter {

    public final MutableLiveData<Integer> selectedType;
    public List<String> items = new ArrayList<>();

    public GiphyPagerAdapter(@NonNull FragmentActivity fragmentActivity, MutableLiveData<Integer> selectedType) {
        super(fragmentActivity);
        this.selectedType = selectedType;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Every page gets the same LiveData instance, so one type change is observed by all live
        // pages.
        GiphyLibraryFragment fragment = GiphyLibraryFragment.newInstance(items.get(position), position);
        fragment.setSelectedType(selectedType);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    public ArrayList<String> getItems() {
        return (ArrayList<String>) items;
    }

    public void setItems(List<String> items) {
        // A null list becomes empty, giving zero pages; notifyDataSetChanged makes ViewPager2
        // rebuild its pages from the new labels.
        this.items = (items == null) ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }
}
