/*
 * Shows a dialog for adding or editing a text clip: a text input above five tab pages (style,
 * font, template, art text, animation), with the input kept in step with the selected clip through
 * a TextWatcher and styling changes forwarded to a TextEditCallback. The detailType argument set
 * by newInstance decides, in initViews, whether the input starts from the hint text or the clip's
 * text, which tab opens first, whether the keyboard is scheduled, and the page label sent with the
 * show event. Keyboard state lives in inputShown, which showKeyboard, hideKeyboard and the
 * keyboard height listener all change. On close, onCloseCleanup puts the saved edit clip back or
 * removes a newly added clip, and reportMaterialEdits sends analytics for whatever the tab pages
 * recorded through the setters.
 */
package app.textedit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.base2.AppContext;
import app.dialog.ActionCallback;
import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.util2.SoftKeyboardPopup;
import app.market7.MarketManager;
import player.MediaPlayerWrapper;
import app.playback.PlaybackController;
import app.resource.catalog.ResourceItem;
import text.style.TextEditFragment;
import app.obmevo.TextAnimationFragment;
import app.text.font.TextFontFragment;
import app.textstyle.TextStyleFragment;
import app.textstyle.TextStyleItem;
import app.texttemplate.TemplateItem;
import app.texttemplate.TextTemplateFragment;
import app.texttemplate.TextTemplateSet;
import app.util6.ToastUtils;
import app.user.ResourceStateManager2;
import app.sticker3.ResourceUtils;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.ChangeMotion;
import com.soldaza.phone.ui.view.ClearEditText;
import com.soldaza.phone.ui.view.TabPageLayout;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.mid.text.TextTemplateClip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字详情对话框
 */
public class TextDetailFragment extends BaseBottomDialog2 implements TabLayout.OnTabSelectedListener, SoftKeyboardPopup.KeyboardHeightListener, ActionCallback {

    public TabLayout tabLayout;
    public TabPageLayout tabPageLayout;

    /**
     * Default when no arguments are given. 22011 and 22020 start the input from the hint text,
     * 22012 and 22022 schedule the keyboard, and the other listed values choose the opening tab
     * and the page label.
     */
    public int detailType = 22011;

    /**
     * Receives every apply* call. It is cleared in onDestroy, after which those calls do nothing.
     */
    public TextEditCallback callback;
    public ClearEditText inputEdit;
    /**
     * Tab position chosen from detailType in setupTabs and then passed to setCurrentItem.
     */
    public int tabIndex = 0;

    /**
     * Built once in setupTabs. Its order maps tab positions to tab ids, and onTabSelected relies
     * on that mapping.
     */
    public final List<TabPageLayout.TabItem> tabItems = new ArrayList<>();

    //文字模板输入
    public int templateIndex = 0;
    /**
     * Template choice recorded by setTemplate. It is read only when reportMaterialEdits builds the
     * template events.
     */
    public TextTemplateSet textTemplate;
    public TemplateItem textStyleItem;

    //文字动画
    public int motionIndex = 0;
    /**
     * First motion material and its position (motionIndex). Both are reported with the type
     * "text_motion" and the channel of market category 14.
     */
    public ResourceItem motionMaterial;
    public int motionMaterial2Loc = 0;
    /**
     * Second motion material and its position, reported the same way as the first.
     */
    public ResourceItem motionMaterial2;

    /**
     * Market selection that setupTabs hands to the template page, when that page is current as the
     * tabs are set up.
     */
    public MarketSelectedBean marketSelected;

    /**
     * Created in setupTextWatcher. Every method that sets the field's text itself detaches it
     * first, so those writes are not pushed back into the clip.
     */
    public TextWatcher textWatcher;

    /**
     * Created on the first playMotion call and registered once with the playback controller;
     * onDestroy removes it.
     */
    public MediaPlayerWrapper.EmptyProgressListener playbackListener;

    /**
     * Latest motion passed to playMotion. The playback listener reads this field, so the last call
     * before playback reports status 103 wins.
     */
    public ChangeMotion motion;
    /**
     * True while a motion waits for the playback status 103 report; the listener clears it before
     * applying the motion.
     */
    public boolean pendingPlay;

    /**
     * Label sent with the delayed "text_detail_show" event. Types missing from the switch in
     * initViews leave it empty.
     */
    public String fromPage="";

    @Override
    public int getLayoutId() {
        return R.layout.dialog_text;
    }

    /**
     * Receives the clip passed to notifyClipSelected, if a listener was set with setClipListener.
     */
    public interface ClipListener {
        void onClipSelected(Clip clip);
    }

    public ClipListener clipListener;
    /**
     * Read from the arguments in onCreate. When true it replaces the page label with
     * "box_double_click".
     */
    public boolean doubleClick = false;

    /**
     * Stays null until the first addListener call; notifyListeners does nothing while it is null.
     */
    public List< ClipChangeListener> changeListeners;

    public interface ClipChangeListener {
        void onClipChanged(Clip clip);
    }

