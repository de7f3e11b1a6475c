/*
 * Lets the user edit a text clip's alignment, character spacing and line spacing. initData
 * registers this fragment with the enclosing TextDetailFragment and with the current data source,
 * then reads the three values from the clip. onViewCreated then marks the chosen alignment and
 * sets up both sliders. Moving a slider updates its field and calls the editor with false;
 * releasing it sends the final value with true. onDestroyView unregisters both listeners and logs
 * the last values. Because the editor is found two fragment levels up, every editor call is
 * skipped when the fragment is hosted elsewhere.
 */
package app.textformat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.view.CalibrationSeekBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.undo.ModifiedClipRecord;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;
import text.style.TextEditFragment;

import java.util.List;

public class TextFormatFragment extends Fragment implements View.OnClickListener, TextDetailFragment.ClipChangeListener, OnClipDataSourceListener {

    public CalibrationSeekBar charSpaceSeekBar;
    public TextView charSpaceLabel;
    /**
     * Character spacing in stored units; the slider shows twice this value.
     */
    public int charSpace;

    public CalibrationSeekBar lineSpaceSeekBar;
    public TextView lineSpaceLabel;
    /**
     * Line spacing in stored units, converted to slider progress through the slider's max.
     */
    public int lineSpace;

    public ImageView alignCenterView;
    /**
     * Current alignment, compared with TextClip's align constants; it stays 1 unless initData
     * finds a text clip.
     */
    public int align = 1;

    public ImageView alignLeftView;
    public ImageView alignRightView;

    /**
     * Clip looked up by the editor's clip id, refreshed on each data-source update.
     */
    public Clip clip;

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alignLeftView = (ImageView) view.findViewById(R.id.iv_text_align_left);
        alignCenterView = (ImageView) view.findViewById(R.id.iv_text_align_center);
        alignRightView = (ImageView) view.findViewById(R.id.iv_text_align_right);
        charSpaceLabel = (TextView) view.findViewById(R.id.tv_text_space_progress);
        charSpaceSeekBar = (CalibrationSeekBar) view.findViewById(R.id.sb_text_space);
        lineSpaceLabel = (TextView) view.findViewById(R.id.tv_line_space_progress);
        lineSpaceSeekBar = (CalibrationSeekBar) view.findViewById(R.id.sb_line_space);

        alignLeftView.setOnClickListener(this);
        alignCenterView.setOnClickListener(this);
        alignRightView.setOnClickListener(this);

