/*
 * Shows one gallery item at a time, either a picture or a film, from a GalleryItemHolder read out
 * of the launching Intent's extras, and lets the user swipe to the next or previous item. The
 * SHOW_MEDIA profile action stores the holder, then onNewItem builds or reuses a gallery view
 * delegate and hands it to onMainViewCreated. From there checkReady leads to onContentReady, or to
 * onContentNotReady, which loads and comes back through onContentLoaded or onContentLoadFailed,
 * and onContent finally reports display success or failure. Action menu entries start numbered
 * item tasks (rate, like, comment, show comments) or a save, and the task responses return through
 * onItemRawTaskDone, which dispatches on the same task codes. The holder field is shared state
 * that every item getter reads, and banner and interstitial ads are attached while items are shown
 * and released on destroy.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.base.android.views.ImageGalleryView;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.VideoGalleryView;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.MenuBuilder;
import pl.torvavik.base.android.widgets.menu.MenuEntry;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;
import pl.torvavik.base.android.window.BasePopupWindow;
import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.ForbiddenCall;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.adapters.actions.ActionsAdapter;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.actions.items.ActionsProvider;
import pl.torvavik.os.android.actions.items.DefaultActionItem;
import pl.torvavik.os.android.activities.ActivityWithMainView;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.datezone.adapters.CommentAdapter;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryHolderActivity;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder.GalleryItemView;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskedItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnActionExecutedCallback;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.SimpleOnActionExecuteCallback;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

/**
 * G is the view type the delegate creates for a single item; the activity also serves as the
 * toolbar menu click listener and as the save callback for the delegate's saveContent.
 */
