/*
 * Implements SheetHost as a bottom-sheet fragment. showContent stores the view and shows the
 * fragment through the activity's fragment manager, and onCreateView later returns that stored
 * view. setActivity must be called before showContent.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SheetDialogFragment extends BottomSheetDialogFragment implements SheetHost {

    public View contentView;
    public AppCompatActivity activity;

    @Override
    public void dismissSheet() {
        dismiss();
    }

    @Override
    public void showContent(View v) {
        this.contentView = v;
        // Throws NullPointerException if setActivity was not called first. The tag is fixed, so
        // every sheet shown through this class uses the same tag.
        show(activity.getSupportFragmentManager(), "bottomsheet");
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 给定view
        return contentView;
    }
}
