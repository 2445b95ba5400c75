/*
 * Base activity for the app's screens. It supplies a shared options menu (log out, full screen,
 * about, settings) that only acts once the session guard passes, and sends title and subtitle
 * changes to both the window and the toolbar action bar. Settings come from the session manager,
 * and the peek variants return null instead of propagating IllegalStateException. The main view is
 * looked up by a fixed id in the root view, and every setContentView variant hides the soft
 * keyboard. onGuardCreateSuccess turns on the default background, and each later
 * onGuardResumeSuccess applies it along with the one-time overflow styling.
 */
package pl.torvavik.projects.android.datezone.activities;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.NoSuchElementException;

import pl.torvavik.base.android.activities.BackgroundTrackingActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.activities.ActivityWithMainView;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SwipeListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class BaseDatezoneActivity extends BackgroundTrackingActivity
		implements
		ActivityWithMainView,
		SwipeListener,
		SessionManager.SessionGuard.IExtendedSettingsGuarded {

	@Nullable
	private View _contentViewChildBeforeProgress;

	/**
	 * @return the _contentViewChildBeforeProgress
	 */
	private View getContentViewChildBeforeProgress() {
		return _contentViewChildBeforeProgress;
	}

	private boolean _setDefaultBg;

	private boolean _defaultOverflowPropertiesSet;

	/**
	 * Kept so that a listener waiting for the logout view from an earlier menu creation can be
	 * removed before a new one is added.
	 */
	@Nullable
	private View.OnLayoutChangeListener _logoutLayoutListener;

	/**
	 * set whether background from settings should be applied on resume
	 * 
	 * @param setDefaultBg
	 *            [true=set background from settings]
	 */
	public void setDefaultBg(boolean setDefaultBg) {
		_setDefaultBg = setDefaultBg;
	}

	/**
	 * Returning 0 here makes onCreateOptionsMenu fall back to menu_home.
	 */
	protected int getMenuIdToInflate() {
		return R.menu.menu_home;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean show = super.onCreateOptionsMenu(menu);
		getMenuInflater()
				.inflate(getMenuIdToInflate() == 0 ? R.menu.menu_home
						: getMenuIdToInflate(), menu);
		// A tap on the logout item asks via SessionDialogs with false; a long click on its view
		// passes true instead.
		final MenuItem logOutMenuItem = menu
				.findItem(R.id.itemLogOut);
		if (logOutMenuItem != null) {
			final int itemId = logOutMenuItem.getItemId();

			View logoutMenuView = logOutMenuItem.getActionView();
			// With no action view yet, the decor view is watched on every layout until a view with
			// the item's id appears; the listener then wires the long click and removes itself.
			if (logoutMenuView == null) {
				// menu item view not yet laid out - attach listener once it appears
				if (_logoutLayoutListener != null) {
					getWindow().getDecorView().removeOnLayoutChangeListener(
							_logoutLayoutListener);
				}
				getWindow().getDecorView().addOnLayoutChangeListener(
						_logoutLayoutListener = new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left,
									int top, int right, int bottom,
									int oldLeft, int oldTop, int oldRight,
									int oldBottom) {
								View logoutBtn = v.getRootView().findViewById(
										itemId);
								if (logoutBtn != null) {
									logoutBtn
											.setOnLongClickListener(onLogoutLongClickListener);
									v.removeOnLayoutChangeListener(this);
								}

							}
						});
			} else {
				logoutMenuView
						.setOnLongClickListener(onLogoutLongClickListener);
			}

		}
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// A true result means the guard failed: the failure is only logged, nothing is dispatched,
		// and false is returned.
		if (SessionManager.guardExceptSession(this)) {
			getLogger().error("Guard onOptionsItemSelected failed by {}, from  {}",
					StackTraceInfo.getInvokingClassName(),
					StackTraceInfo.getCurrentClassName());
		} else {
			// A null item falls through and returns false.
			if (item != null) {
				int itemId = item.getItemId();
				if (itemId == R.id.itemLogOut) {
					new SessionDialogs(getActivityRegisteredCode()).showDialog(
							this, getSessionManager(), false);
					handled = true;
				} else if (itemId == R.id.itemFullScreen) {
					flipFullScreenState();
					handled = true;
				} else if (itemId == R.id.itemAbout) {
					WindowType.getById(WindowType.ABOUT_INFO.getId())
							.createDialog(this, getSettings()).show();
					handled = true;
				} else if (itemId == R.id.itemSettings) {
					SessionManager2 sM = peekSessionManager();
					if (sM != null) {
						// Opens settings with a fixed request code; without a session manager, an
						// error dialog is shown instead, and the item still counts as handled.
						sM.openSettings(this, 1112223333);
					} else {
						ExtendedDialog
								.createThemedDialog(
										this,
										getResources().getString(R.string.error),
										getResources()
												.getString(
														R.string.cant_execute_action_as)
												.concat(
														getResources()
																.getString(
																		R.string.session_manager_not_initialized_text)))
								.setCancelableAll(true).show();
					}
					handled = true;
				} else {
					handled = super.onOptionsItemSelected(item);
				}
			}

		}
		return handled;
	}

	protected void flipFullScreenState() {
		final Window win = getWindow();
		WindowManager.LayoutParams attrs = win.getAttributes();
		// Reads the current window flags, so each call toggles: flags containing FLAG_FULLSCREEN
		// get it cleared, otherwise it is set.
		boolean isFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (isFullScreen) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Converts the IllegalStateException from getSessionManager into a null result, so callers can
	 * test for absence instead of catching.
	 */
	public SessionManager2 peekSessionManager() throws IllegalStateException {
		SessionManager2 result = null;
		try {
			result = getSessionManager();
		} catch (IllegalStateException e) {
		}
		return result;
	}

	@Override
	public AppConfig getSettings() throws IllegalStateException {
		// The guard gets null when no session manager is available; a false guard result turns
		// into an IllegalStateException naming the invoking method.
		if (SessionManager.guardNullOrIllegalSettings(peekSessionManager(),
				false)) {
			return getSessionManager().getSettings();
		} else {
			throw new IllegalStateException(
					"Settings in illegal state called by: "
							+ StackTraceInfo.getInvoking2NdMethodName());
		}
	}

	public AppConfig peekSettings() throws IllegalStateException {
		AppConfig result = null;
		try {
			result = getSessionManager().getSettings();
		} catch (IllegalStateException e) {
		}
		return result;
	}

	/**
	 * True only when a main view exists and received the background; a settings failure or a
	 * missing main view gives false, and null settings clear the background.
	 */
	public boolean setBackgroundFromSettings() {
		try {
			AppConfig settings = getSettings();
			Drawable drawableBackground = settings != null ? settings
					.getBackgroundDrawable(true) : null;
			IActivityLayout mainView = getMainView();
			if (mainView != null) {
				mainView.setBackground(drawableBackground);
				return true;
			} else {
				return false;
			}
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public View getRootView() {
		return getWindow().getDecorView().getRootView();

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		disableSoftKeyboardPopup();
	}

	/**
	 * Left empty so that title changes are applied only through the setTitle overloads below.
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
	}

	/**
	 * A null config gives color -1, which leaves the toolbar title color unchanged.
	 */
	public void setTitle(int titleId, AppConfig appConfig) {
		setTitle(getText(titleId),
				appConfig != null ? appConfig.getToolbarTextColor() : -1, -1);
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitle(title, -1, -1);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	public void setTitle(CharSequence title, int color, int size) {
		// Stores the title in the mTitle field by name, because these overloads bypass the
		// framework setTitle; setTitleColor reads it back through getTitle().
		ReflectionsBase.set(this, "mTitle", title);
		Window window = getWindow();
		if (window != null) {
			window.setTitle(title);
			if (color != 0) {
				window.setTitleColor(color);
			}
		}
		// The toolbar part is skipped when the action bar is not a ToolbarActionBar; -1 for size
		// or color keeps the current value, and size is taken in dip.
		ToolbarActionBar abas = getTBABNotTrow();
		if (abas != null) {
			abas.setTitle(title);
			if (size != -1) {
				abas.setTitleSize(TypedValue.COMPLEX_UNIT_DIP, size);
			}
			if (color != -1) {
				abas.setTitleColor(color);
			}
		}

	}

	public void setTitle(int titleId, int size) {
		setTitle(getText(titleId), size);
	}

	public void setTitle(CharSequence title, int size) {
		setTitle(title, -1, size);
	}

	@Override
	public void setTitleColor(int textColor) {
		// Re-applies the current title so that only the color changes.
		setTitle(getTitle(), textColor, -1);
	}

	public void setSubTitleColor(int textColor) {
		setSubTitle(textColor, -1);
	}

	/**
	 * Sets the text first, then delegates styling to setSubTitle(int, int) with the same -1 "keep"
	 * convention.
	 */
	public void setSubTitle(CharSequence subTitle, int color, int size) {
		ToolbarActionBar abas = getTBABNotTrow();
		if (abas != null) {
			abas.setSubtitle(subTitle);
		}
		setSubTitle(color, size);
	}

	public void setSubTitle(int color, int size) {
		ToolbarActionBar abas = getTBABNotTrow();
		if (abas != null) {
			if (size != -1) {
				abas.setSubtitleSize(TypedValue.COMPLEX_UNIT_DIP, size);
			}
			if (color != -1) {
				abas.setSubtitleColor(color);
			}
		}

	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		disableSoftKeyboardPopup();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		disableSoftKeyboardPopup();
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// Enables the settings background for every resume; a subclass can call
		// setDefaultBg(false) after this to opt out.
		setDefaultBg(true);
	}

	@Override
	public String onLinerShow(Liner liner) {
		return null;
	}

	@Override
	public boolean onLinerClick(Liner liner) {
		return false;
	}

	/**
	 * If no action bar exists, the main view is asked to bind its toolbar and the lookup is
	 * retried once; still none throws NoSuchElementException.
	 */
	public ActionBar getActionBarTryBind() throws NoSuchElementException {
		ActionBar ret = getActionBar();
		if (ret == null) {
			IActivityLayout mv = getMainView();
			if (mv != null) {
				mv.autoBindToolBar(this);
				ret = getActionBar();
			}
		}
		if (ret == null) {
			throw new NoSuchElementException(
					"Main view ToolBar was not applied or some other bind "
							+ "error!");
		} else {
			return getActionBar();
		}

	}

	void setDefaultOverflowProperties() {
		// Runs only once a ToolbarActionBar exists, so resumes before a toolbar is bound retry it
		// later.
		if (!isDefaultOverflowPropertiesSet() && getTBABNotTrow() != null) {
			// The flag is set before any work, so if getSettings throws below, later resumes do
			// not retry.
			_defaultOverflowPropertiesSet = true;
			setOverflowIcon(R.drawable.overflow_draw_32);
			AppConfig sett = getSettings();
			setOverflowBackground(sett.getToolbarExDrawable() != null ? sett
					.getToolbarExDrawable().getDrawable() : null);
			// Title and subtitle both take the toolbar text color from settings.
			setTitleColor(sett.getToolbarTextColor());
			setSubTitleColor(sett.getToolbarTextColor());
		}
	}

	public ToolbarActionBar getTBAB() throws NoSuchElementException {
		ActionBar ab = getActionBar();
		// Returns null, not an exception, when there is no action bar or it is not a
		// ToolbarActionBar.
		return (ToolbarActionBar) ((ab != null && ToolbarActionBar.class
				.isAssignableFrom(ab.getClass())) ? ab : null);
	}

	public ToolbarActionBar getTBABNotTrow() throws NoSuchElementException {
		ToolbarActionBar t = null;
		try {
			t = getTBAB();
		} catch (NoSuchElementException e) {
		}
		return t;
	}

	@Override
	public @Nullable
	IActivityLayout getMainView() {
		// Null when the current layout has no view with ContentViewId.
		return (IActivityLayout) getRootView().findViewById(MainView.ContentViewId);
	}

	/**
	 * A swipe on the main view; screens moving between items by swipes override it.
	 * @return true if the swipe was processed, which no plain screen does
	 */
	@Override
	public boolean onSwipeEvent(IActivityLayout activityLayout, int direction) {
		return false;
	}

	/**
	 * When the layout has no main view, builds a MainView from layoutRes and makes it the content
	 * view, which also hides the keyboard.
	 */
	public @Nullable
	IActivityLayout getMainView(int layoutRes) {
		IActivityLayout view = getMainView();
		if (view == null) {
			view = new MainView(this, layoutRes);
			if (view != null) {
				if (View.class.isAssignableFrom(view.getClass())) {
					setContentView((View) view);
				}
			}
		}
		return view;
	}

	protected void disableSoftKeyboardPopup() {
		Window window = getWindow();
		if (window != null) {
			// Applied after every content-view change, so the keyboard stays hidden even when a
			// layout has focusable inputs.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// no soft keyboard
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The long-click path shows the same session dialog as a tap but passes true; it consumes the
	 * event by returning true.
	 */
	private View.OnLongClickListener onLogoutLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			new SessionDialogs(getActivityRegisteredCode())
					.showDialog(
							BaseDatezoneActivity.this,
							getSessionManager(),
							true);
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		// A missing main view raises a NullPointerException here, which is caught and logged, so
		// super.onDestroy always runs.
		try {
			getMainView().destroyView();
		} catch (Exception e) {
			getLogger().warn("Error while tried destroy MainView: {}",
					e.getMessage());
		}
		super.onDestroy();

	}

	@Override
	protected void onGuardResumeSuccess() {
		super.onGuardResumeSuccess();
		// Nothing is styled while the activity is finishing.
		if (!isFinishing()) {
			if (_setDefaultBg) {
				setBackgroundFromSettings();
			}
			setDefaultOverflowProperties();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void submitRunnableTask(Runnable r, int priority) {
		// Hands the runnable and its priority to the executor that PoolApp.pEx returns for this
		// context; ordering by priority is up to that executor.
		PoolApp.pEx(this).execute(r, priority);
	}

	public boolean isDefaultOverflowPropertiesSet() {
		return _defaultOverflowPropertiesSet;
	}

}