public class ShowMediaGalleryActivity<G extends View,I extends Item> extends
		GalleryHolderActivity<G>
		implements ActionMenuView.OnMenuItemClickListener,GalleryItemHolder.ContentSaveListener {
	
	public static final String MAP_ANCHOR_KEY = "mAnchor";

	/**
	 * Only onNewProfileAction assigns this, from the intent extras, and it stays null until then;
	 * every item getter below dereferences it, so those getters must not run before the SHOW_MEDIA
	 * action has set it.
	 */
	@Nullable
	private GalleryItemHolder holder;
	
	

	/**
	 * Returns the field as is, with no lazy creation, so callers depend on onNewProfileAction
	 * having run first.
	 */
	@NonNull
	private GalleryItemHolder getGalleryItemHolder() {
		return holder;
	}



	/**
	 * The holder's current item; nextOrThrow and prevOrThrow in onSwipeEvent move this position.
	 */
	@Nullable
	@Override
	public GalleryItem getGalleryItem() {
		return getGalleryItemHolder().getCurrent();
	}



	/**
	 * The returned type string is matched against "galleryItemPicture" and "galleryItemFilm" in
	 * onNewItemInternal, and any other value throws there when no delegate exists yet.
	 */
	@Override
	public @GalleryItemHolder.HolderItemType String getGalleryItemType() {
		return getGalleryItemHolder().getItemType();
	}



	/**
	 * Throws NoSuchElementException when the extras carry no holder; onNewProfileAction catches
	 * this and stops building the screen.
	 */
	@Override
	public @NonNull GalleryItemHolder getGalleryItemHolder(Bundle extras) throws NoSuchElementException {
		return GalleryItemHolder.getHolderFromExtras(extras);
	}



	/**
	 * show action menu item call to show profile is enabled when true
	 * @return
	 */
	public boolean isFromProfile() {
		Intent intent = getIntent();
		// Defaults to false when the extra is absent; onPreferredActionViewCreated uses this to
		// decide whether to add the show-profile toolbar entry.
		boolean fromProfile = intent.getBooleanExtra("fromProfileItemSent", false);
		return fromProfile;
	}



	
	/**
	 * Picks the object attached to an action menu entry. Item-level actions (show profile, rate,
	 * like, comments, save) get the current gallery item, while email, invitation and following
	 * actions get the Profile looked up by that item. Other ids get null, and so does a failed
	 * lookup. With a null target, onExActionMenuItem falls back to the superclass handling.
	 */
	@Override
	protected Serializable getItemForExEntry(ActionMenuId menuItemId) {
		Serializable item = null;
		int id = menuItemId.getItemId();
		if (id == R.id.itemShowProfile || id == R.menu.rate_menu || id == R.id.itemRate
				|| id == R.id.itemLike || id == R.id.itemDefaultRate || id == R.menu.comments_menu
				|| id == R.id.itemAddComment || id == R.id.itemShowComments || id == R.id.itemSave) {
			item = getGalleryItem();
		} else if (id == R.id.itemEmail || id == R.id.itemSendInvitation || id == R.id.itemAddToFollowing
				|| id == R.id.itemAddToOwnFollowing) {
			try {
				// Any exception from the profile lookup is printed and turned into a null target
				// instead of being passed up.
				item = CreatedProfiles.getProfileForName(getGalleryItem(),Classes.CLASS_PROFILE);
			} catch (Exception e) {
				e.printStackTrace();
				item = null;
			} 
		}
		return item;
	}

	/**
	 * Runs after an item task returns its HTTP response. For a GalleryItem it first sends a
	 * profile activity event carrying the task code as text, the item author and the current
	 * login. It then dispatches on the code given to executeTask in onGalleryExActionMenuItem: 9
	 * rate, 10 default rate, 12 like, 14 add comment, 15 show comments. Other codes do nothing
	 * more here.
	 */
	@Override
	public void onItemRawTaskDone(int itemTaskCode, TaskedItem item,	IHttpRawResponse httpRawResponse) {
		super.onItemRawTaskDone(itemTaskCode,item, httpRawResponse);
		if ((item != null) && (GalleryItem.class.isAssignableFrom(item.getClass()))) {
			 GalleryItem galleryItem =(GalleryItem)item;
			 getEventsInterface(getActivity())
			 .sendProfileActivityEvent(String.valueOf(itemTaskCode),
					 				  galleryItem.getUserName(),getSessionManager().getCurrentUser().getBaseData().getLogin());
			
		 }
		switch(itemTaskCode){
		
		// The plain rate task shows the message taken from the response, with no liner button
		// handler.
		case 9:
			getSetMessage(httpRawResponse,0);
			onProfileTaskInformHandler(itemTaskCode,null);
			break;
		case 10:
		case 12:{
			// Default rate and like share one check: the UTF-8 parsed page is searched for
			// span.like elements, and the rating counts as done only if one of them also has the
			// class "liked". A null document or no matching spans gives a negative message.
			Document doc = httpRawResponse.getAsDocumentForUTF8();
			Elements spans = (doc != null) ? doc.select("span.like") : null;
			boolean rated = ( spans!=null && spans.size()>0 && spans.hasClass("liked"));
			int rateOkRes =rated ?
					R.string.liked_ok	:			//ok
							R.string.liked_error;	//error
			final String msgText =	getResources().getString(rateOkRes);
			MessageManager.DefaultMessage message = (rated) ?  
					MessageManager.system.createNewPositiveMessage(msgText) :
					MessageManager.system.createNewNegativeMessage(msgText);
			
			// The message gets a liner labelled OK whose click returns false and whose error
			// callback does nothing.
			sendErrorMessageViaInformHandler(15,message,new LinerListener(){

												
									@Override
									public String onLinerShow(Liner liner) {
												return liner.getView().getContext().getResources().getString(R.string.OK);
												}
										@Override
										public boolean onLinerClick(Liner liner) {
												return false;
												}
										@Override
										public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {
											
										}
								
									});
			
			break;
		}
		case 14:
			//if comment is added show message
			checkCommentAdded(httpRawResponse,item);
			break;
		case 15:
			//show comments list
			showComments(httpRawResponse);
			break;
		
		}
		
	}

	/**
	 * Only SHOW_MEDIA is handled. If the extras lack a holder, the error is logged and the method
	 * returns, leaving holder null and building no view. Otherwise the first item is shown through
	 * onNewItem on the UI thread.
	 */
	@Override
	protected void onNewProfileAction(@Profile.ProfileActions int action) {
		switch(action){
		case Profile.ProfileActions.SHOW_MEDIA:
			try{
			Bundle extras = getIntent().getExtras();
			holder  = getGalleryItemHolder(extras);
			}
			catch (NoSuchElementException e) {
				getLogger().error("Error!!! Missing gallery item holder in extras in {}",getClass().getSimpleName());
				return;
			}
			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise, so view creation in onNewItemInternal always happens on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onNewItem(getSessionManager(),getGalleryItem(),getGalleryItemType());
				}
			});
			
			break;
		}
	}

	/**
	 * Final, so subclasses cannot skip the steps in onNewItemInternal; swipes also come through
	 * here.
	 */
	@Override
	protected final void onNewItem(	SessionManager2 sessionManager, GalleryItem galleryItem,
									@GalleryItemHolder.HolderItemType  String itemType) {
			onNewItemInternal(sessionManager,galleryItem, itemType);
	}

	@Override
	public void onItemSet(@Nullable GalleryItem galleryItem) {
		// The event key depends only on the login state, and the content type sent comes from the
		// holder rather than from the galleryItem argument.
		String eventKey = (getSessionManager().getCurrentUser().getSession().isLoggedIn()) ?
				"UserContentOpened " :
					" WithoutLoginContentOpened";
		getEventsInterface(getActivity()).sendContentEvent(eventKey,getGalleryItemHolder().getItemType());
		
	}
	
	/**
	 * Builds the screen for an item, or reuses it. For example, the first call with
	 * "galleryItemPicture" finds no delegate, creates an ImageGalleryView delegate, sets the
	 * picture title, the nav drawer and the drawables. A later swipe finds the delegate and only
	 * logs. Both paths then set the subtitle and type and continue to onMainViewCreated.
	 */
	protected final void onNewItemInternal(SessionManager2 sessionManager, GalleryItem galleryItem,@GalleryItemHolder.HolderItemType  String itemType) {

		onItemSet(galleryItem);
		@SuppressWarnings("unchecked")
		GalleryItemView<GalleryView,G> iGalleryParentView 
		= findViewDelegate();
			
		// The one-time setup runs only while no delegate exists, so the title, drawer adapter and
		// drawer gravity are set once per activity, not once per item.
		if(iGalleryParentView==null){
			switch(itemType){
				case "galleryItemPicture":
					iGalleryParentView =
						(GalleryItemView<GalleryView, G>)
						new ImageGalleryView(this,true).getViewDelegate();
					iGalleryParentView.setTitle(R.string.user_picture_title);
					this.setTitle(R.string.user_picture_title);
				break;
				case "galleryItemFilm":
					iGalleryParentView =
					(GalleryItemView<GalleryView, G>)new VideoGalleryView(this,true).getViewDelegate();
					iGalleryParentView.setTitle(R.string.user_film_title);
					this.setTitle(R.string.user_film_title);
				break;
				default:
					// An unknown type with no delegate stops here before any view is built.
					throw new IllegalStateException("View type was not determine and galery view was not initialized");
					
			}
			setHeadsAsUpLeft(true);
			
			NavigationAdapter adapter = new NavigationMenuAdapter(sessionManager,ShowProfileActivity.getNavMenuVector(this,true));
			
			GalleryView mainView = iGalleryParentView.getView();
			
			mainView.setToolbarExDrawable(peekSettings());
			mainView.setProgressIndeterminateDrawable(peekSettings());
			
			AbsListView listView= mainView.getMainDrawerListView();
			// The drawer list may be absent from the main view, so the adapter is only attached
			// when it exists.
			if(listView!=null) {
				listView.setAdapter(adapter);
			}
			mainView.setNavListViewGravity(Gravity.RIGHT);
		}
		else{
			//delegate already exists
			getLogger().info("View delegate exist for item type: {} targeting {}",iGalleryParentView.getGalleryItemType() ,itemType);
		}
		// The subtitle shows the author's user name on every call, including reuse, so galleryItem
		// must not be null here.
		String fromWho = galleryItem.getUserName();
				
		iGalleryParentView.setSubTitle(fromWho);
		iGalleryParentView.setGalleryItemType(itemType);
		onMainViewCreated(iGalleryParentView, galleryItem);
	}

	
	/**
	 * Restricts the action view to level 0 when the user is logged out and to level 1 when logged
	 * in, then returns the same delegate; onMainViewCreated throws if this ever returns null.
	 */
	@Override
	@NonNull
	public  GalleryItemView<GalleryView, G> onPreSetContentView(	GalleryItem galleryItem,
									GalleryItemView<GalleryView, G>	iGalleryParentView) {
		User2 user = getSessionManager().getCurrentUser();
		if(!user.getSession().isLoggedIn())	{
			getPreferredActionView(iGalleryParentView.getView()).restrictAccessTo(0);
		}else{
			getPreferredActionView(iGalleryParentView.getView()).restrictAccessTo(1);
		}
		return iGalleryParentView;
	}

	@Override
	protected void onMainViewCreated( 	GalleryItemView<GalleryView, G> iGalleryParentView,
										GalleryItem galleryItem) {
			
			final GalleryItemView<GalleryView, G> onPreSetContentView = onPreSetContentView(galleryItem,iGalleryParentView);
			if(onPreSetContentView == null) 
				throw new IllegalStateException("onPreSetContentView method returns null but need return valid view!!!");
			
			final GalleryView view = onPreSetContentView.getView();
			// On a swipe the view is usually already shown, so the content view is only set the
			// first time, which keeps the same view from being set again.
			if(!view.isShown()){
				setContentView(view);
			}
			// The progress text is queued before the item view is built so the user sees it while
			// the posted block below runs.
			view.postSetProgress(view.getResources().getString(R.string.preparing_media_please_wait_text));
			// Posting to the view's queue defers item view creation until after the setContentView
			// above has been processed.
			view.post(new Runnable() {

				
								@Override
								public void run() {
									G mShowView = onPreSetContentView.findItemView();
									//create show view if not exists
										if(mShowView==null) {
												mShowView = onPreSetContentView.getItemView(galleryItem);
												view.addToContentView(mShowView);												
												mShowView.getLayoutParams();
											}
										else {
											onPreSetContentView.cleanupForNewContent(galleryItem);
										}
									// The banner is placed under the item view on every pass;
									// addAdView itself adds it only once.
									addAdView(view.getContentView(), mShowView);
									String galleryItemType = onPreSetContentView.getGalleryItemType();
									switch (galleryItemType){
										case "galleryItemPicture":
										break;
										default:
										break;
									}
									// Chooses between showing the item now and loading it first,
									// depending on galleryItem.isReady().
									checkReady(iGalleryParentView, galleryItem, onPreSetContentView);
								}
								
								
							});
	}

	/**
	 * Runs later on the parent's queue and only for an activity that is an ActivityWithMainView. A
	 * banner is created only while the main view has no advert footer, so repeated calls do not
	 * stack banners. When both views exist, the banner's BELOW rule is removed and the item view
	 * gets an ABOVE-banner rule, so the item sits above the ad inside a RelativeLayout.
	 */
	private void addAdView(final ViewGroup parent,final View child){
		parent.post(new ActivityRunnable(this){

			@Override
			public void run() {
				IActivity iActivity = getAsOrNull(IActivity.class);
				if(iActivity!=null &&
					ActivityWithMainView.class.isAssignableFrom
					(iActivity.getClass())){
					//add ad view
					MainView mainView = (MainView) ((ActivityWithMainView)iActivity).getMainView();
					View advertFooterView = mainView.getAdvertFooterView();
					if(advertFooterView==null){
						View addView = ShowMediaGalleryActivity.this.getAdsInterface(iActivity.getActivity())
						.includeAndGetBannerAddView(	iActivity,
										ShowMediaGalleryActivity.this.getAdsInterface(iActivity.getActivity())
										.getDelegateSafe()
										.getMoPubUnit("mopub_b1b"),
														parent);
							if(addView!=null&&child!=null){
								ViewGroup.LayoutParams adLayout = addView.getLayoutParams();
								ViewGroup.LayoutParams childLayout = child.getLayoutParams();
								if(adLayout!=null && 
									RelativeLayout.LayoutParams.class.isAssignableFrom(adLayout.getClass())){
									((RelativeLayout.LayoutParams)adLayout).removeRule(RelativeLayout.BELOW);
								}
								if(childLayout!=null && 
										RelativeLayout.LayoutParams.class.isAssignableFrom(childLayout.getClass())){
									((RelativeLayout.LayoutParams)childLayout).addRule(RelativeLayout.ABOVE,addView.getId());
								}
							}
					}	
				}
			}

			});
		
	}


	/**
	 * Called after content was attached. The holder's sampling flag for the current item decides
	 * whether an interstitial is loaded and shown, posted on the item view. If the item already
	 * exists in the user's media folder, the save entry is disabled. An InstantiationException
	 * from either step is only printed.
	 */
	@Override
	public void onItemDisplayed(@NonNull GalleryItemView<GalleryView, G> iGalleryParentView,@NonNull GalleryItem galleryItem) {
		View showView = iGalleryParentView.findItemView();
		try {
			getSessionManager();
			boolean showAdd = getGalleryItemHolder().getCurrentItemSamplingBoolean();
			if(showAdd){
				final View itemView = showView;
				itemView.post(
						new Runnable() {
							@Override
							public void run() {
								AdsInterfaces adsInterface = getAdsInterface(itemView.getContext());
								IActivity activity = UtilsActivities.unwrapAs(ShowMediaGalleryActivity.this, IActivity.class);
								
								adsInterface.loadAndShowInterstitialAds(
																activity,
																adsInterface.getDelegateSafe().getMoPubUnit("mopub_i2p"));
								
						}});
			}
			boolean inMediaDir = galleryItem.isInMediaDir(galleryItem,iGalleryParentView.getUserVirtualDisc());
			if(inMediaDir) {
				setAlreadySaved(iGalleryParentView.getView());
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemDisplayFailed(@NonNull GalleryItemView<GalleryView, G> iGalleryParentView,@NonNull GalleryItem galleryItem) {
		// Wraps the display failure in an Exception so it follows the normal task error path. The
		// message is the localized error text when a delegate exists and a fixed built-in text
		// otherwise.
		Exception fakeException = new Exception((iGalleryParentView != null) ? 
									iGalleryParentView.getView()
									.getContext()
									.getResources()
									.getString(R.string.error_while_fetching_item) :
									"Wystąpił problem z wyświetleniem elementu");
		// Code 200 is the one code that handleGalleryItemError handles, giving the user a "next"
		// button instead of a plain message.
		onItemTaskError(200, galleryItem, fakeException);
	}


	/**
	 * errors fetched from item
	 */
	@Override
	public void onItemTaskError(int itemTaskCode, TaskedItem item,Exception e) {
		// Nothing beyond the superclass runs while the activity is finishing, or when the item is
		// not a GalleryItem. Unhandled codes fall back to the exception text plus the inform
		// handler.
		super.onItemTaskError(itemTaskCode, item, e);
		if((!isFinishing())&&(GalleryItem.class.isAssignableFrom(item.getClass()))) {
			GalleryItem galleryItem = (GalleryItem)item;
			boolean handled = handleGalleryItemError(itemTaskCode,e, galleryItem);
			if(!handled) {
				e.printStackTrace();
				getSetMessage(e.getMessage(),0);
				onProfileTaskInformHandler(itemTaskCode,null);
			}
		}
	}

	/**
	 * Returns true only for code 200. In that case the message is set with -2 as its second
	 * argument, and a liner labelled "next" is attached. Clicking it acts like a left swipe: it
	 * moves to the next item, or finishes the activity when none is left.
	 */
	private boolean handleGalleryItemError(int itemTaskCode,Exception e,GalleryItem galleryItem) {
		boolean handled=false;
		switch(itemTaskCode){
		case 200:
			getSetMessage(e.getMessage(), -2);
			onProfileTaskInformHandler(itemTaskCode,new LinerListener() {
				
				@Override
				public boolean onLinerClick(Liner liner) {
					//forward swipe
					onSwipeEvent(getMainView(), OnSwipeTouchListener.SWIPE_LEFT);
					return false;
				}
				
				@Override
				public String onLinerShow(Liner liner) {
					return liner.getView().getContext().getResources().getString(R.string.next);
				}

				@Override
				public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {
					
				}
			});
			handled = true;
		break;
		}
		return handled;
	}


	private void checkReady(final GalleryItemView<GalleryView, G> iGalleryParentView,
							final GalleryItem galleryItem,
							final GalleryItemView<GalleryView, G> onPreSetContentView) {
		// A ready item is attached at once; otherwise the delegate loads it and calls back
		// onContentLoaded or onContentLoadFailed.
		if(galleryItem.isReady()){
			onContentReady(onPreSetContentView, galleryItem);
		}
		else{
			onContentNotReady(onPreSetContentView, galleryItem);
		}
	}
	
	/**
	 * Attaches the content, then settles the progress state. If the view is shown, any visible
	 * progress is hidden; otherwise the view is set as content. Pending progress is cancelled in
	 * both cases, and the attach result decides between onItemDisplayed and onItemDisplayFailed.
	 */
	@Override
	protected void onContentReady(	GalleryItemView<GalleryView, G> iGalleryParentView,
										 GalleryItem galleryItem) {
		final GalleryItemView<GalleryView, G> onPreSetContentView 
					= iGalleryParentView;
		
		//attach content
		boolean isAttached = onPreSetContentView.attachContent(galleryItem);
		GalleryView mainView = onPreSetContentView.getView();
		if(mainView.isShown()){
			//hide progressBar
			if(mainView.isShowingProgress()){
				mainView.postHideProgress();
			}
			mainView.cancelPendingProgress();
		}
		else{
			
			mainView.cancelPendingProgress();
			setContentView(mainView);
		}
		
		onContent(iGalleryParentView, galleryItem, isAttached);
		
		
	}
	
	/**
	 * determined attached handler
	 * @param iGalleryParentView
	 * @param galleryItem
	 * @param isAttached result of invoking attach
	 */
	private void onContent(GalleryItemView<GalleryView, G> iGalleryParentView,
						   GalleryItem galleryItem,
						   boolean isAttached){
		// This is the single point where the attach result becomes either the displayed path (ads,
		// save state) or the failure path (task code 200).
		if(isAttached){
			onItemDisplayed(iGalleryParentView, galleryItem);
		}
		else{
			onItemDisplayFailed(iGalleryParentView, galleryItem);
		}
	}


	@Override
	protected void onContentNotReady(	GalleryItemView<GalleryView, G> iGalleryParentView,
										GalleryItem galleryItem) {
		// Progress text is only queued when none is showing, so repeated calls do not reset it.
		// The activity is passed as the load callback.
		GalleryView mainView = iGalleryParentView.getView();
		boolean showingProgress = mainView.isShowingProgress();
		if(!showingProgress){
			int resourceText = R.string.preparing_media_please_wait_text;
			mainView.postSetProgress(mainView.getContext().getResources().getString(resourceText));
		}
		iGalleryParentView.loadContent(galleryItem,ShowMediaGalleryActivity.this);
	}


	/**
	 * A successful load is treated the same as an item that was ready from the start.
	 */
	@Override
	public void onContentLoaded(GalleryItemView<GalleryView, G> iGalleryParentView,
								GalleryItem galleryItem, int requestCode) {
		onContentReady(iGalleryParentView,galleryItem);
	}


	/**
	 * A load failure skips attaching and goes straight to the failure path; the message and
	 * request code are not used here.
	 */
	@Override
	public void onContentLoadFailed(GalleryItemView<GalleryView, G> iGalleryParentView,
									GalleryItem galleryItem, int requestCode, String message) {
		onContent(iGalleryParentView, galleryItem, false);
	}


	/**
	 * The answer comes from the settings alone, whatever item type is asked about.
	 */
	@Override
	public boolean allowDownloadBeforeShow(@GalleryItem.ItemType int itemType) {
		return getSettings().allowDownloadBeforeShow();
	}

	/**
	 * event called when a swipe is detected on the main view
	 * @return true if the swipe was processed
	 */
	@Override
	public boolean onSwipeEvent(IActivityLayout activityLayout,int direction) {
		// Left moves to the next item and right to the previous one, each clearing the action
		// view's list state before showing the item. Running past either end throws
		// NoSuchElementException, and a missing holder throws NullPointerException; both close the
		// activity. Both directions report true, and any other direction reports false.
		boolean processed = false;
		switch(direction){
		case OnSwipeTouchListener.SWIPE_LEFT:
			try{
				GalleryItem next = getGalleryItemHolder().nextOrThrow();
				getPreferredActionView(activityLayout.getRootView())
				.requestSoftReset(); //prevent keeping list state
				onNewItem(getSessionManager(), next, getGalleryItemType());
			}catch(NoSuchElementException | NullPointerException e){
				finish();
			}
			//set as processed
			processed=true;
			break;
		case OnSwipeTouchListener.SWIPE_RIGHT:
			try{
				GalleryItem prev = getGalleryItemHolder().prevOrThrow();
				getPreferredActionView(activityLayout.getRootView())
				.requestSoftReset(); //prevent keeping list state
				onNewItem(getSessionManager(), prev, getGalleryItemType());
			}catch(NoSuchElementException | NullPointerException e){
				finish();
			}
			processed = true;
			break;
		}
		return processed;
	}

	@Override
	public Context getContext() {
		// The activity is its own context, which the delegate and menu items created here rely on.
		return this;
	}

/**
 * show action menu items having GalleryItem as EX target
 */
	@Override
	@SuppressWarnings("unchecked")
	protected boolean onExActionMenuItem(ActionMenuId item) {
		Serializable serItem = item.getSerializable();
		return ((serItem != null) && (GalleryItem.class.isAssignableFrom(serItem.getClass()))) ? 
			onGalleryExActionMenuItem(item, (GalleryItem)serItem)											: 
				super.onExActionMenuItem(item);
			
	}

	/**
	 * Maps a menu id to an action: show profile opens the author's profile; rate runs task 9; like
	 * sets rate -10 and runs task 12; default rate sets the configured value and runs task 10; add
	 * comment runs task 14; show comments runs task 15; save asks the delegate to save. The two
	 * submenu ids open popups and return their result, false. Any other id returns false.
	 */
	@SuppressWarnings("unchecked")
	private boolean onGalleryExActionMenuItem(	ActionMenuId item, 
												GalleryItem galleryItem) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == R.id.itemShowProfile) {
			Serializable serItem = item.getSerializable();
				if((serItem !=null)) {
					item.setEnabledAfterExAction(true);
					// The profile is opened by the author's user name; the entry is set to be
					// re-enabled after this action.
					runOnUiThread(new ShowProfileByName(this, galleryItem.getUserName()));
				}
		} else if (itemId == R.menu.rate_menu) {
			//show menu
			return showRateMenu(item.getItemId());
		} else if (itemId == R.id.itemRate) {
			galleryItem.executeTask(9, (ExecutorTaskListener<GalleryItem>) (ExecutorTaskListener) this);
		} else if (itemId == R.id.itemLike) {
			// the like rate goes on the item the task runs for
			galleryItem.setRate(-10);
			galleryItem.executeTask(12, (ExecutorTaskListener<GalleryItem>) (ExecutorTaskListener) this);
		} else if (itemId == R.id.itemDefaultRate) {
			galleryItem.setRate(getSettings().getDefaultRateValue());
			// The rate sent is the configured default value, which showRateMenu also shows in the
			// popup label.
			galleryItem.executeTask(10, (ExecutorTaskListener<GalleryItem>) (ExecutorTaskListener) this);
		} else if (itemId == R.menu.comments_menu) {
			//show menu
			item.setEnabledAfterExAction(true);
			return showCommentsMenu(item.getItemId());
		} else if (itemId == R.id.itemAddComment) {
			//post comment
			galleryItem.executeTask(14, (ExecutorTaskListener<GalleryItem>) (ExecutorTaskListener) this);
		} else if (itemId == R.id.itemShowComments) {
			//show comments
			item.setEnabledAfterExAction(true);
			galleryItem.executeTask(15, (ExecutorTaskListener<GalleryItem>) (ExecutorTaskListener) this);
		} else if (itemId == R.id.itemSave) {
			GalleryItemHolder.GalleryItemView<GalleryView,G> itemView = findViewDelegate();
			if(itemView!=null){
				// Saving reports back through onContentSaved(GalleryItemView, GalleryItem,
				// boolean), which this activity implements.
				itemView.saveContent(galleryItem,this);
			}
		} else {
			result=false;
		}
		return result;
	}
	
	

	/** set bottom toolbar */
	@SuppressWarnings("unused")
	private boolean setBottomToolbar(Toolbar toolbar) {
				// Setup only runs on a toolbar with no children, so a second call leaves the
				// toolbar as it is. It inflates the profile menu, puts a progress bar at index 0,
				// makes the email, invitation, following, rate and comments items visible, and
				// registers this activity as click listener.
				final int children = toolbar.getChildCount();
				//no children
				if(children==0){
					//attach bar menu
					toolbar.inflateMenu(R.menu.user_profile_menu);

					//work progress bar
					View startProgressBar =
											getLayoutInflater().inflate(R.layout.work_bar_layout, null,false);
					toolbar.addView(startProgressBar, 0);
					
					Menu menu = toolbar.getMenu();
					MenuItem item = menu.findItem(R.id.itemEmail);
					item.setVisible(true);
					item = menu.findItem(R.id.itemSendInvitation);
					item.setVisible(true);
					item = menu.findItem(R.id.itemAddToFollowing);
					item.setVisible(true);
					//rate and comments
					item = menu.findItem(R.id.itemRate);
					item.setVisible(true);
					item = menu.findItem(R.id.itemComments);
					item.setVisible(true);
					//add menu handler
					toolbar.setOnMenuItemClickListener(this);
					
				}
		return true;
	}
	
	/**
	 * show comments popup menu
	 */
	public boolean showCommentsMenu(MenuEntry menuItem) {		
		// The entry's id also serves as the id of the anchor view that the popup is attached to.
		return showCommentsMenu(menuItem.getItemId());
	}
	
	/**
	 * Builds a popup under the anchor view, as wide as the anchor's parent, with two rows: show
	 * comments and add comment. Each row forwards the matching entry from the inflated
	 * comments_menu to onMenuItemClick, so it follows the normal menu path into
	 * onGalleryExActionMenuItem. The method returns false, and the result arrives later through
	 * the callbacks.
	 */
	private boolean showCommentsMenu(final int anchorId) {
		MenuInflater iMenuInflater = getMenuInflater();
				
		MenuBuilder menuBuilder = new MenuBuilder(this);
		iMenuInflater.inflate(R.menu.comments_menu,menuBuilder);
						
		final MenuEntry itemShowComments = menuBuilder.findItem(R.id.itemShowComments);
		final MenuEntry itemAddComment= menuBuilder.findItem(R.id.itemAddComment);
					
		final View menuItemView = findViewById(anchorId);
		final IListPopupWindow popupMenu = new IListPopupWindow(this);
		// The anchor must be found by anchorId and have a parent view, because its parent's width
		// sets the popup width.
		final View parent = ((View)menuItemView.getParent());
		popupMenu.setAnchorView(menuItemView);
		popupMenu.setWidth(parent.getWidth());
		
		final ActionsProvider provider = new ActionsProvider() {
			
			
			@Override
			public String getTitleForDialog(Context context) {
				return context.getResources().getString(R.string.itemRate_title);
			}

			@Override
			public List<ActionItem> buildActions(Context context) {
				String showCommentsTitle = context.getResources().getString(R.string.itemCommentsShow_title);
				ActionItem showCommentsItemAction = new DefaultActionItem(R.id.itemShowComments,showCommentsTitle,
																new ActionItem.ActionCallback(){
																
																@Override
																public boolean onActionItemClick(View v, ActionItem actionsItem) {
																	return ShowMediaGalleryActivity.this.onMenuItemClick(itemShowComments);
																}});
				
				String addCommentTitle = context.getResources().getString(R.string.itemCommentsAdd_title);
				ActionItem addCommentItemAction = new DefaultActionItem(R.id.itemAddComment,addCommentTitle,
																	new ActionItem.ActionCallback(){
															
																@Override
																public boolean onActionItemClick(View v, ActionItem actionsItem) {
																	return ShowMediaGalleryActivity.this.onMenuItemClick(itemAddComment);
																}});
				
				return new ArrayList<ActionItem>() {{
					add(showCommentsItemAction);
					add(addCommentItemAction);
				}   };
			}
		};
		final ActionsAdapter itemAdapter = new ActionsAdapter(this, 
																provider);									
																		
		// When an action asks for it (breakSetListener true) the popup is dismissed; otherwise the
		// action counts as cancelled, and the anchor item is re-enabled in the action view.
		itemAdapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {

			@Override
			public void onActionExecuted(boolean breakSetListener,
					ActionItem itemId) {
				if(breakSetListener) {
					popupMenu.dismiss();
				}
				else {
					onActionCanceled(itemId);
				}
			}

			@Override
			public void onActionCanceled(ActionItem defaultItem) {
				ActionView view = ShowMediaGalleryActivity.this.getPreferredActionView(parent.getRootView());
				view.enableActionItem(anchorId);
			}

			
		});
		
		// Closing the popup without touching any row is reported as a cancel, so the anchor item
		// is also re-enabled in that case.
		popupMenu.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(itemAdapter.isUntouched()) {
					IOnActionExecutedCallback callback = itemAdapter.getOnActionExecutedCallback();
					if(callback !=null ) {
						callback.onActionCanceled(null);//call canceled 
					}
				}
			}
		});
		
		
		// Each row is 40 dp tall, converted to pixels and rounded to a whole number for the
		// adapter.
		float	width= AndroidConversions.convertDpToPixel(40, this);
		itemAdapter.setHeight(Math.round(width));
		popupMenu.setAdapter(itemAdapter);
		
		popupMenu.show();
		return false;
	}
	/**
	 * show rate popup menu action
	 * @param menuItem
	 * @return
	 */
	public boolean showRateMenu(MenuEntry menuItem) {
		
			return showRateMenu(menuItem.getItemId());
	}

	/**
	 * With default rating enabled, shows a popup with a default-rate row and a custom-rate row.
	 * The default row's label is the title followed by the SPACE, HYPHEN and SPACE strings and the
	 * configured value, for example the title plus the separator plus 5 for a default of 5. With
	 * default rating disabled, the custom rate entry is clicked straight away and its result
	 * returned, with no popup.
	 */
	public boolean showRateMenu(final int anchorId) {
		MenuInflater iMenuInflater = getMenuInflater();
		
		MenuBuilder menuBuilder = new MenuBuilder(this);
		iMenuInflater.inflate(R.menu.rate_menu,menuBuilder);
				
		final MenuEntry itemRate = menuBuilder.findItem(R.id.itemRate);
		final MenuEntry itemDefaultRate = menuBuilder.findItem(R.id.itemDefaultRate);
		getSettings().getDefaultRateValue();
		boolean allowDefault = getSettings().isDefaultRateEnabled();
		//with default rate enabled show popup with default and custom rate
		
		if(allowDefault){
			final View menuItemView = findViewById(anchorId);
			final IListPopupWindow popupMenu = new IListPopupWindow(this);
			final View parent = ((View)menuItemView.getParent());
			popupMenu.setAnchorView(menuItemView);
			popupMenu.setWidth(parent.getWidth());
			
			ActionsProvider provider = new ActionsProvider() {
				
				
				@Override
				public String getTitleForDialog(Context context) {
					return context.getResources().getString(R.string.itemRate_title);
				}

				@Override
				public List<ActionItem> buildActions(Context context) {
					int defRate = ShowMediaGalleryActivity.this.getSettings().getDefaultRateValue();
					String dotLine = ByteSymbols.SPACE_STRING+ByteSymbols.HYPHEN_STRING+ByteSymbols.SPACE_STRING;
					String defaultText = context.getResources().getString(R.string.itemDefaultRate_title)+dotLine+defRate;
					
					ActionItem rateDefaultItemAction = new DefaultActionItem(R.id.itemDefaultRate,defaultText,
																	new ActionItem.ActionCallback(){
																	
																	@Override
																	public boolean onActionItemClick(View v, ActionItem actionsItem) {
																		return ShowMediaGalleryActivity.this.onMenuItemClick(itemDefaultRate);
																	}});
					
					String rateTitle = context.getResources().getString(R.string.itemRate_title);
					ActionItem rateItemAction = new DefaultActionItem(R.id.itemRate,rateTitle,
																		new ActionItem.ActionCallback(){
																
																@Override
																public boolean onActionItemClick(View v, ActionItem actionsItem) {
																	return ShowMediaGalleryActivity.this.onMenuItemClick(itemRate);
																}});
					
					return new ArrayList<ActionItem>() {{
						add(rateDefaultItemAction);
						add(rateItemAction);
					}   };
				}
			};
			// Dismiss and cancel work as in showCommentsMenu: any action that does not close the
			// popup, and any dismiss without a touched row, re-enables the anchor item.
			final ActionsAdapter itemAdapter = new ActionsAdapter(this, provider);									
																	
			itemAdapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {

				@Override
				public void onActionExecuted(boolean breakSetListener,ActionItem itemId) {
					if(breakSetListener) {
						popupMenu.dismiss();
					}
					else {
						onActionCanceled(itemId);
					}
				}

				@Override
				public void onActionCanceled(ActionItem defaultItem) {
					ActionView view = ShowMediaGalleryActivity.this.getPreferredActionView(parent.getRootView());
					view.enableActionItem(anchorId);
				}

				
			});
			
			popupMenu.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(itemAdapter.isUntouched()) {
						IOnActionExecutedCallback callback = itemAdapter.getOnActionExecutedCallback();
						if(callback !=null ) {
							callback.onActionCanceled(null);//call canceled 
						}
					}
				}
			});
			
			
			float	width= AndroidConversions.convertDpToPixel(40, this);
			itemAdapter.setHeight(Math.round(width));
			popupMenu.setAdapter(itemAdapter);
			
			popupMenu.show();
			return false;
		 }
		else {
			return onMenuItemClick(itemRate);
		}
	}
	
	
	
	/**
	 * The action view is found from the activity's own root view, not from the rootView argument.
	 * If both the action view and its save item exist, the save item is left visible but disabled
	 * and the view redrawn; otherwise nothing changes.
	 */
	private void setAlreadySaved(View rootView) {
		ActionView preferredActionView = getPreferredActionView(getRootView());
		NavigationMenuItem navItem = (preferredActionView!=null) 
				? preferredActionView.getItemById(R.id.itemSave)
				: null;
		if(navItem!=null) {
			navItem.setDisableButVisible();
			preferredActionView.invalidateView(true);
		}
	}


	/**
	 * called when content is saved
	 * @param result
	 */
	public void onContentSaved(final View rootView,boolean result) {
		// Only a successful save disables the save button; a failed save leaves it usable for
		// another try.
		if(result) {
			setAlreadySaved(rootView);//set navButton
		}
		MessageManager.DefaultMessage message = (result) 
									? MessageManager.system.createNewPositiveMessage("Zapisano treść do pliku")
									: MessageManager.system.createNewNegativeMessage("Wystąpił błąd zapisu treści do pliku");
		// The message is stored under key 25, and the inform handler is then asked to check that
		// same key, so both numbers must stay equal.
		message.setDuration(0);
		
		MessageManager.system.addNew(25, message);
		useInformHandlerToCheckError(25);
	}


	
	@Override
	public void onContentSaved(GalleryItemView iGalleryParentView,GalleryItem item,boolean result) {
		// Items set to show after download are displayed first through onContentReady, then the
		// save result is reported.
		if(item.isShowAfterDownload()) {
			onContentReady(iGalleryParentView, item);
		}
		onContentSaved(iGalleryParentView.getView(), result); 
	}


	
	@Override
	@ForbiddenCall("getPreferredActionView(View)")
	public void onPreferredActionViewCreated(ActionView actionView) {
		// Adds the show-profile entry only when it is missing, so a recreated action view gets no
		// duplicate, and only when the screen was not opened from a profile.
		super.onPreferredActionViewCreated(actionView);
		NavigationMenuItem itemShowProfile = actionView.getItemById(R.id.itemShowProfile);
		//do not add when already present or when opened from profile
		if(!isFromProfile() && itemShowProfile==null) {
			itemShowProfile = new NavigationMenuItem(getContext(),R.id.itemShowProfile,R.string.itemShowProfile_title,R.drawable.user_man_draw_32);
			actionView.addItem(itemShowProfile);
		}
	}

	@Override
	protected void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		// When the pause guard succeeds, playing or loading content of the current item is paused
		// through the delegate, if one exists.
		GalleryItemHolder.GalleryItemView<GalleryView,G> itemView = findViewDelegate();
		if(itemView!=null){
			itemView.pauseContent(getGalleryItem());
		}
	}


	
	/**
	 * track if comment added
	 * @param httpRawResponse
	 * @param item
	 */
	private void checkCommentAdded(IHttpRawResponse httpRawResponse,
			TaskedItem item) {
		// A positive message is shown only when the newest comment's author is the current user;
		// otherwise the shared unexpected error message is used. The message is stored under key
		// 19, and that key is checked right after.
		Document document = httpRawResponse.getAsDocumentForUTF8();
		
		String okMessage = "Twój komentarz został dodany!";
		MessageManager.DefaultMessage message = null;
		boolean isAddedComment = isAddedComment(document,item);
		message  = (isAddedComment) ? 
		MessageManager.system.createNewPositiveMessage(okMessage) :
		MessageManager.system.unexpectedErrorMessage;
		message.setDuration(0);
		MessageManager.system.addNew(19,message);
		useInformHandlerToCheckError(19);
		
	}

	
	
	/**
	 * is added comment parse
	 * @param document
	 * @param item
	 * @return
	 */
	private boolean isAddedComment(Document document,TaskedItem item) {
		// Only the first parsed comment is compared, with the current login, ignoring case; for
		// example "user1" matches "USER1". A null document or an empty comment list gives false.
		boolean addedComment = false;
		if(document!=null){
			ArrayList<Comment> comments = Comment.getComments(this, document, "comments.class.other");
			if(comments!=null && !comments.isEmpty()){
				//first in list
				addedComment =  comments.get(0).getUserName()
								.equalsIgnoreCase(getSessionManager().getCurrentUser().getBaseData().getLogin());
			}
		}
		return addedComment;
	}
