/*
 * Base class for dialog fragments anchored to the bottom of the screen. onCreateView makes the
 * window fill the screen and pins the content to the bottom, using the offset and height each
 * subclass supplies. It then inflates and binds the subclass layout, runs initContentView and then
 * initData, and subscribes four event-bus observers. Touches on the transparent area around the
 * sheet are replayed to the host activity, so the screen behind stays usable, and a tap without a
 * drag dismisses. Lifecycle callbacks push FragmentEvent values into lifecycleSubject for
 * bindToLifecycle. The show overrides add the fragment themselves and do nothing once state is
 * saved.
 */
package app.dialog;

import app.log.LogDispatcher;

import androidx.fragment.app.DialogFragment;

import config.DebugConfig;
import util.ScreenUtils;

import io.reactivex.subjects.BehaviorSubject;

import com.trello.rxlifecycle2.LifecycleTransformer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldaza.R;
import com.soldaza.phone.business.event.ClipSelectedStateChangedEvent;
import com.soldaza.phone.business.event.MainTrackDraggingStatChangedEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.lang.reflect.Field;

public abstract class BaseBottomDialog extends DialogFragment
{

	/**
	 * Observers are created in registerBusObservers and kept in fields so unregisterBusObservers
	 * can remove the very same instances; they are registered with observeForever, so they stay
	 * active until that removal.
	 */
	public  Observer<MainTrackDraggingStatChangedEvent> draggingObserver;
	public Observer<Boolean> fullScreenObserver;
	public Observer<ClipSelectedStateChangedEvent> clipSelectedObserver;
	public Observer<Object> undoRedoObserver;
	/**
	 * Receives one FragmentEvent per lifecycle callback below; as a BehaviorSubject it replays the
	 * latest event to late subscribers, which bindToLifecycle relies on.
	 */
	public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
	public DialogInterface.OnDismissListener dismissListener;
	public Unbinder unbinder;
	/**
	 * Set by handleTouch once a drag moves more than 30 px from the ACTION_DOWN point stored in
	 * startX/startY; onOutsideClick ignores the click while it is true, so ending a drag does not
	 * dismiss.
	 */
	public boolean touchMoved;
	public float startX;
	public float startY;
	/**
	 * Latest selected clip id, from ClipSelectedStateChangedEvent or setClipId; values above 0
	 * count as a selected clip.
	 */
	public int clipId;

	/**
	 * 数据的刷新
	 */
	public abstract void initData();

	public abstract int getLayoutId();

	public abstract void initContentView(View contentView);

	/**
	 * Pixels kept clear at the bottom: used as window y, content bottom margin, the bottom touch
	 * band in handleTouch and part of the slide-down distance.
	 */
	public abstract int getBottomOffset();

	/**
	 * Becomes the height of the android.R.id.content container, which is the visible sheet.
	 */
	public abstract int getContentHeight();


	/**
	 * When true, a tap on the area outside the sheet dismisses, and an ACTION_UP in the bottom
	 * band is not consumed.
	 */
	public boolean isCancelableOnOutside(){
		return true;
	}

	/**
	 * When true, a clip-selection event with clipId of 0 or less dismisses the dialog.
	 */
	public boolean isDismissWhenNoClip(){
		return true;
	}

	/**
	 * When true, FLAG_DIM_BEHIND is cleared so the screen underneath is not darkened.
	 */
	public abstract boolean shouldClearDimBehind();

