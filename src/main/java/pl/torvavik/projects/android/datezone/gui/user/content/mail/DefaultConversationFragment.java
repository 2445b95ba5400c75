/*
 * Base for the conversation pages. It loads messages through a loader whose callbacks belong to
 * the parent NavConversationsFragment and shows them in a ListView, chunkSize messages at a time.
 * updateWithCursor builds a list from the cursor on the UI thread. updateListView splits that list
 * into conversationChunks and shows chunk 0. Each idle scroll that reaches the last row appends
 * the next chunk; once none remain, the paid dialog may be offered. Pull-to-refresh and
 * invalidateList restart the loader.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

import android.app.Fragment;
import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.adapters.ConversationAdapter;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.CursorLoadingView;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;
import pl.torvavik.base.common.math.NumberUtils;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class DefaultConversationFragment extends PagerFragment implements SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener,CursorLoadingView {
	/**
	 * One tag for every dialog this fragment shows, so MSG_DISMISS_DIALOG dismisses whichever of
	 * the no-data or paid dialogs is up.
	 */
	private static final String DIALOG_TAG = "conversation_fragment_fragment_dialog_tag";
	private static final int MSG_SHOW_NO_LIST = 1;
	private static final int MSG_DISMISS_DIALOG = 2;
	/**
	 * Pages built from the last cursor list; currentChunk is the index of the last page handed to
	 * the adapter.
	 */
	private List<List<IMessage>> conversationChunks;
	private int currentChunk;
	/**
	 * Set once the ListView is set up and cleared by invalidateList, so the next onUpdateFragment
	 * starts the loader again.
	 */
	private boolean listLoaded;
	private boolean scrollInProgress;
	/**
	 * Size of the last cursor list, compared with the profile and conversation-set counts in
	 * shouldShowGetPaid.
	 */
	private int messageCount;
	private int chunkSize=20;
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs the fragment. updateListView queues its dialog work here rather than doing it
	 * inline.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_NO_LIST:
				showMessageWhyNoList();
				break;
			case MSG_DISMISS_DIALOG:
				new DialogFragmentHelper().dismissDialogFragment(getActivity(),DIALOG_TAG);	
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.default_conversation_fragment_layout,container,false);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        callInvalidateIfNeed(getView(), getFragmentSessionManager());
    }

    /**
     * Returns the parent NavConversationsFragment's callbacks when this fragment is a
     * PagerFragment nested in one, and null in every other case. The parent creates the callbacks
     * once and returns the same object to each page.
     */
    protected @Nullable LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(@NonNull UpdatableFragment fragment,
                                                            SessionManager2 sessionManager2) {
        if(PagerFragment.class.isAssignableFrom(fragment.getClass())){
            PagerFragment pf =  (PagerFragment) fragment;
            Fragment parent = pf.getParentAsFragment();
            if(parent!=null && NavConversationsFragment.class
                    .isAssignableFrom(parent.getClass())){

                NavConversationsFragment ncf = (NavConversationsFragment)parent;
                return ncf.getLoaderCallback(ncf.getActivity(),ncf.getView(),sessionManager2);
            }
        }
        return null;
    }

    /**
     * restartLoader discards any existing loader with this id and starts a new load, so a pull
     * always produces a fresh cursor, unlike initLoader in onUpdateFragment.
     */
    @Override
    public void onRefresh() {
        /**
         * restart loader to make chunk again
         */
        getLoaderManager()
                .restartLoader(getFragmentLoaderId()
                , null
                , getLoaderCallback(this, getFragmentSessionManager()));
    }

    /**
     * A failed guard returns without onUpdateFragmentDone. initLoader reuses an existing loader
     * for this id and redelivers its last result if it has one, so a forced update does not
     * necessarily query again.
     */
    @Override
    public void onUpdateFragment(boolean force, int reason) {
        /**
         * return if guard failed
         */
        if (SessionManager.guardExceptSession(this)) {
            BaseFragment.getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
            return;
        }
        /**
         * if dont force reload and list is loaded we can update done as it is
         */
        if(!listLoaded || force) {
            /**
             * init loader will update list view via {@see updateWithCursor} await callbacks
             */
            getLoaderManager()
                    .initLoader(getFragmentLoaderId()
                            , null
                            , getLoaderCallback(this, getFragmentSessionManager()));
        } else { /** not forced and list already loaded */
            onUpdateFragmentDone(force,reason);
        }
    }

    @Override
    public void updateWithCursor(final Cursor cursor) {

        // Nothing happens when detached. Otherwise the work is posted to the UI thread, because it
        // touches views.
        if (isAttached())
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // An IllegalStateException from the session manager, the conversation set or
                    // the list update is logged, and the update ends without onUpdateFragmentDone.
                    try {
                        /**
                         * return if guard failed
                         */
                        if (SessionManager.guardExceptSession(DefaultConversationFragment.this)) {
                            BaseFragment.getLogger().error("Guard updateWithCursor failed by {}, from  {}",
                                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
                            return;
                        }

                        SessionManager2 sessionManager2 = getFragmentSessionManager();
                        sessionManager2.getCurrentUser();
                        /**
                         * build list (not previously saved) that can be shown and set up
                         */
                        updateListView(sessionManager2.getConversationSet().getNewListFromCursor(UserMessage.class, cursor, sessionManager2), sessionManager2);

                        // Each successful cursor update reports completion as forced with reason
                        // 98.
                        onUpdateFragmentDone(true, 98);
                    } catch (IllegalStateException e) {
                        BaseFragment.getLogger().error(e.getMessage());
                    }
                }

            });
    }

    protected void setConversationsChoppedList(List<List<IMessage>> conversationChoppedList){
        this.conversationChunks = conversationChoppedList;
    }

    /**
     * Replaces the chunk state for a new list. messageCount takes its size and currentChunk
     * returns to 0. An empty list gives an empty chunk list, so updateListView shows the no-data
     * dialog.
     */
    private void setListGeneratedFromCursor(@NonNull List<IMessage> conversationListFromCursor){
        messageCount =  conversationListFromCursor.size();
        currentChunk = 0;
        // The result of NumberUtils.roundUp on the list size and chunkSize is cast to int and
        // passed to chopIntoParts as the number of parts.
        if(conversationListFromCursor.size() > 0) {
            /**
             * calculate how much pieces
             */
            double parts = NumberUtils.roundUp(conversationListFromCursor.size(), chunkSize);
            /**
             * chunck list into parts
             */
            conversationChunks = ArraysManipulation.<IMessage>chopIntoParts(conversationListFromCursor, (int)parts);
        } else {
            conversationChunks = new ArrayList<List<IMessage>>();
        }
    }
    /**
     * @return bool if we show GetPaid (get more message only paid)
     */
    private boolean shouldShowGetPaid() {
        // Starts as true and becomes false once every known message is loaded. The profile count
        // is used unless it is -1; otherwise the conversation set's count is used. For example, a
        // count of 45 with 45 loaded gives false, 60 gives true, and -1 with conCount 30 and 40
        // loaded gives false. Any IllegalStateException also gives false.
        boolean shouldShowGetPaid = true;
        User2 user;
        try {
            SessionManager2 sessionManager2 = getFragmentSessionManager();
            user = sessionManager2.getCurrentUser();
            int count = user.getProfile().getStoredMessageCount().getAllConversationCount();
            int conCount = sessionManager2.getConversationSet().getLastSetAllConversationCount();
            /**
             * if all count is initialized
             */
            if(count!=-1) {
                /**
                 * if total user count > this.messageCount -> then show got paid
                 */
                if(count <= messageCount) {
                    shouldShowGetPaid = false;
                }
            } else if(conCount <= messageCount) {
                shouldShowGetPaid = false;
            }
        } catch (IllegalStateException e) {
            getLogger().error(e.getMessage());
            shouldShowGetPaid = false;
        }
        return shouldShowGetPaid;
    }

    /**
     * Rebuilds the chunks first. It creates and attaches an adapter only when the ListView has
     * none, then refreshes the adapter with chunk 0 alone. The dialog step is queued on the
     * handler, so it runs after this call returns.
     */
    public void updateListView(@NonNull List<? extends IMessage> conversationListFromCursor, SessionManager2 sessionManager2) {
        /** make chunks */
        setListGeneratedFromCursor((List<IMessage>)conversationListFromCursor);
        ConversationAdapter conversationAdapter = this.getConversationAdapterOnRootView(getView());
        boolean createList = conversationAdapter  == null ? true : false;
        if(createList){
            conversationAdapter = createConversationAdapter(new ArrayList<IMessage>(), sessionManager2);
            setupListView(conversationAdapter);
        }
        if(!conversationChunks.isEmpty()) {
            conversationAdapter.refresh(conversationChunks.get(0), getFragmentSessionManager());
            handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
        } else {
            handler.sendEmptyMessage(MSG_SHOW_NO_LIST);
        }

    }

    @Override
    public void showMessageWhyNoList() {
        // Falls back to defaultTextNoData when the subclass gives no reason. The mode passed to
        // the dialog helper is none for loader id 0 and should_backPressed_be_involved for any
        // other id.
        String message = getMessageNoDataReason();
        if(message == null) {
            message = getString(R.string.defaultTextNoData);
        }
        String sleepMode = "none";
        if(getFragmentLoaderId()!=0) {
            sleepMode = "should_backPressed_be_involved";
        }
        new DialogFragmentHelper().showDialogFragment(getActivity(), DIALOG_TAG, message, null, sleepMode);
    }

    private ConversationAdapter createConversationAdapter(@NonNull List<IMessage>list, SessionManager2 sessionManager2) {
        return new ConversationAdapter(getActivity(),list,sessionManager2);
    }
	
	/**
	 * Locate listview in provided view
	 * @param view where ListView should be attached
	 * @return ListView ref or null if failed
	 */
	private @Nullable ListView getListView(@NonNull View view){
		getLogger().debug("Attaching ListView to view...");
		// A null view yields null without a lookup.
		return view !=null ? (android.widget.ListView) view.findViewById(R.id.lv_poczta_odebrane) : null;
	}
	/**
	 * initialize listView
	 *@param listView object (cannot be null!)
	 */
    private void initializeListView(@NonNull AbsListView listView){
		// The scroll listener is registered on every setup. The refresh listener is registered
		// only while listLoaded is false, that is on the first setup after creation or after
		// invalidateList.
		listView.setSelector(R.drawable.selector_transparent);
		listView.setOnScrollListener(this);
        /** add refresh layou listener, on the first setup of the list*/
		if(!listLoaded){
			RefreshLayout swipeRefreshLayout = UtilsActivities.findRefreshLayout(getView());
			if(swipeRefreshLayout!=null){
                swipeRefreshLayout.setOnRefreshListener(this);
			}
		}
		listLoaded = true;
	}

	/**
	 * use it to setup ListView in provided rootView
	 * @param adapter conversation adapter to set on the ListView
	 */
	public void setupListView(ConversationAdapter adapter){
		/** get list view ref */
		AbsListView listView = getListView(getView());
		if(listView!=null){
			/** init listView*/
			initializeListView(listView);
            /** set adapter to ListView*/
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		isScrollComplete(view, scrollState);
	}

	/**
	 * Tell us that scroll is complete read
     * @param l ListView to controll and adapter and proceed new data on maxItemCount scroll
	 * @param scrollState we are interested in idle state
	 */
	private void isScrollComplete(AbsListView l,int scrollState) {
	    // Acts only when scrolling stops. scrollInProgress stays set for the body, so a nested
	    // call made while the next chunk is appended is skipped.
	    if (scrollState == SCROLL_STATE_IDLE && !scrollInProgress) {
	        scrollInProgress = true;
	        ConversationAdapter adapter = this.getConversationAdapterOnListView(l);
	        int count;
            // The end is reached when the last visible position equals the count minus one. For
            // example, with 20 rows and row 19 visible, chunk 1 is appended if at least two chunks
            // exist; with none left, the paid dialog is offered if shouldShowGetPaid allows it.
            if(adapter!=null && (count=adapter.getCount()) - 1 == l.getLastVisiblePosition()) {
                /* if still we didn't get into end of list page */
               if(currentChunk < conversationChunks.size() - 1) {
                   currentChunk++;
                   adapter.addAndNotify(conversationChunks.get(currentChunk),getFragmentSessionManager());
               }else if(shouldShowGetPaid()) {
                   showGetPaid();
               }
            }
	        scrollInProgress = false;
	    }
	}

	private void showGetPaid() {
	 	String net = getActivity().getResources().getString(R.string.consider_use_paid);
	 	new DialogFragmentHelper().showDialogFragment(getActivity(), DIALOG_TAG , net, null, "none");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
    /**
     * Nothing happens when the view's list has no ConversationAdapter.
     */
    private void callInvalidateIfNeed(View view,SessionManager2 sessionManager2) {
        /**
         * invalidate data in ConversationAdapter
         */
        ConversationAdapter conversationAdapter = getConversationAdapterOnRootView(view);
        if (conversationAdapter != null) {
            conversationAdapter.invalidateIfNeed(sessionManager2);
        }
    }

	/**
	 * Resets all chunk state under the instance lock and marks the adapter. With andNotify true,
	 * it then asks the adapter to invalidate and restarts the loader. With andNotify false, the
	 * next onUpdateFragment reloads, because listLoaded is now false.
	 */
	public void invalidateList(boolean andNotify,SessionManager2 sessionManager2) {
		synchronized(this) {
            if(conversationChunks!=null){
                conversationChunks.clear();
            }
            messageCount = 0;
			listLoaded = false;
	        currentChunk = 0;
	        callNeedInvalidateAdapter(getView());
            if(andNotify) {
                this.callInvalidateIfNeed(getView(),sessionManager2);
                onRefresh();
            }
		}
	}
	
	public void callNeedInvalidateAdapter(View view) {
    	ConversationAdapter conversationAdapter = getConversationAdapterOnRootView(view);
       	if(conversationAdapter!=null){
       		conversationAdapter.setNeedInvalidate(true);
       	}
	}	
	
	private @Nullable ConversationAdapter getConversationAdapterOnListView(@NonNull AbsListView listView) {
		// Returns the list's adapter only when it is a ConversationAdapter or a subclass; a null
		// list or any other adapter gives null.
		return (listView!=null 
				&& listView.getAdapter()!=null
				&& ConversationAdapter.class.isAssignableFrom(listView.getAdapter().getClass())) ? (ConversationAdapter)listView.getAdapter() : null;
	}
	
	private @Nullable ConversationAdapter getConversationAdapterOnRootView(@NonNull View view) {
		return getConversationAdapterOnListView(getListView(view));
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}	
}
