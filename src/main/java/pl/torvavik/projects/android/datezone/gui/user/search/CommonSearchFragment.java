package pl.torvavik.projects.android.datezone.gui.user.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pl.torvavik.base.android.applications.ThreadMapApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.ui.search.saved.interfaces.ISavedSearchActions;
import pl.torvavik.projects.android.datezone.adapters.SavedSearchAdapter;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.VirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.PlaceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.BaseInputListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Abstract class for all search form fragments. Implements properties to
 * automate saving to file set of info gathered from the search form.
 *
 */
public abstract class CommonSearchFragment extends PlaceFragment
        implements ISavedSearchActions
        , pl.torvavik.projects.android.datezone.gui.user.search.SearchActions<SearchData> {

    /**
     * Key used to hold initialized values in save instance.
     */
    private static final String initializedKey2 = "initialized_key";
    /**
     * Used when no settings are given to setTextSize.
     */
    private static final int DEFAULT_TEXT_SIZE = 12;
    private boolean initialized = false;
    /**
     * Default text size value.
     */
    private int textSize = DEFAULT_TEXT_SIZE;

    /**
     * Set text size for all child views taken from passed settings
     *
     * @param settings - app settings
     */
    protected void setTextSize(AppConfig settings) {
        // Null settings fall back to DEFAULT_TEXT_SIZE (12). The field is updated even if there is
        // no view.
        textSize = settings != null ? settings.getDefaultTextSize() : DEFAULT_TEXT_SIZE;
        View view = getView();
        // A root that is not a ViewGroup becomes null before being handed to the child text-size
        // helper.
        view = view instanceof ViewGroup ? (ViewGroup) view : null;
        UtilsViewsBase.setTextSizeToAllChild((ViewGroup) view, textSize);
    }

    /**
     * Try to get Search data for passed file type and name ( names are unique as they
     * represent files full path in this context). SessionManager and User are required
     * as files are stored in users VirtualDisc.
     *
     * @param fileName - filepath
     * @param context  - application context
     * @return SearchData
     */
    public SearchData getSavedSearch(String fileName, Context context) {
        // Stays null on any failure, so callers cannot tell a missing file from an error.
        SearchData d;
        try {
            IUserVirtualDisc disc = getFragmentSessionManager()
                    .getCurrentUser()
                    .getVirtualDisc(context);
            // Lookup is by file name and by this fragment's search type, so each form type only
            // sees its own files.
            d = disc.getUserSavedSearchDir().getSavedSearchDataByFileName(fileName, getVirtualDirSearchType());
            //-check if search dat not loaded
            if (d == null) {
                //one of possible error codes
                int errCode = disc.getStateControl().getErrorCode();
                //suid changed - delete search as no more user
                if (errCode == -10
                        || errCode == -12
                        ) {
                    String msg = context.getResources().getString(R.string.saved_search_suid_changed);
                    MessageManager.system.addNewById(22, -1, msg);
                    useInformHandlerToCheckError(22);
                    getDeleteSearch(fileName, context);
                    getLogger().error(msg);
                }
            }
        } catch (Exception ex) {
            // Every exception, including a missing user or disc, is turned into a null result and
            // logged.
            d = null;
            getLogger().warn("{} while {} ", ex.getMessage()
                    , StackTraceInfo.getCurrentMethodName());
        }
        return d;
    }

    /**
     * Delete saved search from disc data.
     *
     * @param fileName - filepath
     * @param context  - context of application
     * @return true if delete succeed, otherwise false.
     */
    public boolean getDeleteSearch(String fileName, Context context) {
        // Only InstantiationException and IllegalStateException are caught, and both give false.
        // Other unchecked exceptions reach the caller.
        try {
            return getFragmentSessionManager()
                    .getCurrentUser()
                    .getVirtualDisc(context)
                    .getUserSavedSearchDir()
                    .deleteSavedSearchDataByFileName(fileName, getVirtualDirSearchType());
        } catch (java.lang.InstantiationException e) {
            //must be loaded!!!
            e.printStackTrace();
        } catch (IllegalStateException e) {
            //must be loaded!!!
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Save search data to disc.
     *
     * @param fileName     - name of file to save
     * @param context      - application context
     * @param saveSearchIt - search data to save
     * @return true if success, otherwise false.
     */
    public boolean saveSearchToUserFiles(String fileName, Context context, SearchData saveSearchIt) {
        try {
            // Same exception handling as getDeleteSearch. Whether an existing name is overwritten
            // depends on saveSearchDataToFile.
            return getFragmentSessionManager()
                    .getCurrentUser()
                    .getVirtualDisc(context)
                    .getUserSavedSearchDir()
                    .saveSearchDataToFile(fileName, saveSearchIt, getVirtualDirSearchType());
        } catch (java.lang.InstantiationException e) {
            //must be loaded!!!
            e.printStackTrace();
        } catch (IllegalStateException e) {
            //must be loaded!!!
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get list of all saved searched from user disc folders.
     *
     * @param context - application context
     * @return - list of saved searches( file names) or null if something goes wrong
     */
    @Override
    public String[] getSavedSearchList(Context context) {
        try {
            // Null here means failure. An empty array means no saved searches.
            return getFragmentSessionManager()
                    .getCurrentUser()
                    .getVirtualDisc(context)
                    .getUserSavedSearchDir()
                    .getSavedSearchFilesList(getVirtualDirSearchType());
        } catch (java.lang.InstantiationException e) {
            //must be loaded!!!
            e.printStackTrace();
        } catch (IllegalStateException e) {
            //must be loaded!!!
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentShow(int rule) {
        super.onFragmentShow(rule);
        // When the session guard fails, nothing is initialised for any rule.
        if (SessionManager.guardExceptSession(this)) {
            getLogger().error("Guard onFragmentShow  failed by {}, from  {}"
                    , StackTraceInfo.getInvokingClassName()
                    , StackTraceInfo.getCurrentClassName());
            return;
        }
        switch (rule) {
            // No break here: rule 1 falls through to rule 4, so a parent change also initialises
            // the view. Other rules do nothing.
            case 1:
                getLogger().debug("Search fragment - onShow - pager fragment parent changed");
            case 4:
                getLogger().debug("Search fragment - onShow - view not initialized - initializing");
                View view = getView();
                if (view != null) {
                    /**
                     * Initialize fragment - its view.
                     */
                    initializeOnShow(view);
                } else {
                    getLogger().warn("Search fragment - onShow - can't show as view not initialize - skipping");
                }
                break;
        }
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        return super.getTitle(context);
    }

    /**
     * Get ViewGroup parent view gathering all data from controls contained in
     * it as collection of k->v pairs.
     *
     * @return SearchData
     */
    public SearchData getSearchData() {
        View currentView = getView();
        // Null when the fragment has no view. search() treats that as not searchable.
        return currentView != null ? collectData(new View[]{currentView}) : null;
    }

    /**
     * Show a dialog asking for a search name and save the data gathered from the
     * search form as {@link SearchData} under that name on the current user's virtual disc.
     *
     * @param context - application context
     */
    @Override
    public void saveSearchData(final Activity context) {
        if (context != null) {
            Resources r = context.getResources();
            final ExtendedDialog saveSearchD = ExtendedDialog.createThemedDialog(context
                    , r.getString(R.string.save_search_title)
                    , r.getString(R.string.provide_Search_name_text));
            //add new action listener triggered when file name provided to be saved
            saveSearchD.addPromptView(new BaseInputListener() {

                @Override
                public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                    boolean result;
                    // A null or empty name keeps the dialog open, shows the wrong-name text,
                    // clears the input and refocuses it.
                    if (input != null && input.length() != 0) {
                        String fileToSave = input.toString();
                        result = saveSearchToUserFiles(fileToSave, context, getSearchData());

                        // The dialog closes only when the save succeeded. A failed save leaves it
                        // open with no message.
                        if (result) {
                            sender.dismiss();
                            showSavedSearches(getView());
                        }
                    } else {
                        TextView label = sender.getPromptLabelView();
                        String msg = sender.getResources().getString(R.string.wrong_search_name_text);
                        label.setText(msg);
                        EditText eT = sender.getPromptInputView();
                        eT.setText(null);
                        eT.requestFocus();
                        result = false;
                    }
                    return result;
                }
            }, saveSearchD.getResources().getString(R.string.itemSave_title));

            saveSearchD.setSize(0.75f, 0);
            saveSearchD.setCancelable(true);
            EditText aEt = saveSearchD.getPromptInputView();
            aEt.setHint(R.string.search_name_hint);
            saveSearchD.show();
        } else {
            getLogger().warn("Activity passed to SaveSearchData null!");
        }
    }

    /**
     * Gather data from form. Collect it as SearchData object and use
     * it to search execution.
     */
    @Override
    public void search() {
        if (isSearchAllowed()) {
            SearchData searchAddress = getSearchData();
            if (searchAddress != null) {
                searchInternal(searchAddress);
                return;
            }
        }
        getLogger().warn("Can't do search as SearchData null/either view was null or data collected improperly");
    }

    /**
     * List the saved searches under the form: a tap loads one into the form, a long tap asks to
     * delete it.
     *
     * @param view root view of the form holding the saved searches list
     */
    protected void showSavedSearches(View view) {
        ListView list = view != null ? (ListView) view.findViewById(R.id.lvSavedSearches) : null;
        String[] saved = getSavedSearchList(getActivity());
        if (list == null || saved == null) {
            return;
        }
        final SavedSearchAdapter adapter = new SavedSearchAdapter(getActivity(), tryGetSettingsNotThrow(), saved);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                setSearchFormFromStoredData(adapter.getItem(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
                final String name = adapter.getItem(position);
                deleteSearch(name, new BaseInputListener() {
                    @Override
                    public boolean onInputGathered(ExtendedDialog sender, CharSequence deleted) {
                        if (Boolean.parseBoolean(String.valueOf(deleted))) {
                            adapter.remove(name);
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * Load saved search data by name and execute search with it.
     */
    @Override
    public void loadAndSearch(String fileName) {
        SearchData searchAddress = getSavedSearch(fileName, getActivity());
        if (searchAddress != null) {
            searchInternal(searchAddress);
        } else {
            getLogger().warn("Can't do search as SearchData null/ either view was null or data collected improperly");
        }
    }

    @Override
    public boolean isSearchSaved() {
        // True only when the list could be read and holds at least one name. The disc is read
        // twice.
        return getSavedSearchList(getActivity()) != null
                && getSavedSearchList(getActivity()).length > 0;

    }

    /**
     * Reset the form to initial values, then restore the stored address
     * and user data from the passed search data.
     *
     * @param dataToRestore search data to be set to form
     */
    public void setSearchFormFromStoredDataInternal(SearchData dataToRestore) {
        // Initial values are restored first so fields absent from the saved data do not keep
        // earlier input. The address is set before the user data. dataToRestore must not be null.
        View currentView = getView();

        restoreInitialValues(currentView);

        storeAddressInternal(dataToRestore.getAddress());

        setUserData(dataToRestore);
    }

    @Override
    public void setSearchFormFromStoredData(String fileName) {
        SearchData searchAddress = getSavedSearch(fileName, getActivity());
        // A missing or unreadable file leaves the form unchanged.
        if (searchAddress != null) {
            setSearchFormFromStoredDataInternal(searchAddress);
        }
    }

    @Override
    public void deleteSearch(final String name, final IOnInput<ExtendedDialog> dialogCallback) {

        final ExtendedDialog ensureDelete = ExtendedDialog.createThemedDialog(getActivity()
                , "Usunąć?"
                , "Czy chcesz usunąć wyszukiwanie"
        );

        ensureDelete.setSize(0.75f, 0);
        ensureDelete.setCancelable(true);
        // Deletion is bound to the negative button. The dialog is dismissed before the delete
        // runs.
        ensureDelete.setButton(DialogInterface.BUTTON_NEGATIVE
                , "Usuń"
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                        boolean result = getDeleteSearch(name, getActivity());
                        // The callback receives "true" or "false" as text, depending on the delete
                        // result.
                        dialogCallback.onInputGathered(ensureDelete, String.valueOf(result));
                    }
                });
        ensureDelete.show();
    }


    /**
     * Check if provided data not null. Must be thread with name
     * "workerThread" in the application's thread map. If not
     * then exception thrown. Start search and show the listing activity.
     *
     * @param activity context used to reach the application
     * @param data data to start search action
     * @throws IllegalStateException if the search thread or the data is missing
     */
    public void fireSearchThread(Context activity, SearchData data) throws RuntimeException {
        // activity must not be null. The application context must be a ThreadMapApp holding a
        // "workerThread" entry, otherwise IllegalStateException is thrown.
        Context context = activity.getApplicationContext();
        ThreadMapApp map = null;
        BaseSearchThread searchThread = null;
        if (context != null && ThreadMapApp.class.isAssignableFrom(context.getClass())) {
            map = (ThreadMapApp) context;
        }
        if (map != null) {
            // The entry is cast to BaseSearchThread, so an entry of another type throws
            // ClassCastException.
            searchThread = (BaseSearchThread) map.getThreadsMap()
                    .get("workerThread");
        }
        // The thread is checked before the data, so a missing thread is reported even when data is
        // null.
        if (searchThread != null) {
            if (data != null) {
                searchThread.search(data, getFragmentSessionManager());
                // The listing activity is started only after the search has been handed to the
                // thread.
                Intent rView = UtilsIntent.getFinishIntentWithAppCode(getActivity(), ShowProfileListingActivityMainView.class);

                startActivity(rView);

            } else {
                String msg = "Call search on null Search Data. Search not collected" +
                        " or loaded while execution error";
                getLogger().error(msg);
                throw new IllegalStateException(msg);
            }
        } else {
            String msg = "Call search on null Search Thread. Thread not started or execution error";
            getLogger().error(msg);
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Return virtual dir search type for accessing proper search saving dir on virtual disc.
     *
     * @return String
     * @see VirtualSearchFile.SearchFileTypes
     */
    public
    @VirtualSearchFile.SearchFileTypes
    abstract String getVirtualDirSearchType();

    /**
     * Initialize view of this class.
     *
     * @param view views to initialize.
     */
    protected abstract void initializeView(View view);

    /**
     * Initialize view when it is shown.
     *
     * @param view root view to extract child views from.
     */
    protected abstract void initializeOnShow(View view);


    /**
     * Set user related values of the passed search data to the search form.
     *
     * @param data data to set.
     */
    public abstract void setUserData(SearchData data);

    /**
     * Used to decide if can search and return proper info message.
     *
     * @return true if search allowed, otherwise false.
     */
    protected abstract boolean isSearchAllowed();


    /**
     * Internal search method. Called with gathered search data and
     * executes search query.
     *
     * @param searchData - search data wrapper from current class view.
     */
    public abstract void searchInternal(SearchData searchData);
}
