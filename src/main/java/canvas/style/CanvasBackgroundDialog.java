package canvas.style;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

import java.util.Arrays;

import app.dialog.BaseBottomDialog2;

/**
 * The canvas background panel (menu "background"): the colour list puts a plain colour behind the
 * video, the blur list a blurred copy of it, each on the project's canvas.
 */
public class CanvasBackgroundDialog extends BaseBottomDialog2 {

    public CanvasBackgroundAdapter backgroundAdapter;
    public CanvasBlurAdapter blurAdapter;

    public CanvasBackgroundDialog() {
        super(Arrays.asList(9999), Arrays.asList(-1));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_canvas_background_dialog;
    }

    @Override
    public void initContentView(View view) {
        RecyclerView backgroundList = view.findViewById(R.id.rv_canvas_background);
        backgroundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundAdapter = new CanvasBackgroundAdapter();
        backgroundList.setAdapter(backgroundAdapter);

        RecyclerView blurList = view.findViewById(R.id.rv_canvas_blur);
        blurList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        blurAdapter = new CanvasBlurAdapter();
        // A colour picked clears the blur mark, a blur picked clears the colour mark.
        backgroundAdapter.setListener(() -> {
            blurAdapter.selectedIndex = -1;
            blurAdapter.notifyDataSetChanged();
        });
        blurAdapter.setListener(level -> {
            CanvasHelper.setBlurBackground(level.getValue());
            backgroundAdapter.selectedPosition = -1;
            backgroundAdapter.notifyDataSetChanged();
        });
        Integer mode = CanvasHelper.getBackgroundMode();
        if (mode != null && mode == 1 && blurAdapter.getLevelValues().contains((int) CanvasHelper.getBlur())) {
            blurAdapter.selectByValue((int) CanvasHelper.getBlur());
        }
        blurList.setAdapter(blurAdapter);
    }
}