	public boolean usesBottomAnimation() {
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// With no dialog or window, all window setup is skipped; the layout is still inflated,
		// bound and initialized below.
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			if (window != null) {
				View view = window.getDecorView();
				// 去除系统设置的 padding
				view.setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams param = window.getAttributes();
				// The window fills the screen so the root around the content can catch outside
				// touches; the sheet's own size comes from the content layout params set below.
				param.width = WindowManager.LayoutParams.MATCH_PARENT;
				param.height = WindowManager.LayoutParams.MATCH_PARENT;
				param.y = getBottomOffset();
				if (usesBottomAnimation()) {
					param.windowAnimations = R.style.BottomDialogAnimation;
				}
				// Gravity and bottom margin are applied only when the params support them; the
				// height is always overwritten.
				View content = view.findViewById(android.R.id.content);
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
				}
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) lp).bottomMargin = getBottomOffset();
				}
				lp.height = getContentHeight();
				content.setLayoutParams(lp);

				/*
				 * 设置根布局可点击，点击其下方的View时，使其不可点击（否则它下方的View会获取点击事件）。
				 */
				content.setFocusable(true);
				content.setFocusableInTouchMode(true);
				// The content's parent is the area around the sheet: its click listener dismisses
				// and its touch listener replays events to the activity.
				View root = (View) content.getParent();
				root.setOnClickListener((v)-> onOutsideClick(v));
				root.setOnTouchListener((v, event) -> handleTouch(v, event));
				// Applies width, height, y and animation, which were changed on param above.
				window.setAttributes(param);

				if(shouldClearDimBehind()){
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
				// A default ColorDrawable has color 0, which replaces the dialog background with a
				// transparent one.
				window.setBackgroundDrawable(new ColorDrawable());
			}
		}

		// 禁止外层 View 点击
		int layoutId = getLayoutId();
		// rootView is focusable and clickable so touches inside the sheet are consumed there and
		// never reach the outside root's listeners.
		View rootView = inflater.inflate(layoutId, null);
		rootView.setFocusable(true);
		rootView.setClickable(true);

		// unbinder is kept so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, rootView);

		// Views are bound before initContentView and initData; bus observers are registered last,
		// so an event-driven refresh or dismiss finds the content already set up.
		initContentView(rootView);
		initData();
		registerBusObservers();
		return rootView;
	}

	private void onOutsideClick(View rootView) {
		if (isCancelableOnOutside() && !touchMoved) {
			dismiss();
		}
	}

	/**
	 * Every event on the outside root is first replayed to the host activity. Returning false lets
	 * the root's own handling run, which turns a completed tap into onOutsideClick.
	 */
	private boolean handleTouch(View rootView, MotionEvent event) {
		Activity activity = null;
		if (getContext() instanceof Activity) {
			activity = (Activity) getContext();
			try {
				activity.dispatchTouchEvent(event);
			} catch (Exception exception) {
				exception.printStackTrace();
				// Debug builds rethrow the failure; other builds only print it.
				if(DebugConfig.isDebug()){
					throw new RuntimeException(exception);
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 返回 true 则事件被拦截，不再分发
			if (event.getY() > rootView.getHeight() - getBottomOffset()) {
				return !isCancelableOnOutside();
			}
			if (activity==null){
				return false;
			}
			// 抬起点落在中央导航区域内时，将事件改为取消
			View target = activity.findViewById(R.id.cl_center_navigation);
			if (target != null) {
				int[] location = new int[2];
				target.getLocationOnScreen(location);
				Rect rect = new Rect(
						location[0],
						location[1],
						location[0] + target.getWidth(),
						location[1] + target.getHeight()
				);
				// Raw coordinates are used because rect is built from on-screen positions.
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();
				if (rect.contains(touchX, touchY)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Either axis can trip the 30 px threshold; for example, down at (100,100) and a move
			// to (100,135) sets touchMoved.
			if (Math.abs(event.getX() - startX) > 30 || Math.abs(event.getY() - startY) > 30) {
				touchMoved = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
			touchMoved = false;
		}
		return false;
	}

	private void onDraggingChanged(MainTrackDraggingStatChangedEvent event){
		if (event.isDragging()) {
			slideDown();
		} else {
			slideUp();
		}
	}

	public final void slideDown(){
		if(getContext() == null){
			return;
		}
		if(getDialog() == null || getDialog().getWindow()==null){
			return;
		}
		View decorView = getDialog().getWindow().getDecorView();
		// The two decorView heights cancel out, so dy is the bottom offset plus the navigation bar
		// height; for example, 200 + 48 moves the window 248 px down.
		float dy = decorView.getHeight() + getBottomOffset()+ScreenUtils.getNavigationBarHeight(getContext())- decorView.getHeight();
		decorView.animate().translationY(dy).start();
	}

	public final void slideUp(){
		if(getContext() == null){
			return;
		}
		if(getDialog() == null || getDialog().getWindow()==null){
			return;
		}
		View decorView = getDialog().getWindow().getDecorView();
		// Skips starting an animation when the window is already at rest.
		if(decorView.getTranslationY() != 0) {
			decorView.animate().translationY(0).start();
		}
	}


	/**
	 * Only true dismisses; false leaves the dialog as it is.
	 */
	private void onFullScreenChanged(Boolean isFullScreen){
		if(isFullScreen) {
			dismissAllowingStateLoss();
		}
	}

	private void onClipSelectedChanged(ClipSelectedStateChangedEvent event){
		clipId = event.clipId;
		// A positive id refreshes; otherwise the id is still stored and the dialog closes only if
		// isDismissWhenNoClip allows it.
		if (clipId > 0) {
			refresh();
		} else if(isDismissWhenNoClip()) {
			dismissAllowingStateLoss();
		}
	}

	private void onUndoRedoChanged(Object event) {
		refresh();
	}

	/**
	 * Empty hook for subclasses; it runs on setClipId, on positive clip-selection events and on
	 * every undo_redo event.
	 */
	public void refresh() {
	}

	public int getClipId() {
		return clipId;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	public void setClipId(int clipId) {
		this.clipId = clipId;
		refresh();
	}

	/**
	 * The concrete class name is the tag, so showNow's tag check stops a second instance of the
	 * same subclass from being added to this manager.
	 */
	public void showWithTag(FragmentManager fragmentManager) {
		showNow(fragmentManager, this.getClass().getName());
	}

	/**
	 * Two channels are keyed by event class and two by the strings play_full_screen and undo_redo;
	 * unregisterBusObservers must use the same keys and types to remove them.
	 */
	private void registerBusObservers() {
		draggingObserver = event -> onDraggingChanged(event);
		fullScreenObserver = isFullScreen -> onFullScreenChanged(isFullScreen);
		clipSelectedObserver = event -> onClipSelectedChanged(event);
		undoRedoObserver = event -> onUndoRedoChanged(event);
		LiveEventBus.get(MainTrackDraggingStatChangedEvent.class)
				.observeForever(draggingObserver);
		LiveEventBus.get("play_full_screen", Boolean.class)
				.observeForever(fullScreenObserver);
		LiveEventBus.get(ClipSelectedStateChangedEvent.class)
				.observeForever(clipSelectedObserver);
		LiveEventBus.get("undo_redo", Object.class).
				observeForever(undoRedoObserver);
	}

	/**
	 * Sets DialogFragment's private mDismissed to false and mShownByMe to true by reflection,
	 * standing in for the state super.show would set, because these overrides add the fragment
	 * themselves. A lookup failure is only logged.
	 */
	private void markShownByMe() {
		try {
			Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
			mDismissedField.setAccessible(true);
			mDismissedField.setBoolean(this, false);

			Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
			mShownByMeField.setAccessible(true);
			mShownByMeField.setBoolean(this, true);
		} catch (Exception e) {
			LogDispatcher.error("BaseBottomDialog", Log.getStackTraceString(e));
		}
	}

	/**
	 * The null checks allow calling this before registration has happened.
	 */
	public final void unregisterBusObservers() {
		if (draggingObserver != null) {
			LiveEventBus.get(MainTrackDraggingStatChangedEvent.class).removeObserver(draggingObserver);
		}
		if (fullScreenObserver != null) {
			LiveEventBus.get("play_full_screen", Boolean.class).removeObserver(fullScreenObserver);
		}
		if (clipSelectedObserver != null) {
			LiveEventBus.get(ClipSelectedStateChangedEvent.class).removeObserver(clipSelectedObserver);
		}

		if (undoRedoObserver != null) {
			LiveEventBus.get("undo_redo", Object.class).removeObserver(undoRedoObserver);
		}
	}

	public final void cancelAnimation() {
		if(getDialog() == null || getDialog().getWindow()==null){
			return;
		}
		View decorView = getDialog().getWindow().getDecorView();
		if (decorView.animate() == null) {
			return;
		}
		decorView.animate().cancel();
	}

	/**
	 * The returned transformer ends the bound stream at the fragment event that pairs with the
	 * latest one held in lifecycleSubject.
	 */
	public final <T> LifecycleTransformer<T> bindToLifecycle() {
		return com.trello.rxlifecycle2.android.RxLifecycleAndroid.bindFragment(lifecycleSubject);
	}

	@Override
	public void dismiss() {
		// Without a fragment manager there is nothing to dismiss; otherwise the
		// state-loss-tolerant path is used so dismissing after state is saved does not throw.
		if (getFragmentManager() == null) {
			return;
		}
		super.dismissAllowingStateLoss();
		dismissAllowingStateLoss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		// Any exception from the framework dismiss is logged as a warning instead of propagating.
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			LogDispatcher.warn("1718test","dismissAllowingStateLoss: maybe getParentFragmentManager is null");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		lifecycleSubject.onNext(FragmentEvent.ATTACH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleSubject.onNext(FragmentEvent.CREATE);
	}

	@Override
	public void onDestroy() {
		// Teardown events are emitted before super runs and setup events after it.
		lifecycleSubject.onNext(FragmentEvent.DESTROY);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Releases view bindings, bus observers and the dismiss listener, so the static bus holds
		// no reference to the destroyed view.
		lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
		super.onDestroyView();
		if(unbinder != null) {
			unbinder.unbind();
		}
		unregisterBusObservers();
		dismissListener = null;
	}

	@Override
	public void onDetach() {
		lifecycleSubject.onNext(FragmentEvent.DETACH);
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops any slide animation still running before the listener is told about the dismissal.
		cancelAnimation();
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onPause() {
		lifecycleSubject.onNext(FragmentEvent.PAUSE);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleSubject.onNext(FragmentEvent.RESUME);
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleSubject.onNext(FragmentEvent.START);
	}

	@Override
	public void onStop() {
		lifecycleSubject.onNext(FragmentEvent.STOP);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Committing after state is saved would throw, so the call becomes a no-op.
		if (manager == null || manager.isStateSaved()) {
			return;
		}
		// Blocks a repeat only when this instance is already added and its tag is found.
		if (isAdded() && !TextUtils.isEmpty(tag) && manager.findFragmentByTag(tag) != null) {
			return;
		}
		// Pending transactions run at once so the dialog is added before return; failures are only
		// logged.
		show(manager.beginTransaction(), tag);
		try {
			manager.executePendingTransactions();
		} catch (Exception e) {
			LogDispatcher.error("BaseBottomDialog", "manager.executePendingTransactions err == " + Log.getStackTraceString(e));
		}
	}

	@Override
	public void showNow(FragmentManager manager, String tag) {
		if (manager == null || manager.isStateSaved()) {
			return;
		}
		// Unlike show, any fragment already holding this tag blocks the add, whether or not it is
		// this instance; the commit then happens synchronously.
		if (!TextUtils.isEmpty(tag) && manager.findFragmentByTag(tag) != null) {
			return;
		}
		markShownByMe();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitNow();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns -1 for a null transaction, otherwise the id from commit.
		if (transaction == null) {
			return -1;
		}
		markShownByMe();
		transaction.add(this, tag);
		return transaction.commit();
	}

}
