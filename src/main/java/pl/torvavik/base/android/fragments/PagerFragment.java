/*
 * Base for fragments shown as pages of a tabbed pager: it ties each page to its PagerTabs host and
 * can add a toolbar search item that filters a list. setPagered stores the host and also takes the
 * host's inform handler when the host is a BaseFragment. Show reasons 1 and 4 start a non-forced
 * update. onUpdateFragment hides the search item, and onUpdateFragmentDone shows it again before
 * the session guard check decides whether the result reaches super. Search needs
 * enableSearch(true) before the options menu is built, and a list view whose adapter implements
 * FilterProvider registered through setSearchableListVew.
 */
package pl.torvavik.base.android.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.AnyRes;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SearchView;

import java.util.NoSuchElementException;

import pl.torvavik.base.android.search.SearchCollapseListener;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.views.PagerAdapter;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class PagerFragment<P extends PagerFragment<P>> extends UpdatableFragment<P>
		implements
			PagerItem<P> {
	/**
	 * Host pager; null until setPagered is called, so every call on it is either null-checked or
	 * wrapped in a catch.
	 */
	protected PagerTabs<P> _iPagered;
	
	/**
	 * Stays at PagerAdapter.POSITION_NONE until the host assigns a slot through
	 * setPositionInPager.
	 */
	private int _positionInPager = PagerAdapter.POSITION_NONE;
	/**
	 * Fixed id used both to add the search item and to find it again in the toolbar menu;
	 * setSearchMenuItem adds an item only when findItem misses, so rebuilding the menu reuses the
	 * existing item.
	 */
	@AnyRes private static final int SEARCH_MENU_ID = 765261;
	
	public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = 0x8;
	@Nullable
	private AbsListView _searchableListView;
	private boolean _isSearchEnabled;
	
	
	@Override
	public final @Nullable PagerTabs<P> getIPagered() {
		return _iPagered;
	}
	
	
	/**
	 * Unchecked cast that holds as long as each subclass passes itself as P, as the self-bounded
	 * generic expects.
	 */
	protected P getThis() {
		return (P) this;
	}
	@Override
	public final int getPositionInPager() {
		return _positionInPager;
	}
	
	@Override
	public final void setPositionInPager(int positionInPager) {
		this._positionInPager = positionInPager;
	}
	
	protected void setSearchableListVew(@Nullable AbsListView searchableAbsListVew) {
		_searchableListView = searchableAbsListVew;
	}
	
	public AbsListView getSearchableListView() {
		return _searchableListView;
	}
	
	public boolean isSearchEnable() {
		return _isSearchEnabled;
	}
	
	@Override
	public boolean showForceUpdateButton() {
		return false;
	}


	protected void enableSearch(boolean isEnabled) {
		_isSearchEnabled = isEnabled;
	}
	
	/**
	 * Replacing the host also replaces the service inform handler, which becomes null for a null
	 * host or a host that is not a BaseFragment.
	 */
	public void setPagered(PagerTabs<P> iPagered) {
		_iPagered = iPagered;
		setServiceInformHandler(getPageredInformHandler()); 
	}
	
	/**
	 * Yields null when there is no host, when the host is not a BaseFragment, or when the host's
	 * getter throws InstantiationException, which is logged.
	 */
	private @Nullable InformHandler getPageredInformHandler() {
		InformHandler ret = null;
		if ((_iPagered != null
				&& BaseFragment.class.isAssignableFrom(_iPagered.getClass()))) {
			
			try {
				ret = (InformHandler) ((BaseFragment) _iPagered).getServiceInformHandler();
			} catch (java.lang.InstantiationException e) {
				getLogger().error(e.getMessage());
			}
			
		}
		return ret;
	}
	
	/**
	 * From API 17 on this is the framework parent fragment; below that it is the host cast to
	 * Fragment, or null when the cast fails.
	 */
	@Nullable
	public final Fragment getParentAsFragment() {
		Fragment parent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			parent = getParentFragment();
		} else {
			try {
				parent = (Fragment) _iPagered;
			} catch (ClassCastException e) {
				getLogger().debug(
						"Cast iPager to Fragment in Custom Fragment FAILED ... ");
				parent = null;
			}
		}
		return parent;
	}
	
	
	@Override
	public void onFragmentShow(int reason) {
		super.onFragmentShow(reason);
		// Only reasons 1 and 4 start an update, without forcing it and with the reason passed as
		// its source; any other reason only reaches super.
		switch (reason) {
			case 1 :
			case 4 :
				onUpdateFragment(false, reason);
				break;
			default :
				break;
		}
	}
	
	@Override
	public void onFragmentHide(int reason) {
		super.onFragmentHide(reason);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item is added only if search was enabled before this call; enabling search later has
		// no effect until the menu is built again.
		if (isSearchEnable()) {
			setSearchMenuItem(menu);
		}
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	private void setSearchMenuItem(Menu menu) {
		SearchView searchView = new SearchView(getActivity());
		
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					
					// Every text change sends the whole query to the adapter's Filter. It returns
					// true only when a filter was found; with no registered list, or an adapter
					// that offers no filter, it logs at debug and returns false.
					public boolean onQueryTextChange(String newText) {
						AbsListView v = getSearchableListView();
						if (v != null) {
							try {
								Filter f = getFilterForAbsListView(v);
								f.filter(newText);
								return true;
							} catch (NoSuchElementException nse) {
								getLogger().debug(nse.getMessage());
							}
						}
						return false;
					}
					
					// Returning false leaves submit handling to the SearchView's default
					// behaviour.
					public boolean onQueryTextSubmit(String query) {
						return false;
					}
				});
		
		MenuItem przeszukaj = menu.findItem(SEARCH_MENU_ID);
		if (przeszukaj == null) {
			
			przeszukaj = menu.add(0, SEARCH_MENU_ID, 0,
					R.string.itemSearch_title);
			
			// The item starts hidden and is only shown by setSearchVisible(true), which runs when
			// an update finishes.
			przeszukaj.setIcon(R.drawable.search_draw_32)
					.setActionView(searchView).setVisible(false)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			MenuItemCompat.setOnActionExpandListener(przeszukaj,
					new SearchCollapseListener());
			
			
		}
	}
	
	/**
	 * Throws NoSuchElementException unless the adapter implements FilterProvider and returns a
	 * non-null Filter; the view is expected to have an adapter set.
	 */
	@NonNull
	private Filter getFilterForAbsListView(@NonNull AbsListView view)
			throws NoSuchElementException {
		Class<FilterProvider> providerClass = FilterProvider.class;
		
		ListAdapter adapter = view.getAdapter();
		if (providerClass.isAssignableFrom(adapter.getClass())) {
			FilterProvider provider = (FilterProvider) adapter;
			Filter filter = provider.getFilter();
			if (filter != null)
				return filter;
		}
		throw new NoSuchElementException("No filter found");
	}
	
	
	@Override
	public void onUpdateFragment(boolean forceRefresh, int forceSource) {
		super.onUpdateFragment(forceRefresh, forceSource);
		// Search stays hidden from the start of each update until onUpdateFragmentDone shows it
		// again.
		setSearchVisible(false);
	}

    /**
     * Works on the activity toolbar's menu, not on the menu given to onCreateOptionsMenu. It does
     * nothing when search is off or the item was never added, and any exception along the lookup
     * chain is logged and swallowed.
     */
    protected void setSearchVisible(boolean visible) {
		try {
			if (isSearchEnable()) {
                Toolbar bar = getMainViewActivity().getMainView().getToolBar();
                Menu menu = bar.getMenu();
				MenuItem searchItem =
						menu.findItem(SEARCH_MENU_ID);
                if (searchItem != null) {
					searchItem.setVisible(visible);
				}
			}
		} catch (Exception npx) {
			getLogger().error(npx.getMessage());
		}
	}
	
	@Override
	public void onUpdateFragmentDone(boolean success, int updateReason) {
		// Visibility is restored before the guard check, so the item reappears even when the guard
		// keeps the result from super.
		setSearchVisible(true);
		if (SessionManager.guardExceptSession(this)) {
			getLogger()
					.error("Guard onUpdateFragment failed by {}, from  {}",
							StackTraceInfo.getInvokingClassName(),
							StackTraceInfo.getCurrentClassName());
		} else {
			super.onUpdateFragmentDone(success, updateReason);
		}
	}
	
	/**
	 * Sets the host tab title to the page title plus the count, e.g. "Inbox" and 5 give "Inbox
	 * (5)". With no host, the NullPointerException is logged as a warning.
	 */
	public void setCountToTab(P pagerFragment,
			int count) {
		try {
			getIPagered()
					.setFragmentTabTitle(
                            pagerFragment,
                            getTitle(getActivity())
									+ " (" + count + ")");
		} catch (NullPointerException npx) {
			getLogger().warn(npx.getMessage());
		}
	}
	
	/**
	 * Restores the plain page title; a missing host is handled as in setCountToTab.
	 */
	public void clearTabCount(P pagerFragment) {
		try {
			getIPagered().setFragmentTabTitle(pagerFragment,
					getTitle(getActivity()));
		} catch (NullPointerException npx) {
			getLogger().warn(npx.getMessage());
		}
	}
	
	
	/**
	 * Appends a themed button that removes this page from its host. Nothing is added for a null or
	 * ScrollView parent, and both cases are logged. Layout params fall back to WRAP_CONTENT in
	 * both directions if Generator throws. The theme is a copy of the settings' caution drawable,
	 * or the default one when settings are null.
	 */
	protected void addRemoveFragment(ViewGroup view,
			final AppConfig settings) {
		if (view != null) {
			final Context context = view.getContext();
			if (!ScrollView.class.isAssignableFrom(view.getClass())) {
				
				final ThinButton btn = new ThinButton(context);
				ViewGroup.LayoutParams params;
				try {
					params = new Generator(view.getContext())
							.createLayoutParamsForViewOrThrowAddAsLast(view);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
					params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				btn.setLayoutParams(params);
				btn.setText(R.string.remove_view);
				btn.applyTheme(settings != null ? settings.getCaution()
						.asCopy(context) : ExtDrawable.getDefaultCaution(
						context).asCopy(context));
				btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(final View v) {
						// Disabling the button first stops repeated taps from queueing more
						// removals; the removal itself is posted, so it runs after the click has
						// been dispatched.
						v.setEnabled(false);
						view.post(new Runnable() {
							
							public void run() {
								PagerTabs<P> pager = getIPagered();
								// The host is read again when the post runs, since it may have
								// been cleared after the click.
								if (pager != null) {
									pager.removeFragment(getThis());
								}
							}
						});
					}
				});
				view.addView(btn);
				
			} else {
				getLogger()
						.error("Cant add remove fragment button as parent ScrollView!!!!");
			}
		} else {
			getLogger().error("Cant add remove fragment button as parent null!!!!");
		}
	}
	
}