        // Must run before the three setup calls below, because they read align, charSpace and
        // lineSpace.
        initData();
        updateAlignSelection(align);
        setupCharSpaceSeekBar();
        setupLineSpaceSeekBar();

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Clamps negative values to 0, shows the value and slides the label by value / max as its
     * horizontal bias; for example, progress 30 on a max of 100 gives a bias of 0.3. The label
     * must sit in a ConstraintLayout, or the cast fails.
     */
    public final void setProgressLabel(int value, TextView label, SeekBar seekBar) {
        if (value <= 0) {
            value = 0;
        }
        label.setText(String.valueOf(value));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) label.getLayoutParams();
        float increment = value * 1.0f / seekBar.getMax();
        params.horizontalBias = increment;
        label.setLayoutParams(params);
    }

    // The slider runs at twice the resolution of the stored line space
    public final int lineSpaceToProgress(int value) {
        // Worked example: with max 100, value 10 gives 10 * 100 / (100 * 0.5) = 20. The int
        // product is divided by a float, and the result is truncated.
        int max = lineSpaceSeekBar.getMax();
        float multiple = 0.5f - 0.0f;
        return (int) ((value + 0) * max / (max * multiple - 0.0f));
    }

    /**
     * Inverse of lineSpaceToProgress: with max 100, progress 21 gives 0.5 * 100 / 100 * 21 = 10.5,
     * truncated to 10, so odd progress values round down.
     */
    public final int progressToLineSpace(int progress) {
        float max = lineSpaceSeekBar.getMax();
        float multiple = 0.5f - 0.0f;
        return (int) ((multiple * max - 0.0f) / max * progress + 0.0f);
    }

    /**
     * Uses the same factor of two as line spacing, but does not depend on the slider's max.
     */
    public final int charSpaceToProgress(int charSpace) {
        return charSpace * 2;
    }

    /**
     * Progress 7 gives 3.5, which the cast truncates to 3.
     */
    public final int progressToCharSpace(int progress) {
        return (int) (progress * 0.5f);
    }

    /**
     * Returns the editor's clip id, or -1 when no editor is found.
     */
    public final int getClipIndex() {
        TextDetailFragment textEditor = getEditorFragment();
        if (textEditor == null) {
            return -1;
        }
        return textEditor.getClipId();
    }

    /**
     * Finds a TextDetailFragment only as the grandparent through a TextEditFragment parent; any
     * other nesting returns null.
     */
    public final TextDetailFragment getEditorFragment() {
        if (getParentFragment() instanceof TextEditFragment) {
            TextEditFragment parentFragment = (TextEditFragment) getParentFragment();
            if (parentFragment.getParentFragment() instanceof TextDetailFragment) {
                return  (TextDetailFragment) parentFragment.getParentFragment();
            }
        }
        return null;
    }

    public final void setupLineSpaceSeekBar() {
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the setProgress call at the end of setup when the value changes;
                // fromUser is then false, so only the field and label follow and the editor is not
                // called.
                lineSpace = progressToLineSpace(progress);
                setProgressLabel(progress, lineSpaceLabel, seekBar);
                TextDetailFragment textEditor = getEditorFragment();
                if (fromUser && textEditor != null) {
                    textEditor.applyRatio(lineSpace, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextDetailFragment textEditor = getEditorFragment();
                if (textEditor != null) {
                    // On release, the value is recomputed from the slider's final progress and
                    // sent with true instead of false.
                    textEditor.applyRatio(progressToLineSpace(seekBar.getProgress()), true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        // The label is set directly as well, since onProgressChanged does not fire when the
        // progress is unchanged.
        int progress = lineSpaceToProgress(lineSpace);
        lineSpaceSeekBar.setProgress(progress);
        setProgressLabel(progress, lineSpaceLabel, lineSpaceSeekBar);
    }

    public final void setupCharSpaceSeekBar() {
        charSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same flow as line spacing, but the value goes to the editor through applySize.
                charSpace = progressToCharSpace(progress);
                setProgressLabel(progress, charSpaceLabel, seekBar);
                TextDetailFragment textEditor = getEditorFragment();
                if (fromUser && textEditor != null) {
                    textEditor.applySize(charSpace, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextDetailFragment textEditor = getEditorFragment();
                if (textEditor != null) {
                    textEditor.applySize(progressToCharSpace(seekBar.getProgress()), true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        int progress = charSpaceToProgress(charSpace);
        charSpaceSeekBar.setProgress(progress);
        setProgressLabel(progress, charSpaceLabel, charSpaceSeekBar);
    }

    /**
     * Ignores a repeated choice; otherwise it updates the field, the three icons and the editor's
     * alignment.
     */
    public final void setAlign(int value) {
        if (align == value) {
            return;
        }
        align = value;
        updateAlignSelection(align);
        TextDetailFragment textEditor = getEditorFragment();
        if (textEditor != null) {
            textEditor.applyOption(align);
        }
    }

    /**
     * Selects the icon whose constant equals value; any other value leaves all three unselected.
     */
    public final void updateAlignSelection(int value) {
        alignLeftView.setSelected(value == TextClip.ALIGN_LEFT);
        alignCenterView.setSelected(TextClip.ALIGN_CENTER == value);
        alignRightView.setSelected(TextClip.ALIGN_RIGHT == value);
    }

    public final void initData() {
        TextDetailFragment editor = getEditorFragment();
        if(editor != null){
            editor.addListener(this);
        }
        // Registers with the whole data source so clip updates reach onClipUpdated; onDestroyView
        // removes this listener.
        EditorManager.getEditManager().currentDataSource().addClipDataSourceListener(this);

        // If the clip is neither kind checked below, align, charSpace and lineSpace keep their
        // current values.
        clip = EditorManager.getEditManager().currentDataSource().getClipBy(getClipIndex());
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            align = textClip.getAlign();
            // The spacing values are truncated to int.
            charSpace = (int) textClip.getCharSpace();
            lineSpace = (int) textClip.getLineSpace();
        }
        if (clip instanceof TextTemplateClip) {
            TextTemplateClip textClip = (TextTemplateClip) clip;
            // Template clips are read with -1 as the argument, and their spacing is truncated to
            // int as well.
            align = textClip.getAlign(-1);
            charSpace = (int) textClip.getCharSpace(-1);
            lineSpace = (int) textClip.getLineSpace(-1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_text_align_left) {
            setAlign(TextClip.ALIGN_LEFT);
        } else if (v.getId() == R.id.iv_text_align_center) {
            setAlign(TextClip.ALIGN_CENTER);
        } else if (v.getId() == R.id.iv_text_align_right) {
            setAlign(TextClip.ALIGN_RIGHT);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> changedClips) {
        // Re-reads the clip by id on every data-source update and forwards it only when its type
        // is 5 or 12.
        clip = EditorManager.getEditManager().getClipById(getClipIndex());
        if (clip != null && (clip.getType() == 5 || clip.getType() == 12)) {
            onClipChanged(clip);
        }
    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> addedClips) {
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> removedClipIds) {
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord modifiedRecord) {

    }

    /**
     * Only the align field is refreshed here; the icons and the spacing fields are left as they
     * are.
     */
    @Override
    public void onClipChanged(Clip clip) {
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            align = ((TextClip)clip).getAlign();
        }
        if (clip instanceof TextTemplateClip) {
            align = ((TextTemplateClip)clip).getAlign(-1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_format, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes both listeners added in initData before logging.
        TextDetailFragment editor = getEditorFragment();
        if(editor != null){
            editor.removeListener(this);
        }
        EditorManager.getEditManager().currentDataSource().removeClipDataSourceListener(this);
        try {
            // Logs the last alignment and both spacings, each spacing passed to rangeLabel as
            // slider progress with 10; any tracking exception is ignored.
            TrackEventUtils.trackCategoryAction("Text_Data", "Text_Align", align + "");
            TrackEventUtils.trackCategoryAction("Text_Data", "Text_Spacing",
                    TextDetailFragment.rangeLabel(charSpaceToProgress(charSpace), 10));
            TrackEventUtils.trackCategoryAction("Text_Data", "Text_Line_Spacing",
                    TextDetailFragment.rangeLabel(lineSpaceToProgress(lineSpace), 10));
        } catch (Exception exception) {
            // tracking failures do not affect tearing down the view
        }
        super.onDestroyView();
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);

    }
}