/**
 * extract and show list of comment
 * @param httpRawResponse
 */
	private void showComments(IHttpRawResponse httpRawResponse) {
		// The dialog opens only for status 200 with a parsed document; the early return means the
		// warning below is logged only when one of those checks fails.
		int statusCode = httpRawResponse.getStatusCode();
		if(statusCode == 200){
			Document document = httpRawResponse.getAsDocumentForUTF8();
			if(document!=null){
				ArrayList<Comment> comments = Comment.getComments(	this, document,
															"comments.class.other");
				
				// The dialog title is the picture title text and its subtitle the author's user
				// name; the adapter's emoji flag comes from the user and settings.
				ExtendedDialog dialog = ExtendedDialog.createThemedDialog(this, getResources().getString(R.string.user_picture_title), getGalleryItem().getUserName());
				ListView listView= new ListView(this);
				final CommentAdapter adapter = new CommentAdapter(	this, 
																	comments, 
																	getSessionManager().getCurrentUser().isEmoji(getSettings()));
				
				listView.setAdapter(adapter);
				dialog.setCancelableAll(true);
				dialog.addAdapterView(listView);
				dialog.setDismissOwnListener();
				dialog.show();
				return;
			}
		}
		getLogger().warn("Document in show comments null / or http raw response status code != OK!!");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interstitial is destroyed only when the activity is really finishing, not when it is
		// destroyed for recreation.
		if(isFinishing()){
		IActivity iAct = UtilsActivities.unwrapAs(this, IActivity.class);
		AdsInterfaces adsInterfaces = getAdsInterface(getActivity());
		adsInterfaces.destroyInterstitial(iAct, adsInterfaces.getDelegateSafe().getMoPubUnit("mopub_i2p"));
		}
		// The delegate's content for the current item is cleaned up on every destroy, whether or
		// not the activity is finishing.
		GalleryItemHolder.GalleryItemView<GalleryView,G> itemView = findViewDelegate();
		if(itemView!=null){
			itemView.cleanupContent(getGalleryItem());
		}
	}
	
}
