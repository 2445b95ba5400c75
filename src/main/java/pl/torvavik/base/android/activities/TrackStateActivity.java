/*
 * Relays activity lifecycle callbacks to weakly held observers as integer event codes, and after
 * post-resume also pushes a fragments-resumed code to active BaseFragment instances. Most
 * overridden callbacks run the framework method, log, then call notifyTrackStateChanged, which
 * walks the observer list in insertion order. Active fragments are found by reading the fragment
 * manager's private fields through reflection. Saving instance state and resuming also go through
 * reflection. Saving rebuilds the window and fragment bundles and the application dispatch itself,
 * and resume is routed through an instrumented application when one is present.
 */
package pl.torvavik.base.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

public class TrackStateActivity extends Activity
{
	/**
	 * Keys under which window and fragment state are put into the saved bundle; the last three
	 * constants name members reached by reflection.
	 */
	private static final String WINDOW_HIERARCHY_TAG = "android:viewHierarchyState";
	static final String FRAGMENTS_TAG = "android:fragments";
	public static final String FIELD_NAME_M_FRAGMENTS = "mFragments";
	public static final String METHOD_SAVE_ALL_STATE = "saveAllState";
	public static final String METHOD_DISPATCH_ACTIVITY_SAVE_INSTANCE_STATE = "dispatchActivitySaveInstanceState";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// track activity create event
		getLogger().debug("... called on create of {}...", StackTraceInfo.getCurrentClassName());
		// notify all observers
		notifyTrackStateChanged(this, StateEvent.CREATE);
	}

	/**
	 * Event codes handed to observers as plain ints; the annotation performs no checks. Within
	 * this class, code 4 is sent only to fragments, while observers get code 3 for the same
	 * moment.
	 */
	public @interface StateEvent {
		int CREATE = 1;
		int RESUME = 2;
		int POST_RESUME = 3;
		int FRAGMENTS_RESUMED = 4;
		int START = 5;
		int PAUSE = 6;
		int STOP = 7;
		int DESTROY = 8;
		int CONFIG_CHANGED = 9;
		int RESTART = 10;
	}
	/**
	 * Shares one wake lock across callers and counts acquires so releases never outnumber them:
	 * two acquire calls followed by three release calls release the lock twice and ignore the
	 * third.
	 */
	private static class WakeLockHolder{

		private static WakeLockHolder instance = null;

		private final PowerManager.WakeLock wakeLock;
		private int wakeCount = 0;

		private WakeLockHolder(Context context){
			wakeLock = getNewWakeLock(context);
		}

		/**
		 * Lazily built singleton without synchronization; the first caller's context creates the
		 * lock and contexts passed later are ignored.
		 */
		public static WakeLockHolder getInstance(Context context){
			if (instance == null)
				instance = new WakeLockHolder(context);
			return instance;
		}

		public void acquire(){
			wakeLock.acquire();
			wakeCount++;
		}

		public void release(){
			// without this, an exception would be thrown if wakelock isn't acquired yet
			if (wakeCount > 0) {
				wakeLock.release();
				wakeCount--;
			}
		}

		private static PowerManager.WakeLock getNewWakeLock(Context context){
			// Requests a screen-dim wake lock from the power service.
			PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).
					newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
							"My Tag");
			return wl;
		}
	}
	public interface TrackStateObserver
	{
		void onTrackedEvent(TrackStateActivity trackStateActivity, int event);
	}
	/**
	 * Observers are held weakly, so registering does not keep them alive; cleared references are
	 * skipped during notification but stay in the list, and adding the same observer twice
	 * notifies it twice.
	 */
	private List<WeakReference<TrackStateObserver>> _iTrakStateObservers = new ArrayList<WeakReference<TrackStateObserver>>();

	protected boolean isStrictDebugEnabled() {
		return RootLogger.get().isStrictDebugEnabled();
	}

	/**
	 * 
	 * @return root logger instance
	 */
	protected static Logger getLogger() {
		return RootLogger.get().getRootLogger();
	}

	/**
	 * add observer that will be notified on events
	 * @param iTrakStateObserver
	 */
	public void addTrackStateObserver(TrackStateObserver iTrakStateObserver){
		_iTrakStateObservers.add(new WeakReference<TrackStateObserver>(iTrakStateObserver));
	}
	/**
	 * 
	 * @param trackStateActivity current activity where event occured
	 * @param event event id
	 */
	protected void notifyTrackStateChanged(TrackStateActivity trackStateActivity,int event){
		// Only POST_RESUME has extra work: it first pushes FRAGMENTS_RESUMED to BaseFragments,
		// logging and swallowing any exception so observers are still notified. Every event,
		// POST_RESUME included, then reaches all live observers.
		switch(event){
			case StateEvent.POST_RESUME:

				try{
					// we dispatch resume to fragment on post resume..
					dispatchStateToFragment(StateEvent.FRAGMENTS_RESUMED);
					}catch(Exception ex){
						getLogger().error(ex.getMessage());
					}
				}
			for(WeakReference<TrackStateObserver> wto : _iTrakStateObservers){
				TrackStateObserver iTrakStateObserver = wto.get();
			if(iTrakStateObserver != null){
				iTrakStateObserver.onTrackedEvent(trackStateActivity, event);
			}
		}
	}
	/**
	 * Fragments are called in the order getActiveFragments returns them; reflective lookup
	 * failures are not caught here and surface to notifyTrackStateChanged, which catches them.
	 */
	private void dispatchStateToFragment(int eventState) {
		List<BaseFragment> baseFragments = getActiveFragments(BaseFragment.class);
		for(BaseFragment baseFragment : baseFragments){
			baseFragment.onActivityStateChanged(eventState);
		}
	}
	/**
	 * Reads the manager's private "mActive" list or sparse array by reflection. Null slots are skipped, and
	 * subclasses of fClass are included. If there is no manager or the list is empty, an empty
	 * list is returned, never null.
	 */
	public <F extends Fragment> List<F> getActiveFragments(Class<F> fClass) throws IllegalStateException{
		List<F> toReturn = new ArrayList<>();
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null){
			Object active = ReflectionsBase.get(fragmentManager,
							"mActive");
			// The private field may be a SparseArray or a List, so the sparse form is first
			// flattened into its values.
			List<Fragment> mActive = active instanceof SparseArray
					? sparseToList((SparseArray<Fragment>) active) : (List<Fragment>) active;
			if (mActive != null && !mActive.isEmpty()){
				// Iteration happens while holding the fragment manager's monitor.
				synchronized(fragmentManager){
					for(Fragment f: mActive){
						if(f != null && fClass.isAssignableFrom(f.getClass()))
							toReturn.add((F) f);
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * Copies values in index order and keeps null slots, which getActiveFragments filters out.
	 */
	private static List<Fragment> sparseToList(SparseArray<Fragment> sparse) {
		List<Fragment> list = new ArrayList<>();
		for (int i = 0; i < sparse.size(); i++)
			list.add(sparse.valueAt(i));
		return list;
	}
	/**
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getLogger().trace("... called on start of {}...", StackTraceInfo.getCurrentClassName());
		notifyTrackStateChanged(this, StateEvent.START);
	}
	/**
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		getLogger().trace("... called on stop of {}...",StackTraceInfo.getCurrentClassName());
		notifyTrackStateChanged(this, StateEvent.STOP);
	}
	/**
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getLogger().trace("... called on pause of {}...",StackTraceInfo.getCurrentClassName());
		notifyTrackStateChanged(this, StateEvent.PAUSE);
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		getLogger().trace("... called on restart {}...",StackTraceInfo.getCurrentClassName());
		notifyTrackStateChanged(this, StateEvent.RESTART);
	}
	/**
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getLogger().trace("... on configuration changed of {} ", StackTraceInfo.getCurrentClassName());
		notifyTrackStateChanged(this, StateEvent.CONFIG_CHANGED);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		getLogger().trace("... saving activity instance state of {} ", StackTraceInfo.getCurrentClassName());
		// The framework save method is not called; its steps are repeated here instead: window
		// hierarchy first, then fragment state, then the application's save-state dispatch.
		Bundle windowState = null;
		if(getWindow() != null)
			windowState = getWindow().saveHierarchyState();
		if(windowState != null)
			outState.putBundle(WINDOW_HIERARCHY_TAG, windowState);
		try{
			getLogger().trace("... saving activity child fragments instance state of {} ",
					StackTraceInfo.getCurrentClassName());
			// On JELLY_BEAN_MR1 the fragment manager is read from the activity's mFragments field,
			// and on other versions getFragmentManager() is used; saveAllState is then invoked
			// reflectively and its result is stored only if non-null.
			Object fm = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? ReflectionsBase.get(this, FIELD_NAME_M_FRAGMENTS) :
			getFragmentManager();
			Parcelable fms = (Parcelable)UtilsReflections.invokeMethodRecursiveAndReturn(
					METHOD_SAVE_ALL_STATE,
					fm,
					new Class<?>[]{},
					new Object[]{});
			if(fms != null)
				outState.putParcelable(FRAGMENTS_TAG, fms);
		}catch(IllegalStateException ise){
			// Only IllegalStateException is caught here; it is logged as a warning and saving
			// continues to the application dispatch.
			getLogger().warn(ise.getMessage());
		}
		getLogger().trace("... dispatching saved instance state of {} viz application callback ",
				StackTraceInfo.getCurrentClassName());
		Application application = getApplication();
		if(application != null){
			// The application's dispatch method is invoked reflectively with this activity and the
			// bundle; a false result is only logged.
			boolean did = UtilsReflections
					.invokedMethodRecursive(METHOD_DISPATCH_ACTIVITY_SAVE_INSTANCE_STATE,
							application,
							new Class<?>[]{Activity.class,Bundle.class},
							new Object[]{this,outState});
			if(!did)
				getLogger().warn("... failed to dispatch activity saved instance state from {}!",
						StackTraceInfo.getCurrentClassName());
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getLogger().trace("... restoring instance state of {}...",
				StackTraceInfo.getCurrentClassName());
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		getLogger().trace("... restoring persistent instance state of {}...",
				StackTraceInfo.getCurrentClassName());
	}
	/**
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// With an instrumented application, its dispatchActivityResumed(this, true) runs in place
		// of super.onResume(); without one, the framework method runs directly.
		BaseInstrumentedApp instrumentedApp = BaseInstrumentedApp.getAs(this);
		try{
			if(instrumentedApp != null){
				instrumentedApp.dispatchActivityResumed(this, true);
			}else{
				// no instrumented app so call our super
				super.onResume();
			}
		}finally{
			if(instrumentedApp != null){
				// super.onResume() was skipped, so mark the activity
				// as called to pass the framework's super call check
				UtilsReflections.setBool(this,
						"mCalled",true);
			}
			getLogger().trace("... called on resume of {}...",
					StackTraceInfo.getCurrentClassName());
			// Inside finally, so observers receive RESUME even if the dispatch throws.
			notifyTrackStateChanged(this, StateEvent.RESUME);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getLogger().trace("... called on postResume of {}...",
				StackTraceInfo.getCurrentClassName());
		// The framework post-resume runs first, so fragments get FRAGMENTS_RESUMED and observers
		// get POST_RESUME after it.
		notifyTrackStateChanged(this, StateEvent.POST_RESUME);
	}

	protected void onResumeFragments() {

		getLogger().trace("... called on resume fragment of {}...",
				StackTraceInfo.getCurrentClassName());
	}


	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLogger().trace("... called on destroy of {}...",
				StackTraceInfo.getCurrentClassName());
		// Sent after super.onDestroy(), so observers receive an activity that has already been
		// destroyed.
		notifyTrackStateChanged(this, StateEvent.DESTROY);
	}





}
