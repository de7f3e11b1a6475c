/*
 * Shows a text-editing bar with an input field and an apply button. It fills the field from its
 * arguments, focuses it, opens the soft keyboard, and passes every edit, cut to 50 characters, to
 * a TextInputListener. A KeyboardHeightDetector attached to the activity's decor view reports
 * keyboard heights, which resize the root view so the bar sits above the keyboard, and a hidden
 * keyboard is reported as onDismiss. showClipText points a text-template clip in the shared editor
 * at another text slot and loads that slot's text. onCreate reads the arguments, onViewCreated
 * binds views, then listeners, then the keyboard, and onDestroyView detaches the detector.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextTemplateClip;

import app.gif.KeyboardHeightDetector;
import app.media3.EditorManager;

public class TextInputFragment extends Fragment {
    public ConstraintLayout editLayout;
    public EditText inputField;
    public AppCompatImageView applyButton;

    /**
     * Comes from the "text" argument and is written into the field only when it is non-empty.
     */
    public String initialText;
    public TextWatcher textWatcher;
    /**
     * While true, showKeyboard returns without focusing or showing anything.
     */
    public boolean keyboardShown = false;
    public KeyboardHeightDetector keyboardHelper;
    public TextInputListener listener;
    public View rootView;
    /**
     * Editor clip id from the "mid" argument. It is -1 when arguments exist without that key, and
     * stays 0 when there are no arguments at all.
     */
    public int clipId;
    /**
     * Fetched lazily by showKeyboard, and hideKeyboard relies on it, so showKeyboard must have run
     * with an activity attached first.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Stores the values under the "mid" and "text" keys that onCreate reads back. A null text
     * leaves the field empty.
     */
    public static TextInputFragment newInstance(int mid, String text) {
        TextInputFragment fragment = new TextInputFragment();
        Bundle args = new Bundle();
        args.putInt("mid", mid);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only when the clip with clipId is a TextTemplateClip. The index is set before setText,
     * so the listener callback fired by setText arrives after the clip already points at the new
     * slot.
     */
    public void showClipText(int anInt) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip instanceof TextTemplateClip){
            TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
            textTemplateClip.setTextIndex(anInt);
            inputField.setText(textTemplateClip.getText(anInt));
        }
    }

    /**
     * onTextChanged2 receives the current, possibly truncated text on each edit. onDismiss is sent
     * when the detector reports the keyboard hidden.
     */
    public interface TextInputListener {
        void onTextChanged2(String newText);
        void onDismiss();

    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    public final void showKeyboard() {
        if(keyboardShown){
            return;
        }
        // The field is made focusable before requestFocus because requestFocus does nothing on a
        // view that cannot take focus.
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        if (getActivity() != null && inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialText = getArguments().getString("text");
            clipId = getArguments().getInt("mid", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept because onViewCreated and resizeForKeyboard work on it rather than on
        // the view parameter.
        rootView = inflater.inflate(R.layout.dialog_theme_text_input, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The detector is tied to the activity's decor view, which outlives this view. Detaching
        // it stops its callbacks from resizing a destroyed view, and setupListeners attaches a new
        // one.
        if (keyboardHelper != null) {
            keyboardHelper.detach();
            keyboardHelper = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.editLayout = this.rootView.findViewById(R.id.layout_edit);
        this.inputField = this.rootView.findViewById(R.id.ev_theme_input);
        this.applyButton = this.rootView.findViewById(R.id.iv_theme_apply);
        // This runs before setupListeners adds the watcher, so the listener is not told about the
        // initial text.
        if (!TextUtils.isEmpty(this.initialText)) {
            this.inputField.setText(this.initialText);
        }
        this.setupListeners();
        showKeyboard();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * The height covers the edit bar plus the keyboard; for example, 120
     * px + 800 px gives 920 px. The cast requires a FrameLayout parent.
     */
    public void resizeForKeyboard(int height) {
        ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
        ((FrameLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams) params).height = this.editLayout.getHeight() + height;
        this.rootView.setLayoutParams(params);
    }

    /**
     * A null view is ignored. Focus is cleared after the keyboard is asked to hide.
     */
    public final void hideKeyboard(EditText inputView) {
        if(inputView != null){
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputView.clearFocus();
        }
    }

    public final void setupListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Text already reaches the listener on every keystroke, so apply only hides the
                // keyboard.
                hideKeyboard(inputField);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this method with the 50-character text, which passes the check
                // and notifies the listener; the outer call then notifies again. For example,
                // pasting 60 characters reports the same first 50 twice. The selection is moved to
                // the end, position 50.
                if(s.length() > 50){
                    s = s.subSequence(0, 50);
                    inputField.setText(s);
                    inputField.setSelection(s.length());
                }
                if(listener != null){
                    listener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        this.inputField.addTextChangedListener(this.textWatcher);

        if(getActivity() != null && getActivity().getWindow() != null
                && getActivity().getWindow().getDecorView() != null){
            // This sets the soft-input mode for the activity's whole window, not only for this
            // fragment's views.
            getActivity().getWindow().setSoftInputMode(243);
            // The detector is attached only when the activity, window and decor view exist;
            // otherwise no resizing or dismissal happens.
            keyboardHelper = KeyboardHeightDetector.attach(getActivity().getWindow().getDecorView(), new KeyboardHeightDetector.KeyboardHeightListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    resizeForKeyboard(keyboardHeight);
                }

                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    if(listener != null){
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Each analytics hook below calls super first and then forwards the same lifecycle event to
     * SensorsDataAutoTrackHelper.
     */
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