    /**
     * Passes add types [2] and edit types [5, 12] to the base dialog. The three values go into the
     * arguments Bundle, and onCreate reads them back from there.
     */
    public static TextDetailFragment newInstance(int addType, int detailType, boolean doubleClick) {
        TextDetailFragment fragment;
        fragment = new TextDetailFragment(Arrays.asList(2), Arrays.asList(5, 12));
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", addType);
        bundle.putInt("detailType", detailType);
        bundle.putBoolean("doubleClick", doubleClick);
        fragment.setArguments(bundle);
        return fragment;
    }

    public TextDetailFragment() {
    }

    /**
     * Hands the add and edit type lists to the base dialog.
     */
    public TextDetailFragment(List<Integer> addTypes, List<Integer> editTypes) {
        super(addTypes, editTypes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("fromType");
            // Without arguments, detailType keeps its default 22011 and doubleClick stays false.
            detailType = getArguments().getInt("detailType");
            doubleClick = getArguments().getBoolean("doubleClick");
        }
    }

    @Override
    public void onDestroy() {
        // Clearing callback turns later apply* calls into no-ops. Resetting inputShown makes a
        // later hideKeyboard return at once.
        super.onDestroy();
        callback = null;
        PlaybackController.getInstance().removeCallbackAsync(playbackListener);
        playbackListener = null;

        inputShown = false;
    }

    @Override
    public void onDestroyView() {
        // Drops focus from the input and releases the keyboard helper created in initViews.
        super.onDestroyView();
        if (inputEdit != null) {
            inputEdit.clearFocus();
        }
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

    @Override
    public void onPause() {
        // Detaches the height listener while paused, so keyboard height changes then do not alter
        // the page or the callback; onResume attaches it again.
        super.onPause();
        if (keyboardHelper != null) {
            keyboardHelper.setHeightListener(null);
        }
    }

    @Override
    public void onResume() {
        // Reattaches this fragment as height listener and calls show on the helper, which is
        // created in initViews.
        super.onResume();
        if (keyboardHelper != null) {
            keyboardHelper.setHeightListener(this);
            keyboardHelper.show();
        }
    }

    @Override
    public void onStop() {
        // inputShown is forced true first because hideKeyboard returns early when it is false, so
        // the keyboard is hidden on stop whatever the tracked state.
        super.onStop();

        inputShown = true;
        hideKeyboard(false);
    }

    /**
     * Reports keyboard height changes through onHeightChanged while the fragment is resumed.
     */
    public SoftKeyboardPopup keyboardHelper;

    @Override
    public void initViews(@NonNull View rootView) {
        // A new helper is made for each view and released in onDestroyView.
        keyboardHelper = new SoftKeyboardPopup(getActivity());

        this.rootView = rootView;
        tabLayout = rootView.findViewById(R.id.tl_text_function);
        tabPageLayout = rootView.findViewById(R.id.tab_page_layout);
        inputEdit = rootView.findViewById(R.id.edit_input);
        // Order matters: the text loaded by initInput goes into the field before setupTextWatcher
        // adds the watcher, so loading does not write back into the clip. updateInputState needs
        // inputEdit to be bound.
        initInput();
        setupTabs();
        setupTextWatcher();
        updateInputState();

        // Only the two edit types open with the keyboard. In every other case hideKeyboard(true)
        // runs, which returns at once unless inputShown is already true.
        if (detailType == 22012 ||
                detailType == 22022) {
            scheduleShowKeyboard();
        } else {
            hideKeyboard(true);
        }
        // The keyboard's next action moves to the following text slot of a template clip.
        inputEdit.setOnNextListener(() -> cycleTemplateText());

        // Maps detailType to the page label; for example 2217 gives "art", and 22011 and 22020
        // both give "add".
        switch (detailType) {
            case 22012:
            case 22022:
                fromPage = "edit";
                break;
            case 2212://样式
                fromPage = "style";
                break;
            case 2213://动画
                fromPage = "animation";
                break;
            case 2217://花字
                fromPage = "art";
                break;
            case 2206://字体
            case 22023:
                fromPage = "font";
                break;
            case 2201:
                fromPage = "template";
                break;
            case 22011:
                fromPage = "add";
                break;
            case 22020:
                fromPage = "add";
                break;

        }


        if (doubleClick) {
            fromPage = "box_double_click";
        }
        // The show event is posted on the root view 1000 ms after initViews, with the label chosen
        // above.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackEventUtils.trackPageShow("text_detail_show","from",fromPage);
            }
        },1000L);

    }

    public void showInput() {
        inputEdit.setVisibility(View.VISIBLE);
    }

    /**
     * An empty field returns the hint string instead of "", and "" is returned only when the view
     * has not been bound yet.
     */
    public String getInputText() {
        if (inputEdit != null) {
            String text = inputEdit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.click_input_hint);
            }
            return text;
        }
        return "";
    }

    /**
     * Tracks whether the keyboard is thought to be shown. It is changed by showKeyboard,
     * hideKeyboard, onStop, onDestroy and onHeightChanged, and it gates both the show and hide
     * paths.
     */
    public boolean inputShown = false;

    /**
     * Returns at once when inputShown is false. inputShown is cleared only when both the input
     * manager and the field exist, but focus is cleared and the callback is told in every case
     * that gets past the first check. clearInput true also passes 0 to selectTabPage.
     */
    public void hideKeyboard(boolean clearInput) {
        if (!inputShown) {
            return;
        }
        // The input manager is looked up lazily and cached, and showKeyboard shares that cache.
        if (getActivity() != null && null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (null != inputMethodManager && inputEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            inputShown = false;
        }
        clearInputFocus();
        if (clearInput) {
            selectTabPage(0);
        }

        if (callback != null) {
            callback.setKeyboardVisible(false);
        }
    }

    /**
     * Hides the keyboard, then handles the clip at the selected index. With no edit clip it
     * removes that clip; otherwise it swaps in the clip from getEditClip. When no clip is found
     * the method returns before the timeline sync.
     */
    @Override
    public void onCloseCleanup() {
        super.onCloseCleanup();
        hideKeyboard(false);


        Clip<Object> clip = EditorManager.getEditManager().getClipById(getSelectedIndex());
        if (clip == null) {
            return;
        }
        if (getEditClip() == null) {
            // No edit clip means the dialog added this clip, so closing removes it.
            EditorManager.getEditManager().removeClipInternal(clip, true);
        } else {
            // The edit clip is marked for writeback, the working clip is removed, and the edit
            // clip is added again at its own level and position with layout value 6.
            getEditClip().setWriteback(true);
            EditorManager.getEditManager().removeClip(clip);

            ClipLayoutParam clipLayoutParam = new ClipLayoutParam(getEditClip().getLevel(), getEditClip().getPosition(), 6);
            EditorManager.getEditManager().addClipAt(getEditClip(), clipLayoutParam);
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                // The activity is refreshed only when it shows the clip this dialog edits.
                if (activity.getClipId() == getClipId()) {
                    activity.updateClip(getEditClip(), false);
                }
            }
        }
        EditorManager.getEditManager().syncTimeline(true);
    }

    /**
     * Calls each registered ClipChangeListener in the order they were added, or does nothing when
     * none were added.
     */
    public void notifyListeners(Clip clip) {
        if (changeListeners == null) {
            return;
        }
        for (ClipChangeListener clipChangeListener : changeListeners) {
            clipChangeListener.onClipChanged(clip);
        }
    }

    /**
     * @param inputText 传播文本输入
     */
    public void setInputText(String inputText) {
        // Shows the field and schedules the keyboard. The watcher is detached while the text is
        // replaced, so this write does not reach the clip. If inputText equals the hint string, it
        // becomes the hint and the field is emptied.
        showInput();
        scheduleShowKeyboard();
        if (inputEdit != null) {
            inputEdit.removeTextChangedListener(textWatcher);
            if (getString(R.string.click_input_hint).equals(inputText)) {
                inputEdit.setHint(inputText);
                inputEdit.setText(null);
            } else {
                inputEdit.setText(inputText);
            }
            inputEdit.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Records the first motion material and its position, for reportMaterialEdits only.
     */
    public void setMotionMaterial(ResourceItem item, int motionMaterialLoc) {
        motionMaterial = item;
        motionIndex = motionMaterialLoc;
    }

    /**
     * Records the second motion material and its position, for reportMaterialEdits only.
     */
    public void setMotionMaterial2(ResourceItem item, int motionMaterialLoc) {
        motionMaterial2 = item;
        motionMaterial2Loc = motionMaterialLoc;
    }

    /**
     * Records the template set, its item and the item position, for reportMaterialEdits only.
     */
    public void setTemplate(TextTemplateSet template, TemplateItem item, int i) {
        this.textTemplate = template;
        this.textStyleItem = item;
        this.templateIndex = i;
    }

    /**
     * Stores the selection when nothing is stored yet or when equals reports it as different.
     */
    public void setMarket(MarketSelectedBean selectedBean) {
        if (marketSelected == null || !marketSelected.equals(selectedBean)) {
            marketSelected = selectedBean;
        }
    }

    /**
     * Safe to call before initViews; it does nothing until the page layout is bound.
     */
    public void selectTabPage(int index) {
        if (tabPageLayout != null) {
            tabPageLayout.setPage(index);
        }
    }

    /**
     * Each apply* method forwards to the callback and does nothing when the callback is null or
     * already cleared in onDestroy.
     */
    public void applyRatio(double ratio, boolean sizeChange) {
        if (callback != null) {
            callback.setRatio(ratio, sizeChange);
        }
    }

    public void applySize(double size, boolean sizeChange) {
        if (callback != null) {
            callback.setSize(size, sizeChange);
        }
    }

    public void applyTransform(int x, int y, double scale, double rotate, boolean sendChange) {
        if (callback != null) {
            callback.setTransform(x, y, scale, rotate, sendChange);
        }
    }

    /**
     * Alignment, shadow, border and spacing changes also clear pendingMaterial, so a manual change
     * stops reportMaterialEdits from reporting the earlier art-text material.
     */
    public void applyAlignment(int align) {
        if (callback != null) {
            callback.setAlignment(align);
        }
        pendingMaterial = null;
    }

    public void applyEnabled(int enabled, boolean change) {
        if (callback != null) {
            callback.setEnabled(enabled, change);
        }
    }

    public void applyText(String text, boolean change) {
        if (callback != null) {
            callback.setText(text, change);
        }
    }

    public void applyShadow(TextShadow shadow, boolean sendChange) {
        if (callback != null) {
            callback.setShadow(shadow, sendChange);
        }
        pendingMaterial = null;
    }

    public void applyBorder(TextBorder border, boolean sendChange) {
        if (callback != null) {
            callback.setBorder(border, sendChange);
        }
        pendingMaterial = null;
    }

    public void applySpacing(int spacing) {
        if (callback != null) {
            callback.setSpacing(spacing);
        }
        pendingMaterial = null;
    }

    /**
     * Same as the selected index from the base dialog; -1 means no clip is selected, as the
     * watcher and onClipChanged check.
     */
    public int getClipId() {
        return getSelectedIndex();
    }

    public void applyOption(int option) {
        if (callback != null) {
            callback.setOption(option);
        }
    }

    /**
     * Both motion entry points go through playMotion, which decides whether to apply now or after
     * playback refreshes.
     */
    public void applyMotion(ChangeMotion motion) {
        playMotion(motion);
    }

    public void applyMotionChange(ChangeMotion motion) {
        playMotion(motion);
    }

    /**
     * Art-text material from updateMaterialSelection. It is reported by reportMaterialEdits unless
     * a later style change or template update clears it.
     */
    public TextStyleItem pendingMaterial;
    /**
     * Zero-based position of that material; the analytics report it one-based.
     */
    public int materialIndex;

    /**
     * With noMaterial the selected clip's material is cleared and pendingMaterial reset; otherwise
     * item is stored and applied to the selected clip. loc is kept in both cases.
     */
    public void updateMaterialSelection(boolean noMaterial, TextStyleItem item, int loc) {
        materialIndex=loc;
        if (noMaterial) {
            pendingMaterial = null;
            LayerParam.clearMaterial(getSelectedIndex());
        } else {
            pendingMaterial = item;
            LayerParam.setMaterial(getSelectedIndex(), item);
        }
    }

    public TrackMaterialBean trackMaterial;

    /**
     * Stored material that reportMaterialEdits sends as is, with is_pro_material "0" and the
     * channel of market category 15.
     */
    public void setTrackMaterial(TrackMaterialBean track) {
        this.trackMaterial = track;
    }

    public final void setupTabs() {
        // The tab list is built only once, so a repeated call does not duplicate it; a recreated
        // view gets it anew. The order of the list sets the tab positions used by the switch below
        // and by onTabSelected.
        if (tabItems.isEmpty()) {
            tabItems.add(TabPageLayout.createItem(2212, TextEditFragment.class, getString(R.string.bottom_text_style)));
            tabItems.add(TabPageLayout.createItem(2206, TextFontFragment.class, getString(R.string.bottom_text_font)));
            tabItems.add(TabPageLayout.createItem(2201, TextTemplateFragment.class, getString(R.string.bottom_text_template)));
            tabItems.add(TabPageLayout.createItem(2217, TextStyleFragment.class, getString(R.string.bottom_text_art)));
            tabItems.add(TabPageLayout.createItem(2213, TextAnimationFragment.class, getString(R.string.bottom_text_animation)));
        }
        tabPageLayout.setItems(getChildFragmentManager(), tabItems);
        tabPageLayout.setupWithTabLayout(tabLayout);
        // Maps detailType to a tab position. For example 2217 gives 3, the art page, 22020 opens
        // the template page, and any unlisted type opens the style page.
        switch (detailType) {
            case 2212:
                tabIndex = 0;
                break;
            case 2206:
                tabIndex = 1;
                break;
            case 2201:
                tabIndex = 2;
                break;
            case 2217:
                tabIndex = 3;
                break;
            case 2213:
                tabIndex = 4;
                break;
            case 22020:
                tabIndex = 2;
                break;
            default:
                tabIndex = 0;
                break;
        }
        tabPageLayout.setCurrentItem(tabIndex);
        // The market selection reaches only the template page, and only if it is the current page
        // right after setCurrentItem. Any exception is printed and the setup goes on.
        if (marketSelected != null) {
            try {
                if (tabPageLayout != null) {
                    Fragment currentFragment = tabPageLayout.getCurrentFragment();
                    if (currentFragment instanceof TextTemplateFragment) {
                        ((TextTemplateFragment) currentFragment).onMarketSelected(marketSelected);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 22011 and 22020 write the hint string as text on the default layer; every other type fills
     * the field from the selected clip.
     */
    public final void initInput() {
        switch (detailType) {
            case 22011:
            case 22020:
                LayerParam.setLayerText(LayerParam.DEFAULT_LAYER, getString(R.string.click_input_hint), false);
                break;
            default:
                loadTextFromClip();
                break;
        }
    }

    /**
     * A template clip with more than one text slot disables typing in the field. Any other clip,
     * or no clip, keeps it enabled.
     */
    public final void updateInputState() {
        Clip<?> clip = getSelectedClip();
        if (clip instanceof TextTemplateClip) {
            if (((TextTemplateClip) clip).getTextCount() > 1) {
                inputEdit.setInputEnabled(false);
            } else {
                inputEdit.setInputEnabled(true);
            }
        } else {
            inputEdit.setInputEnabled(true);
        }
    }

    /**
     * Also registers this fragment as the tab listener. The watcher pushes each edit to the
     * selected clip, or to the default layer when the index is -1.
     */
    public final void setupTextWatcher() {
        tabLayout.addOnTabSelectedListener(this);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps input at 200 characters. Pasting 250 keeps the first 200, moves the cursor
                // to the end and shows a toast. The setText call re-enters the watcher with 200
                // characters, which passes the check and writes that text.
                if (s.length() > 200) {
                    s = s.subSequence(0, 200);
                    inputEdit.setText(s);
                    inputEdit.setSelection(s.length());
                    ToastUtils.show(AppContext.getInstance().getContext(), ResourceUtils.getString(R.string.main_edit_text_max_size, 200));
                }
                // An empty field is stored as the hint string, never as empty text.
                String inputText = s.length() == 0 ? getString(R.string.click_input_hint) : s.toString();
                if (getSelectedIndex() == -1) {
                    LayerParam.setLayerText(LayerParam.DEFAULT_LAYER, inputText, false);
                } else {
                    LayerParam.setClipText(getSelectedIndex(), inputText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputEdit.addTextChangedListener(textWatcher);
    }

    public final void clearInputFocus() {
        if (inputEdit != null) {
            inputEdit.clearFocus();
        }
    }

    public InputMethodManager inputMethodManager;

    /**
     * Does nothing when the keyboard is already marked shown. Otherwise showKeyboard runs after
     * 300 ms on a Handler bound to the calling thread's looper.
     */
    public final void scheduleShowKeyboard() {
        if (inputShown) {
            return;
        }
        new Handler().postDelayed(this::showKeyboard, 300L);
    }

    /**
     * The field is given focus before showSoftInput because the soft input is requested for that
     * view. inputShown becomes true whenever an input manager is found.
     */
    private void showKeyboard() {
        requestInputFocus();
        if (getActivity() != null && null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (null != inputMethodManager) {
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
            inputShown = true;
        }
    }

    /**
     * Makes the field focusable, including in touch mode, so requestFocus can take effect.
     */
    public final void requestInputFocus() {
        if (inputEdit != null) {
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
        }
    }

    /**
     * first is computed before super.onClipChanged runs, so it tells whether no clip was selected
     * before this change. A null clip closes the dialog through the close listener.
     */
    @Override
    public void onClipChanged(Clip<Object> clip) {
        boolean first;
        first = getSelectedIndex() == -1;

        super.onClipChanged(clip);
        if (clip == null) {
            if (getCloseListener() != null) {
                getCloseListener().onClose();
            }
            return;
        }

        updateInputState();

        // On the first selection the field keeps its current text. Only a switch from one clip to
        // another reloads the text from the clip.
        if (first) {
            return;
        }
        loadTextFromClip();
    }

    /**
     * An empty field takes text as its hint. Otherwise the existing text is set again and the
     * cursor moved to its end, with the watcher detached throughout.
     */
    public void setDefaultText(String text) {
        showInput();
        if (inputEdit != null) {
            inputEdit.removeTextChangedListener(textWatcher);
            String string = inputEdit.getText().toString();
            if (TextUtils.isEmpty(string)) {
                inputEdit.setHint(text);
            } else {
                inputEdit.setText(string);
                inputEdit.setSelection(TextUtils.isEmpty(string) ? 0 : string.length());
            }
            inputEdit.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Creates the list on first use. The same listener may be added twice and is then called
     * twice.
     */
    public void addListener(ClipChangeListener changeListener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(changeListener);
    }

    /**
     * Removes one occurrence of the listener; does nothing if no listener was ever added.
     */
    public void removeListener(ClipChangeListener changeListener) {
        if (changeListeners != null) {
            changeListeners.remove(changeListener);
        }

    }

    /**
     * If the player is prepared, it sets pendingPlay and refreshes playback, and the listener
     * applies the motion when status 103 arrives. Otherwise the motion is applied through the
     * callback at once.
     */
    public final void playMotion(ChangeMotion motion2) {
        motion = motion2;
        if (playbackListener == null) {
            playbackListener = new MediaPlayerWrapper.EmptyProgressListener() {
                @Override
                public void onPlayStatusChanged2(long status) {
                    // Apply the pending motion once playback reports status 103
                    if (rootView != null && 103L == status && pendingPlay) {
                        pendingPlay = false;
                        if (callback != null && motion != null) {
                            callback.setMotion(motion);
                        }
                    }
                }
            };
            PlaybackController.getInstance().setCallback(playbackListener);
        }
        if (PlaybackController.getInstance().isPrepared()) {
            pendingPlay = true;
            PlaybackController.getInstance().refresh();
        } else {
            pendingPlay = false;
            if (callback != null && motion != null) {
                callback.setMotion(motion);
            }
        }


    }

    /**
     * Resets the art-text tracking, so it is not reported, and posts the clip id on the
     * "event_update_template" bus channel.
     */
    public void notifyTemplateUpdate() {
        materialIndex=0;
        pendingMaterial = null;
        LiveEventBus.get("event_update_template", Integer.class).post(getClipId());
    }
    /**
     * Sends up to five groups of analytics: art-text material, stored track material, template,
     * and two motion materials. Each group sends a "material_edit_apply" event as a JSON string
     * and again as a JSON object; the groups from the stored track material on also carry a
     * channel.
     */
    public void reportMaterialEdits() {
        if(pendingMaterial != null){
            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
            trackMaterialBean.element_unique_id = pendingMaterial.getSlug();
            trackMaterialBean.material_unique_id = pendingMaterial.getGroupSlug();
            trackMaterialBean.material_name = pendingMaterial.getName();
            trackMaterialBean.material_type = TrackMaterialBean.getTypeName(24);
            // Position is one-based here: materialIndex 2 is sent as "3". The template and motion
            // positions further down are sent as stored.
            trackMaterialBean.material_element_loc = "" + (materialIndex + 1);
            TrackEventUtils.trackEvent("material", "material_edit_apply", JsonUtils.toJson(trackMaterialBean));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", pendingMaterial.isVipOnly() ? "1" : "0");
                jsonObject.put("material_element_loc", trackMaterialBean.material_element_loc);
                jsonObject.put("element_unique_id", trackMaterialBean.element_unique_id);
                jsonObject.put("material_unique_id", trackMaterialBean.material_unique_id);
                jsonObject.put("material_name", trackMaterialBean.material_name);
                jsonObject.put("material_type", trackMaterialBean.material_type);
                TrackEventUtils.trackEventWithJson("material_edit_apply", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (trackMaterial != null) {
            TrackEventUtils.trackEvent("material", "material_edit_apply", JsonUtils.toJson(trackMaterial));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", "0");
                jsonObject.put("material_element_loc", trackMaterial.material_element_loc);
                jsonObject.put("element_unique_id", trackMaterial.element_unique_id);
                jsonObject.put("material_unique_id", trackMaterial.material_unique_id);
                jsonObject.put("material_name", trackMaterial.material_name);
                jsonObject.put("material_type", trackMaterial.material_type);
                MarketSelectedBean selected = MarketManager.getInstance().getSelected(15);
                // Uses the channel of market category 15 when it is set and non-empty, and "1"
                // otherwise.
                if (selected != null && !TextUtils.isEmpty(selected.getChannle())) {
                    jsonObject.put("material_channel", selected.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.trackEventWithJson("material_edit_apply", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (textTemplate != null) {
            // The template event JSON is built by string concatenation, with an empty item_slug
            // when no item was recorded.
            TrackEventUtils.trackEvent("Text_Data",
                    "text_template_apply",
                    "{\"id\":\"" + textTemplate.getId()
                            + "\",\"slug\":\"" + textTemplate.getSlug()
                            + "\",\"item_slug\":\"" + (textStyleItem == null ? "" : textStyleItem.getItemSlug())
                            + "\"}");
        }
        if (textStyleItem != null) {
            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
            trackMaterialBean.element_unique_id = textStyleItem.getItemSlug();
            trackMaterialBean.material_unique_id = textStyleItem.getGroupOnlyKey();
            trackMaterialBean.material_name = textStyleItem.getGroupSlug();
            trackMaterialBean.material_type = TrackMaterialBean.getTypeName(19);
            trackMaterialBean.material_element_loc = "" + templateIndex;
            TrackEventUtils.trackEvent("material", "material_edit_apply", JsonUtils.toJson(trackMaterialBean));
            JSONObject jsonObject = new JSONObject();
            try {
                if (textStyleItem.getResource() != null) {
                    // The material counts as pro when the resource state manager says it is not
                    // accessible for category 19. Without a resource it is sent as "0".
                    boolean vip = !ResourceStateManager2.getInstance().isAccessible(textStyleItem.getResource().getCommonBean(), trackMaterialBean.material_unique_id, 19);
                    jsonObject.put("is_pro_material", vip ? "1" : "0");
                } else {
                    jsonObject.put("is_pro_material", "0");
                }
                jsonObject.put("material_element_loc", trackMaterialBean.material_element_loc);
                jsonObject.put("element_unique_id", trackMaterialBean.element_unique_id);
                jsonObject.put("material_unique_id", trackMaterialBean.material_unique_id);
                jsonObject.put("material_name", trackMaterialBean.material_name);
                jsonObject.put("material_type", trackMaterialBean.material_type);
                MarketSelectedBean selected = MarketManager.getInstance().getSelected(19);
                if (selected != null && !TextUtils.isEmpty(selected.getChannle())) {
                    jsonObject.put("material_channel", selected.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.trackEventWithJson("material_edit_apply", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (motionMaterial != null) {
            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
            // When the download task has a market bean, that bean's key fills both the element and
            // the material id. Otherwise the slug and group id are used.
            if (motionMaterial.getDownloadTask() != null && motionMaterial.getDownloadTask().getMarketBean() != null) {
                trackMaterialBean.element_unique_id = motionMaterial.getDownloadTask().getMarketBean().getOnlyKey();
                trackMaterialBean.material_unique_id = motionMaterial.getDownloadTask().getMarketBean().getOnlyKey();
            } else {
                trackMaterialBean.element_unique_id = motionMaterial.getSlug();
                trackMaterialBean.material_unique_id = motionMaterial.getGroupId();
            }
            trackMaterialBean.material_type = "text_motion";
            trackMaterialBean.material_name = motionMaterial.getName();
            trackMaterialBean.material_element_loc = String.valueOf(motionIndex);

            TrackEventUtils.trackEvent("material", "material_edit_apply", JsonUtils.toJson(trackMaterialBean));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", "0");
                jsonObject.put("material_element_loc", trackMaterialBean.material_element_loc);
                jsonObject.put("element_unique_id", trackMaterialBean.element_unique_id);
                jsonObject.put("material_unique_id", trackMaterialBean.material_unique_id);
                jsonObject.put("material_name", trackMaterialBean.material_name);
                jsonObject.put("material_type", trackMaterialBean.material_type);
                MarketSelectedBean selected = MarketManager.getInstance().getSelected(14);
                if (selected != null && !TextUtils.isEmpty(selected.getChannle())) {
                    jsonObject.put("material_channel", selected.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.trackEventWithJson("material_edit_apply", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (motionMaterial2 != null) {
            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
            // Same id choice as the first motion material, with its own position.
            if (motionMaterial2.getDownloadTask() != null && motionMaterial2.getDownloadTask().getMarketBean() != null) {
                trackMaterialBean.element_unique_id = motionMaterial2.getDownloadTask().getMarketBean().getOnlyKey();
                trackMaterialBean.material_unique_id = motionMaterial2.getDownloadTask().getMarketBean().getOnlyKey();
            } else {
                trackMaterialBean.element_unique_id = motionMaterial2.getSlug();
                trackMaterialBean.material_unique_id = motionMaterial2.getGroupId();
            }
            trackMaterialBean.material_type = "text_motion";
            trackMaterialBean.material_name = motionMaterial2.getName();
            trackMaterialBean.material_element_loc = String.valueOf(motionMaterial2Loc);

            TrackEventUtils.trackEvent("material", "material_edit_apply", JsonUtils.toJson(trackMaterialBean));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", "0");
                jsonObject.put("material_element_loc", trackMaterialBean.material_element_loc);
                jsonObject.put("element_unique_id", trackMaterialBean.element_unique_id);
                jsonObject.put("material_unique_id", trackMaterialBean.material_unique_id);
                jsonObject.put("material_name", trackMaterialBean.material_name);
                jsonObject.put("material_type", trackMaterialBean.material_type);
                MarketSelectedBean selected = MarketManager.getInstance().getSelected(14);
                if (selected != null && !TextUtils.isEmpty(selected.getChannle())) {
                    jsonObject.put("material_channel", selected.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.trackEventWithJson("material_edit_apply", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAction() {
        // Forwards the action only when the style page is current; on any other page it does
        // nothing.
        if (tabPageLayout != null && tabPageLayout.getCurrentFragment() instanceof TextEditFragment) {
            Fragment currentFragment = tabPageLayout.getCurrentFragment();
            ((TextEditFragment) currentFragment).onAction();
        }
    }

    @Override
    public void onHeightChanged(int scrollY, int oldScrollY) {
        // A height above 100 counts as the keyboard being open: the height goes to selectTabPage
        // and the callback is told it is visible. Otherwise 0 is passed and the state is cleared.
        if (scrollY > 100) {
            selectTabPage(scrollY);
            inputShown=true;
            if (callback != null) {
                callback.setKeyboardVisible(true);
            }
        } else {
            selectTabPage(0);
            inputShown=false;
            if (callback != null) {
                callback.setKeyboardVisible(false);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab id comes from tabItems at the tab's position. The page tabs hide the keyboard
        // with clearInput true; the edit ids schedule the keyboard; the format and font ids hide
        // it without clearing.
        int tabId = tabItems.get(tab.getPosition()).getTabId();
        switch (tabId) {
            case 2212:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_style");
                TrackEventUtils.trackClick("text_data", "button", "text_style");
                break;
            case 2206:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_font");
                TrackEventUtils.trackClick("text_data", "button", "text_font");
                break;
            case 2201:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_template");
                TrackEventUtils.trackClick("text_data", "button", "text_template");
                break;
            case 2217:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_color_print");
                TrackEventUtils.trackClick("text_data", "button", "text_color_print");
                break;
            case 2213:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_animation");
                break;

            case 2208:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_color");
                TrackEventUtils.trackClick("text_data", "button", "text_color");

                break;
            case 2215:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_position");

                break;
            case 2242:
                hideKeyboard(true);
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "Text_format");

                break;
            case 22012:
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_edit");
                TrackEventUtils.trackClick("text_data", "button", "text_edit");

                scheduleShowKeyboard();
                break;
            case 22022://文字模板七个btn编辑
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_tem_edit");
                TrackEventUtils.trackClick("text_data", "button", "text_tem_edit");

                scheduleShowKeyboard();
                break;
            case 22026://文字模板七个btn排版
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_tem_format");
                TrackEventUtils.trackClick("text_data", "button", "text_tem_format");

                hideKeyboard(false);
                break;
            case 22024://文字模板七个btn颜色
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_tem_color");
                TrackEventUtils.trackClick("text_data", "button", "text_tem_color");

                hideKeyboard(true);
                break;
            case 22023://文字模板七个btn字体
                TrackEventUtils.trackEvent("Text_Data", "Text_click", "text_tem_font");
                TrackEventUtils.trackClick("text_data", "button", "text_tem_font");

                hideKeyboard(false);
                break;
        }
        // Every selection, whatever the id, ends with the analytics helper's tab-selected call.
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab hides the keyboard without passing 0 to selectTabPage.
        hideKeyboard(false);
    }

    /**
     * A template clip is read through getText(-1), falling back to getNormalText when that is
     * empty. A text equal to the hint string becomes the hint. A clip of neither type leaves text
     * null, which empties the field. Any exception is printed.
     */
    public final void loadTextFromClip() {
        try {
            Clip<?> clip = EditorManager.getEditManager().getClipById(getClipId());
            String text = null;
            String st= getString(R.string.click_input_hint);
            if (clip instanceof TextClip) {
                text = ((TextClip) clip).getText();
            }
            if (clip instanceof TextTemplateClip) {
                text = ((TextTemplateClip) clip).getText(-1);
                if (TextUtils.isEmpty(text)) {
                    text = ((TextTemplateClip) clip).getNormalText();
                }
            }
            if (st.equals(text)) {
                inputEdit.setHint(text);
            } else {
                inputEdit.setText(text);
            }
            // The cursor goes to the end only when the field has text.
            if (!TextUtils.isEmpty(inputEdit.getText())) {
                inputEdit.setSelection(inputEdit.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds maxValue down to a multiple of step and labels that bucket; a step of 0 becomes 10.
     * For example 37 with step 10 gives "30~40". Integer division truncates toward zero, so -7
     * with step 10 gives "0~10".
     */
    public static String rangeLabel(int maxValue, int step) {
        if (step == 0) {
            step = 10;
        }
        int from = maxValue / step * step;
        return from + "~" + (from + step);
    }

    /**
     * Moves a template clip to its next text slot, wrapping at the end: index 2 of 3 slots goes to
     * 0. The slot's text is shown with the watcher detached, and the hint string is shown as a
     * hint over an empty field.
     */
    private void cycleTemplateText() {
        Clip<?> clip = getSelectedClip();
        if (clip instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
            int nexIndex = textTemplateClip.getTextIndex() + 1;
            if (nexIndex >= textTemplateClip.getTextCount()) {
                nexIndex = 0;
            }
            textTemplateClip.setTextIndex(nexIndex);
            String text = textTemplateClip.getText(nexIndex);
            inputEdit.removeTextChangedListener(textWatcher);
            if (getString(R.string.click_input_hint).equals(text)) {
                inputEdit.setHint(text);
                inputEdit.setText(null);
            } else {
                inputEdit.setText(text);
            }
            inputEdit.addTextChangedListener(textWatcher);

        }
    }

    /**
     * Passes the clip to the listener set by setClipListener; does nothing when none is set.
     */
    public void notifyClipSelected(Clip clip){
        if(clipListener!=null){
            clipListener.onClipSelected(clip);
        }
    }

    public void setClipListener(ClipListener selectListener){
        this.clipListener=selectListener;
    }

    public void setCallback(TextEditCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives every edit this dialog forwards. The boolean on most methods is passed through from
     * the caller's change or sizeChange flag.
     */
    public interface TextEditCallback {

        void setText(String s, boolean present);

        void setShadow(TextShadow shadow, boolean present);

        void setTransform(int x, int y, double scaleX, double scaleY, boolean sizeChange);

        void setAlignment(int align);

        void setOption(int option);

        void setSize(double size, boolean present);

        void setSpacing(int spacing);

        void setBorder(TextBorder border, boolean present);

        void setRatio(double ratio, boolean present);

        void setEnabled(int enabled, boolean present);

        void setMotion(ChangeMotion motion);

        void setKeyboardVisible(boolean visible);
    }

    /**
     * Bound in initViews. The playback listener checks it before applying a pending motion.
     */
    public View rootView;

    /** A tracked value with the given number of decimals. */
    public static String formatValue(int value, int decimals) {
        // Locale.US fixes the decimal separator as a dot. For example value 5 with 2 decimals
        // gives "5.00", and 0 decimals gives "5".
        return String.format(java.util.Locale.US, "%." + decimals + "f", (double) value);
    }

}
