/*
 * Shows the user's own albums of one media kind and lets them add, delete and browse albums and
 * the items inside them, driven by HTML pages fetched from the site. Every server call is a
 * GetRawSerializableResponse (or, for uploads, a Runnable) submitted to the activity's executor.
 * The answer comes back through onRawResponseSerializable, which hands parsed jsoup documents to
 * onDocument; onDocument dispatches on the request code to the matching handler. State shared
 * between calls is the parsed albums list, the reused albumAdapter and selectedAlbum.
 * selectedAlbum is set when an album is clicked and is read again by the content view, the
 * add-item dialog and the picker result. Subclasses supply the album and item modes and the
 * add-button texts.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.adapters.AlbumAdapter;
import pl.torvavik.projects.android.datezone.adapters.AlbumItemAdapter;
import pl.torvavik.projects.android.datezone.adapters.CommentAdapter;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.Album;
import pl.torvavik.projects.android.datezone.dao.AlbumItem;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.BaseInputListener;

/**
 * Implements both the network callback and the popup listener, so one instance receives raw
 * responses and album item menu choices. Some request codes below also serve as popup menu item
 * ids.
 */
public abstract class MyAlbumFragment extends PagerFragment
        implements GetRawSerializableResponse.RawResponseCallback,
        AlbumItemListener {


    //--------------- CONST REQUEST ---------------
    /**
     * code for all albums
     */
    private static final int REQUEST_ALBUM_LIST = 100;
    /**
     * code for album contene
     */
    private static final int REQUEST_ALBUM_CONTENT = 101;
    /**
     * code for item delete
     */
    private static final int REQUEST_ALBUM_ITEM_DELETE = 102;
    /**
     * code for picture edit
     */
    private static final int REQUEST_ALBUM_ITEM_EDIT = 103;
    /**
     * code for show picture in other activity
     */
    private static final int MENU_SHOW_PICTURE = 104;
    /**
     * code for album delete
     */
    private static final int REQUEST_ALBUM_DELETE = 105;
    /**
     * code for album add
     */
    private static final int REQUEST_ALBUM_ADD = 106;
    /**
     * code for album item add
     */
    private static final int REQUEST_ALBUM_ITEM_ADD = 107;
    /**
     * code for menu item get comments
     */
    private static final int REQUEST_ALBUM_ITEM_COMMENTS = 108;
    //-------------- END CONST REQUEST -------------------
    private final int albumListRequestCode;
    private final int albumContentRequestCode;
    private final int albumItemDeleteRequestCode;
    /**
     * Parsed from the album list page in onDocument and read by onUpdateFragmentDone; it stays
     * null until the first list response arrives.
     */
    private ArrayList<Album> albums; // lista albumow
    /**
     * Created on the first onUpdateFragmentDone and then only cleared and refilled, so the same
     * adapter instance survives reloads.
     */
    private AlbumAdapter albumAdapter; // adapter listy albumow
    /**
     * Set as the tag of the inflated album content layout in setAlbumContent.
     */
    private static final String footerTag = "footerTag";
    /**
     * Set by editAlbum when an album row is clicked. setAlbumContent, the add-button dialog,
     * onAlbumItemAdded and onActivityResult all dereference it, so they rely on an album having
     * been opened first.
     */
    private Album selectedAlbum;
    /**
     * Looked up in onCreateOptionsMenu and hidden again in onFragmentHide, so the add action is
     * visible only while this page is shown.
     */
    private MenuItem addMenuItem;

    public MyAlbumFragment() {
        albumListRequestCode = REQUEST_ALBUM_LIST;
        albumContentRequestCode = REQUEST_ALBUM_CONTENT;
        albumItemDeleteRequestCode = REQUEST_ALBUM_ITEM_DELETE;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu may be null or lack itemAdd; in both cases addMenuItem ends up null and the
        // visibility change is skipped.
        if (menu != null) {
            addMenuItem = menu.findItem(R.id.itemAdd);
        } else {
            addMenuItem = null;
        }
        if (addMenuItem != null) {
            addMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_profile_photos_fragment, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Without this call Android would not route onCreateOptionsMenu and onOptionsItemSelected
        // to this fragment, so the add-album action would never appear.
        setHasOptionsMenu(true);

    }

    /**
     * dodanie taska w bazowym executors
     *
     * @param forceUpdate   force update
     * @param guiHandleCode guicode
     */
    @Override
    public void onUpdateFragment(boolean forceUpdate, int guiHandleCode) {
        super.onUpdateFragment(forceUpdate, guiHandleCode);
        BaseDatezoneActivity activity = getMainViewActivity();
        // Shows the loading text first; the progress is hidden later by onUpdateFragmentDone on
        // success or by onError on failure.
        activity.getMainView().postSetProgress(
                getMainViewActivity().getResources().getString(R.string.loading_albums_pleas_wait_text)
        );
        // The mode string from the subclass is appended directly to the list page URL, so the same
        // fragment code fetches photo or film albums.
        String getMyAlbumsUrl = URLS.DatezoneUrls.MY_ALBUMS_LIST_PAGE + getAlbumMode();
        // No additional payload is attached; the response returns under REQUEST_ALBUM_LIST and is
        // turned into the albums list by onDocument.
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<Object>(
                this,
                null,
                getMyAlbumsUrl,
                REQUEST_ALBUM_LIST);
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse, TaskPriority.NORMAL);
    }

    @Override
    public void onFragmentShow(int guiHandleCode) {
        super.onFragmentShow(guiHandleCode);
    }

    /*** Metody przetwarzajace odpowiedzi z serwera ***/

    private void onAlbumItemAdded(Document response) {
        // Routes the upload answer through the album-add path, which checks the page for a server
        // message and rebuilds the album list from the same document.
        onDocument(response, REQUEST_ALBUM_ADD);
        // Then reloads the open album's content, so the new item appears in the item list; this
        // dereferences selectedAlbum.
        getAlbumContent(selectedAlbum.getAlbumEditHref());
    }

    private void onAlbumAdd(Document document) {
        // Reports any message found on the returned page before the list is rebuilt from that
        // page.
        checkDocument(document);
        onDocument(document, REQUEST_ALBUM_LIST);
    }

    private void onAlbumDeleted(Document response) {
        // A delete answer goes through the same album-add path, so the server message is shown and
        // the album list is re-parsed from the returned page.
        onDocument(response, REQUEST_ALBUM_ADD);

    }

    private void onAlbumItemEdit(Document response) {

    }

    private void onAlbumItemGetComment(Document response, AppConfig appConfig) {
        // Comments are parsed from the returned page with the given selector key; the dialog lists
        // them through a CommentAdapter.
        ArrayList<Comment> comments = Comment.getComments(getActivity(), response, "comments.class.base");
        ExtendedDialog dlg = ExtendedDialog.createThemedDialog(
                getActivity(), getActivity().getResources().getString(
                        R.string.comments_to_picture), null);
        ListView lv = new ListView(getActivity());
        // Whether comments render emoji depends on the current user's setting for the given
        // AppConfig.
        CommentAdapter adapter = new CommentAdapter(getActivity(), comments,
                getFragmentSessionManager().getCurrentUser().isEmoji(appConfig));
        lv.setAdapter(adapter);
        dlg.addAdapterView(lv);
        dlg.setCancelable(true);
        // The progress started in getAlbumItemComments is hidden only once the dialog is ready.
        getMainViewActivity().getMainView().postHideProgress();
        dlg.show();
    }

    private void onAlbumItemDeleted(Document document) {
        // Routed as an item add, so after an item is removed the message check, the album list
        // rebuild and the reload of the open album's content all run, as traced in
        // onAlbumItemAdded.
        onDocument(document, REQUEST_ALBUM_ITEM_ADD);
    }

    /**
     * metoda sprawdza wykonanie zmian na serwerze poprzez informacje z strony tj.
     * bardzo przydane przy dodawaniu modyfikowaniu danych
     *
     * @param document
     */
    private void checkDocument(Document document) {
        try {
            // tryGetMessageOrThrow throws when it finds no usable message; that exception and any
            // other are only logged as warnings, so a page without a message never stops the
            // caller.
            MessageManager mm = MessageManager.system;
            MessageManager.DefaultMessage message = mm.tryGetMessageOrThrow(document);
            // The message is stored under code 20, the same code checkException uses, and
            // useInformHandlerToCheckError is then asked to act on that code.
            mm.addNew(20, message);
            useInformHandlerToCheckError(20);
        } catch (Exception e) {
            getLogger().warn(e.getMessage());
        }
    }

    /**
     * set album content
     *
     * @param response
     */
    private void setAlbumContent(Document response) {
        // A response can arrive after the fragment was detached or its view destroyed; both checks
        // make such late answers do nothing.
        if (isAttached()) {
            View view = getView();
            if (view != null) {
                ViewGroup flSelectedAlbumItem = (ViewGroup) view.findViewById(R.id.flSelectedAlbumItem);
                // Old content, including the previous add button, is removed first, so reopening
                // an album never stacks layouts or buttons.
                flSelectedAlbumItem.removeAllViews();
                // Inflated with attachToRoot true, so the layout is already inside the container,
                // and the returned view is that container.
                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_my_album_fragmnet_layout, flSelectedAlbumItem, true);
                TextView tv = (TextView) footerView.findViewById(R.id.tvAlbumTitle);
                if (tv != null) {
                    // The title is the album_content text followed directly by the open album's
                    // description, with no separator added here.
                    tv.setText(view.getContext().getResources().getString(R.string.album_content)
                            +
                            selectedAlbum.getAlbumDescription());
                }
                footerView.setTag(footerTag);
                parseAlbumDocumentContent(response, footerView);
                // The add button is added after the list so it sits above it in the container.
                addFAB(flSelectedAlbumItem, getAlbumMode());

                getMainViewActivity().getMainView().postHideProgress();
            }

        }
    }

    private void addFAB(final ViewGroup flSelectedAlbumItem, final String albumMode) {
        FloatingActionButton fab = new FloatingActionButton(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the button to the bottom end corner; the 40 margins are in pixels because layout
        // params take raw pixel values.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = 40;
        layoutParams.bottomMargin = 40;
        fab.setLayoutParams(layoutParams);
        fab.setImageResource(R.drawable.camera_draw_48);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Resources res = view.getContext().getResources();
                // Tapping the button opens a prompt whose title and confirm label come from the
                // subclass resource ids.
                ExtendedDialog dlg = ExtendedDialog.createThemedDialog(
                        view.getContext(),
                        res.getString(getResIdTitleFAB()),
                        null
                );
                dlg.addPromptView(
                        new BaseInputListener() {
                            @Override
                            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                                // The typed text becomes the description of the item about to be
                                // uploaded; the file itself is chosen next and arrives in
                                // onActivityResult.
                                selectedAlbum.setNewItemDescription(input.toString());
                                // Starts the picker only after the description is stored, so the
                                // later upload carries it.
                                addAlbumItem(flSelectedAlbumItem, albumMode);
                                return true;
                            }
                        },
                        res.getString(getResIdSelectFAB()));
                dlg.getPromptLabelView().setText(res.getString(R.string.add_description_optional));
                dlg.getPromptInputView().setHint(res.getString(R.string.add_description_optional_hint));
                dlg.show();
            }
        });
        flSelectedAlbumItem.addView(fab);
    }

    /**
     * picks a picture or a film from the card depending on the album mode
     *
     * @param flSelectedAlbumItem
     * @param albumMode
     */
    private void addAlbumItem(final ViewGroup flSelectedAlbumItem, final String albumMode) {
        // The hosting activity is unwrapped as IActivity because the picker helpers start the
        // picker through it; the result comes back to onActivityResult.
        IActivity iActivity = UtilsActivities.unwrapAs(getActivity(), IActivity.class);
        // Only the two known album modes start a picker; any other mode leaves the call with no
        // effect.
        switch (albumMode) {
            case "albumy_zdjec":
                UtilsGraphics.getImageFromCard(iActivity);
                break;
            case "albumy_filmy":
                UtilsGraphics.getFilmFromCard(iActivity);
                break;
            default:
                // nothing to do
                break;
        }
    }

    private void addFile(final Album album) {
        // The upload runs only while attached; the progress text is shown before the task is
        // queued.
        if (isAttached()) {
            getMainViewActivity().getMainView().postSetProgress(
                    R.string.adding_picture_pleas_wait_text
            );
            Runnable addAlbumRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // addFileAlbum runs on the executor thread because it performs a blocking
                        // multipart HTTP post.
                        final Document document = addFileAlbum(album);
                        // The result is posted back to the UI thread before onDocument runs, since
                        // the handlers touch views; getActivity is called from the background
                        // thread here.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onDocument(document, REQUEST_ALBUM_ITEM_ADD);
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure is also reported on the UI thread, with the album as
                                // the additional payload, so progress is hidden and a negative
                                // message is posted.
                                onError(REQUEST_ALBUM_ITEM_ADD, album, e);
                            }
                        });
                    }
                }
            };
            submitTaskOnBaseActivityExecutor(addAlbumRunnable, TaskPriority.NORMAL);
        }
    }

    /**
     * method to use to add file to album
     *
     * @param album
     * @return
     * @throws Exception
     */
    public Document addFileAlbum(Album album) throws Exception {
        // Builds the upload URL from the gallery page plus the subclass item mode and posts the
        // album's multipart body; any network or parse error is thrown to the caller.
        return addFile(URLS.DatezoneUrls.ALBUM_MODE_GALLERY_PAGE + getAlbumItemMode(), album);
    }

    private Document addFile(final String albabumItemMode, Album album) throws Exception {
        // The client carries the user's language cookies and the app settings; retry and timeout
        // behaviour comes from the default factory.
        HttpClient client = HttpClient.getDefaultRetryTimeoutClient(getCookies(), getSettings());
        // The multipart parts come from the album, using the album mode and the "save" action, and
        // the reply body is parsed as a UTF-8 document.
        return client.postMultipart(albabumItemMode,
                album.getMultiParts(getAlbumMode(), "save")).
                getAsDocumentForUTF8();
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse rawResponse, Serializable additional) {
        // Only status 200 with a parsable document reaches onDocument; any other status or a null
        // document falls through to the error path.
        if (rawResponse.getStatusCode() == 200) {
            Document response = rawResponse.getAsDocumentForUTF8();
            if (response != null) {
                onDocument(response, requestCode);
                return;
            }
        }

        // One ResponseException carries both failure cases, and the original additional payload is
        // passed on so onError sees which item the request concerned.
        String errorMessage = "Document in on raw response null / or http raw response status code != OK!!";
        Exception e = new ResponseException(errorMessage);
        onError(requestCode, additional, e);

    }

    /**
     * metoda sprawdza rodzaj zapytania i wywoluje metody do przetwarzania go na
     * odpowiednie dzialania
     *
     * @param response    dokument z odpowiedzia z serwera
     * @param requestCode kod jaki przyjmuje zapytanie
     */
    private void onDocument(Document response, int requestCode) {
        if (response != null) {
            // Each request code selects one handler. Add and delete answers partly chain into
            // other codes: an item add reuses the album-add path, which parses the page again as
            // the album list. Codes with no case are ignored.
            switch (requestCode) {
                case REQUEST_ALBUM_LIST: {
                    // The Album constructor parses the page for the current mode; a copy of its
                    // list is stored, so later changes to albums do not touch the parsed object.
                    Album album = new Album(response, getAlbumMode());
                    albums = new ArrayList<>(album.getAlbumList());
                    // Reuses the normal refresh completion to rebuild the album list view from the
                    // new albums.
                    onUpdateFragmentDone(false, 2);
                    break;
                }
                case REQUEST_ALBUM_CONTENT: {
                    setAlbumContent(response);
                    break;
                }
                case REQUEST_ALBUM_ITEM_COMMENTS: {
                    onAlbumItemGetComment(response, getSettings());
                    break;
                }
                case REQUEST_ALBUM_ITEM_DELETE: {
                    onAlbumItemDeleted(response);
                    break;
                }
                case REQUEST_ALBUM_DELETE: {
                    onAlbumDeleted(response);
                    break;
                }
                case REQUEST_ALBUM_ADD: {
                    onAlbumAdd(response);
                    break;
                }
                case REQUEST_ALBUM_ITEM_ADD: {
                    onAlbumItemAdded(response);
                    break;
                }
                default:
                    // nothing to do
                    break;
            }
        } else {
            // A null document is only logged; no progress is hidden here, so the caller's progress
            // indicator stays as it was.
            getLogger().error("Document in onDocument method null!!");
        }
    }

    @Override
    public void onError(int requestCode, Serializable additional, Exception e) {
        // UI feedback needs an attached fragment, but the error is logged in every case.
        if (isAttached()) {
            getMainViewActivity().getMainView().postHideProgress();
            checkException(e);
        }
        getLogger().error(e.getMessage());
    }

    @Override
    public Context getRRContext() {
        return getActivity();
    }

    /**
     * get cookies
     *
     * @return
     */
    @Override
    public String getCookies() {
        // The cookie string is built for the user's content language, falling back to a supported
        // default as the settings method name says.
        SessionManager2 sm = getFragmentSessionManager();
        return sm.getCurrentUser().getUserWebPart()
                .getCookieStringForLang(
                        sm.getSettings().getUserContentLangOrDefaultSupported());
    }

    /**
     * method to parse album docuemnt response and get string albumContent/tag data
     *
     * @param response
     * @param footerView
     */
    private void parseAlbumDocumentContent(Document response, View footerView) {
        Elements gallery_trS = null;
        if (response != null) {
            // The row selector depends on the item mode, so photo and film tables are parsed by
            // the same code.
            gallery_trS = response.select(
                    Album.getItemSelectEditTable(getAlbumItemMode()));
        }
        // An empty or missing table leaves the list untouched, so an album with no rows shows the
        // layout with an empty list.
        if (gallery_trS != null && !gallery_trS.isEmpty()) {
            ArrayList<AlbumItem> albumContent = getAlbumContentItems(gallery_trS);
            loadList(albumContent, footerView); // wypelnienie listy odpowiedziami
        }
    }

    /**
     * wypelnienie listy parsowanymi informacjami
     *
     * @param gallery_trS the Nodes with all photos
     */
    private void loadList(ArrayList<AlbumItem> gallery_trS, View footerView) {
        if (isAttached()) {
            // The list is looked up inside the layout just inflated by setAlbumContent, not in the
            // fragment root.
            ListView lvAlbumContent = (ListView) footerView.findViewById(R.id.lvMyProfileAlbumsItems);
            AlbumItemAdapter adapter = getAlbumItemAdapter(lvAlbumContent);
            // On the setAlbumContent path the list comes from a freshly inflated layout with no
            // adapter, so the create branch runs; the refill branch covers a list that already has
            // one.
            if (adapter == null) {  // jezeli nie bylo adaptera
                adapter = new AlbumItemAdapter(gallery_trS);
                // dodanie nasluchiwan
                OnSwipeTouchListener touchListener = new OnSwipeTouchListener(getActivity()) {
                    @Override
                    public void onChildViewSwipe(AbsListView parentView, View clickedView, int swipeCode) {
                        AlbumItem item = getAlbumItem(parentView, clickedView);
                        switch (swipeCode) {
                            case 4: {
                                if (item != null) {
                                    deleteAlbumItem(item);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onChildViewClick(AbsListView parentView, View clickedView) {
                        AlbumItem item = getAlbumItem(parentView, clickedView);
                        if (item != null) {
                            onAlbumItemSelected(item);
                        }
                    }

                    @Nullable
                    private AlbumItem getAlbumItem(AbsListView parentView, View childView) {
                        try {
                            AlbumItemAdapter itemAdapter = getAlbumItemAdapter(parentView);
                            // The position is read from the list and then looked up in the
                            // adapter; an out of range index is logged and yields null, so the
                            // gesture is ignored.
                            int i = parentView.getPositionForView(childView);
                            return itemAdapter.getItem(i);
                        } catch (IndexOutOfBoundsException e) {
                            BaseFragment.getLogger().warn("No album item index exceed");
                        }
                        return null;
                    }
                }.setAllowIntercept(false);
                lvAlbumContent.setOnTouchListener(touchListener);
                lvAlbumContent.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else { // adapter juz istnial
                // Clearing and refilling keeps the existing adapter and its listener, so the list
                // only redraws with the new items.
                adapter.clear();
                adapter.addAll(gallery_trS);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * metoda zwracajaca adapter elementow albumu
     *
     * @param lvGalleries lista elementow albumu
     * @return getWrappedAdapter obsluguje headerView jesli jest dodane
     */
    private AlbumItemAdapter getAlbumItemAdapter(AdapterView lvGalleries) {
        // When header or footer views are added, ListView wraps its adapter in a
        // HeaderViewListAdapter; this unwraps it so the caller always gets the AlbumItemAdapter. A
        // null list or a list without an adapter yields null.
        if (lvGalleries != null && lvGalleries.getAdapter() != null) {
            return !HeaderViewListAdapter.class.
                    isAssignableFrom(
                            lvGalleries.
                                    getAdapter().
                                    getClass()) ?
                    (AlbumItemAdapter) lvGalleries.getAdapter()
                    : (AlbumItemAdapter)
                    ((HeaderViewListAdapter) lvGalleries.
                            getAdapter())
                            .getWrappedAdapter();
        }
        return null;
    }

    /**
     * metoda pobiera komentarze elementu albumu
     *
     * @param item
     */
    private void getAlbumItemComments(AlbumItem item) {
        BaseDatezoneActivity activity = getMainViewActivity();
        // Progress stays visible until onAlbumItemGetComment hides it, or onError does on failure.
        activity.getMainView().postSetProgress(R.string.please_wait_processing_comments);
        //wyslanie zadania o komentarze
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<AlbumItem>(
                this,
                item,
                item.getAlbumItemEditHref(),
                REQUEST_ALBUM_ITEM_COMMENTS
        );
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse,
                TaskPriority.NORMAL);
    }


    private void deleteAlbumItem(final AlbumItem albumItem) {
        final Resources resources = getActivity().getResources();
        final ExtendedDialog dlg = ExtendedDialog.createThemedDialog(
                getActivity(), getActivity().getResources().getString(
                        R.string.delete_picture), null);
        dlg.addPromptView(new BaseInputListener() {
            @Override
            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                // Deletion needs the user to type the localized "yes" word, compared after
                // trimming and ignoring case; a null input is also accepted.
                String type = sender.getContext().getResources().getString(R.string.yes);
                if (input == null || input.toString().trim().equalsIgnoreCase(type)) {

                    try {
                        getMainViewActivity().getMainView().postSetProgress(R.string.deleting_picture);
                        // The form field name is the URL-encoded item name set to "on" together
                        // with the usun_zaznaczone subaction. For an item named img[5] the body
                        // becomes img%5B5%5D=on&subaction=usun_zaznaczone.
                        String postBody = URLEncoder.encode(
                                albumItem.getItemName(),
                                "UTF-8");
                        postBody += "=on&subaction=usun_zaznaczone";
                        // Posted to the album edit link of the item; the answer arrives under
                        // REQUEST_ALBUM_ITEM_DELETE and goes to onAlbumItemDeleted.
                        GetRawSerializableResponse getRawSerializableResponse =
                                new GetRawSerializableResponse<AlbumItem>(
                                        MyAlbumFragment.this,
                                        albumItem,
                                        albumItem.getEditAlbumHref(),
                                        postBody,
                                        REQUEST_ALBUM_ITEM_DELETE
                                );
                        submitTaskOnBaseActivityExecutor(getRawSerializableResponse,
                                TaskPriority.NORMAL);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;

                }
                // Any other text marks the input with the "type yes" error and returns false, so
                // the input is treated as rejected.
                sender.getPromptInputView().setError(resources.getString(R.string.type_yes));

                return false;

            }
        }, resources.getString(R.string.remove_text),
                resources.getString(R.string.cancel_text));
        dlg.getPromptInputView().setHint(resources.getString(R.string.type_yes));
        // The label joins the instruction, the localized yes word and the confirmation text with
        // single spaces.
        dlg.getPromptLabelView().setText(
                resources.getString(R.string.to_delete_picture_type)
                        + " " + resources.getString(R.string.yes) + " " +
                        resources.getString(R.string.confirm_delete));
        dlg.show();

    }

    /**
     * pobranie listy zdjec, komentarzy itd z gelerii
     *
     * @param gallery_trS
     * @return
     */

    private ArrayList<AlbumItem> getAlbumContentItems(Elements gallery_trS) {
        // Each table row becomes one AlbumItem. The holders are declared outside the loop but are
        // overwritten on every row.
        ArrayList<AlbumItem> items = new ArrayList<>();
        String imgSrc = null;
        String editAlbumHref = null;
        String editImageHref = null;
        String inputImage = null;
        Elements info = null;

        for (Element tr : gallery_trS) {
            // Every row needs at least three td cells, or Elements.get throws. The image source
            // and edit link come from the first cell, the album edit link from the second and the
            // text lines from the third.
            Elements tds = tr.select("td");
            imgSrc = tds.get(0).select("img").attr("src");
            editImageHref = tds.get(0).select("a").attr("href");
            editAlbumHref = tds.get(1).select("a").attr("href");
            info = tds.get(2).select("p");
            // Every paragraph in the third cell becomes one string, in order. For example, a cell
            // with three p elements yields a three-element array.
            String[] infTxt = new String[info.size()];
            int i = 0;
            for (Element in : info) {
                infTxt[i++] = in.text();
            }
            // The checkbox name is taken from the row's last cell; deleteAlbumItem later posts it
            // as the form field. With only three cells, this reads the text cell.
            inputImage = tds.last().select("input").attr("name");
            AlbumItem item = new AlbumItem(inputImage, imgSrc, infTxt, editImageHref, editAlbumHref);
            items.add(item);
        }
        return items;
    }

    @Override
    public void onUpdateFragmentDone(boolean forceUpdate, int fromCode) {
        // The adapter is built or refilled even when detached, so the data is current when the
        // view returns; albums must be non-null here, which the list response ensures.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(albums, getSettings());
        } else {
            albumAdapter.clear();
            albumAdapter.addAll(albums);
        }
        if (isAttached()) {
            View view = getView();
            if (view != null) {
                ListView lvAlbumList = (ListView) view.findViewById(R.id.lvMyProfileAlbums); //lista albumow
                // The adapter is set again on each refresh, and a new touch listener replaces the
                // old one each time.
                lvAlbumList.setAdapter(albumAdapter); // przypisanie do adaptera
                OnSwipeTouchListener listener = new OnSwipeTouchListener(getActivity()) {
                    @Override
                    public void onChildViewSwipe(AbsListView parentView, View clickedView, int swipeCode) {
                        // Unlike the item list listener, the base handling runs first. Swipe code
                        // 4 starts album removal, code 6 calls changeAlbumType, and a click opens
                        // the album.
                        super.onChildViewSwipe(parentView, clickedView, swipeCode);
                        Album album = getAlbum(parentView, clickedView);
                        if (album != null) {
                            switch (swipeCode) {
                                case 4: {
                                    removeAlbum(album);
                                    break;
                                }
                                case 6: {
                                    changeAlbumType(album);
                                    break;
                                }
                                default:
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onChildViewClick(AbsListView parentView, View clickedView) {
                        final Album album = getAlbum(parentView, clickedView);
                        if (album != null) {
                            editAlbum(album);
                        }
                    }

                    @Nullable
                    private Album getAlbum(AbsListView parentView, View childView) {
                        try {
                            AlbumAdapter adapter = getAlbumAdapter(parentView);
                            // Same position lookup as for items: an index out of range is logged
                            // and gives null, so the gesture is dropped.
                            int i = parentView.getPositionForView(childView);
                            return adapter.getItem(i);
                        } catch (IndexOutOfBoundsException e) {
                            BaseFragment.getLogger().warn("No album index exceed");
                        }
                        return null;
                    }
                }.setAllowIntercept(false);
                //ustawienie nasluchania
                lvAlbumList.setOnTouchListener(listener);
                // Hides the progress started in onUpdateFragment; the base completion runs last,
                // after the view is updated.
                getMainViewActivity().getMainView().postHideProgress();
                albumAdapter.notifyDataSetChanged();
            }
        }
        super.onUpdateFragmentDone(forceUpdate, fromCode);
    }

    /**
     * metoda zwracajaca adapter albumow
     *
     * @param lvGalleries lista albumow
     * @return getWrappedAdapter obsluguje headerView jesli jest dodane
     */
    private AlbumAdapter getAlbumAdapter(AbsListView lvGalleries) {
        // Same unwrapping as getAlbumItemAdapter, but for the album list; it returns null when the
        // list or its adapter is missing.
        if (lvGalleries != null && lvGalleries.getAdapter() != null) {
            return !HeaderViewListAdapter.class.
                    isAssignableFrom(
                            lvGalleries.
                                    getAdapter().
                                    getClass()) ?
                    (AlbumAdapter) lvGalleries.getAdapter()
                    : (AlbumAdapter)
                    ((HeaderViewListAdapter) lvGalleries.
                            getAdapter())
                            .getWrappedAdapter();
        }
        return null;
    }

    /**
     * metoda pobiera linki do tablicy edycji albumu
     *
     * @param album
     */
    private void editAlbum(@NonNull Album album) {
        if (isAttached()) {
            // Progress is shown before the content request; setAlbumContent hides it when the page
            // arrives.
            getMainViewActivity().getMainView().postSetProgress(R.string.loading_albums_pleas_wait_text);
            getAlbumContent(album.getAlbumEditHref());
            // selectedAlbum is assigned after the request is queued; setAlbumContent reads it when
            // the response is handled.
            selectedAlbum = album;
        }
    }

    /**
     * get album content
     *
     * @param albumEditHref
     */
    private void getAlbumContent(String albumEditHref) {
        // Used both when an album is opened and after an item is added; the content page is always
        // the album's edit link.
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<Object>(
                this,
                null, //nie ma additional data
                albumEditHref,
                REQUEST_ALBUM_CONTENT);
        // dodaje zadanie do wykonania
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse, TaskPriority.NORMAL);
    }

    private void removeAlbum(final Album album) {
        final Resources resources = getActivity().getResources();
        final ExtendedDialog dlg = ExtendedDialog.createThemedDialog(
                getActivity(), resources.getString(R.string.delete_album), null);
        dlg.addPromptView(new BaseInputListener() {
            @Override
            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                // Same confirmation rule as item deletion: the trimmed input must match the
                // localized yes word ignoring case, or be null.
                String type = sender.getContext().getResources().getString(R.string.yes);
                if (input == null || input.toString().trim().equalsIgnoreCase(type)) {

                    try {
                        // The field name wraps the album name in albumy[...] and is URL-encoded as
                        // a whole. For an album named trip the body is albumy%5Btrip%5D=on.
                        String delUrl = "albumy[" + album.getAlbumName() + "]";
                        String postBody =
                                URLEncoder.encode(delUrl, "UTF-8");
                        postBody += "=on";
                        // Posted to the album action URL for the current mode with the
                        // usun_wszystko action; the answer is handled under REQUEST_ALBUM_DELETE.
                        GetRawSerializableResponse getRawSerializableResponse =
                                new GetRawSerializableResponse<>(
                                        MyAlbumFragment.this,
                                        null,
                                        album.getActionURL(getAlbumMode(), "usun_wszystko"),
                                        postBody,
                                        REQUEST_ALBUM_DELETE
                                );
                        submitTaskOnBaseActivityExecutor(getRawSerializableResponse,
                                TaskPriority.NORMAL);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;

                }
                sender.getPromptInputView().setError(resources.getString(R.string.type_yes));

                return false;

            }
        }, resources.getString(R.string.delete),
                resources.getString(R.string.cancel_text));
        dlg.getPromptInputView().setHint(resources.getString(R.string.type_yes));
        // The label includes the album description, so the user sees which album will lose all its
        // pictures.
        dlg.getPromptLabelView().setText(
                resources.getString(R.string.to_delete_all_pictures_type)
                        + " " + album.getAlbumDescription() +
                        ByteSymbols.SPACE_STRING +
                        resources.getString(R.string.yes)
                        + " " +
                        resources.getString(R.string.confirm_delete));
        dlg.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the image or film picker is handled; other request codes
        // are left to the base class call above.
        if ((requestCode == UtilsGraphics.REQUEST_CODE_IMAGE ||
                        requestCode == UtilsGraphics.REQUEST_CODE_FILM) &&
                        resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    try {
                        // The picked content is copied into a file named after the source before
                        // upload, because the multipart body is built from the album's temporary
                        // item.
                        InputStream is = getActivity().getContentResolver().openInputStream(selectedImageUri);
                        selectedAlbum.setFileToTempItem(
                                UtilsStreams.getFileFromStream(
                                        getActivity(),
                                        is,
                                        UtilsFiles.getFileName(getActivity(), selectedImageUri)
                                )
                        );
                        // Starts the background upload for the open album; the description was
                        // stored on it earlier in the add-button prompt.
                        addFile(selectedAlbum);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException while opening or copying the stream is reported like a
                        // failed upload, with the album as payload.
                        onError(REQUEST_ALBUM_ITEM_ADD, selectedAlbum, e);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return true;
    }

    @Override
    public String onLinerShow(Liner liner) {
        return "OK";
    }

    /**
     * method to change album type
     *
     * @param album
     */
    private void changeAlbumType(Album album) {

    }


    /**
     * metoda tworzy dialog z nowym albumem
     */
    private void createAlbum() {
        final Resources resources = getActivity().getResources();
        final ExtendedDialog addAlbumDialog = ExtendedDialog.createThemedDialog(
                getActivity(), resources.getString(R.string.add_album), null);
        // The privacy checkbox is created before the dialog callback so the callback reads its
        // state when the name is confirmed.
        final CheckBox cbPrivate = new CheckBox(getActivity());
        RelativeLayout.LayoutParams layoutPrivateCheckbox = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin of 20 pixels is set, spacing the checkbox from the views that
        // follow it.
        layoutPrivateCheckbox.setMargins(0
                , 0
                , 0
                , 20);
        cbPrivate.setLayoutParams(layoutPrivateCheckbox);
        cbPrivate.setText(resources.getString(R.string.add_as_private_album));
        addAlbumDialog.addPromptView(new BaseInputListener() {
            @Override
            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                // An empty name is refused with an error on the input, and false is returned so
                // the dialog treats the input as rejected.
                if (input != null && input.length() != 0) {
                    addAlbum(input.toString(), cbPrivate.isChecked());
                    return true;
                }
                sender.getPromptInputView().setError(resources.getString(R.string.name_cant_be_empty));
                return false;
            }
        }, resources.getString(R.string.itemAdd_title));
        // The checkbox is handed to the prompt view at position 2.
        addAlbumDialog.addToPromptView(cbPrivate, 2);
        addAlbumDialog.getPromptInputView().setHint(resources.getString(R.string.enter_album_name));
        addAlbumDialog.setCancelableAll(true);
        addAlbumDialog.show();
    }

    private void addAlbum(String albumName, boolean isPrivate) {
        getMainViewActivity().getMainView().postSetProgress(
                R.string.adding_album_pleas_wait_text
        );
        // The name is trimmed here, so a name of only spaces passes the dialog check but is sent
        // empty.
        Album album = new Album(albumName.trim(), isPrivate);
        // The private flag is sent as the album type: "priv" when checked, otherwise "public".
        if (isPrivate) {
            album.setType("priv");
        } else {
            album.setType("public");
        }
        // The album's own query is the POST body, sent to the action URL for the current mode with
        // the dodaj action; the answer comes back under REQUEST_ALBUM_ADD.
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<Object>(
                this,                                        //listener
                null,                                        //additional
                album.getActionURL(getAlbumMode(), "dodaj"), //url
                album.getQuery(),                            //post
                REQUEST_ALBUM_ADD                            //code
        );
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse, TaskPriority.NORMAL); //wykonanie zapytania
    }

    private void checkException(Exception exception) {
        try {

            // The exception message becomes a negative system message under code 20 and the inform
            // handler is asked to act on it, as in checkDocument.
            MessageManager mm = MessageManager.system;
            MessageManager.DefaultMessage message = mm.createNewNegativeMessage(exception.getMessage());
            mm.addNew(20, message);
            useInformHandlerToCheckError(20);
        } catch (java.lang.InstantiationException e) {
            getLogger().error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * abstract API for album type to use
     * @return
     */
    protected abstract String getAlbumItemMode();

    /**
     * abstract API for album type to use
     * @return
     */
    protected abstract String getAlbumMode();

    /**
     * abstract api for FAB resource id for title
     *
     * @return
     */
    protected abstract int getResIdTitleFAB();

    /**
     * abstract api for FAB resource id for select
     *
     * @return
     */
    protected abstract int getResIdSelectFAB();

    @Override
    public void onFragmentHide(int guiHandleCode) {
        super.onFragmentHide(guiHandleCode);
        // Hides the add action when the page is hidden; onCreateOptionsMenu shows it again.
        if (addMenuItem != null && addMenuItem.isVisible()) {
            addMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk = false;
        int i = item.getItemId();
        // The add action opens the create-album dialog and counts as handled; other ids go to the
        // base class.
        if (i == R.id.itemAdd) {
            createAlbum();
            isOk = true;
        } else {
            isOk = super.onOptionsItemSelected(item);
        }
        return isOk;
    }

    /**
     * metoda wywolywane po kliknieciu na element zdjecia lub filmiku obslugac menu
     *
     * @param item
     */
    private void onAlbumItemSelected(AlbumItem item) {
        if (isAttached()) {
            // The popup is anchored to the item list found through the activity; it does not
            // depend on which row was tapped.
            View anchor = getActivity().findViewById(R.id.lvMyProfileAlbumsItems);
            AlbumItemPopupMenu popup = new AlbumItemPopupMenu(getActivity(), anchor, item);
            // Menu item ids reuse the constants that onAlbumItemSelected(MenuItem, AlbumItem)
            // switches on; id 100 selects the comments entry.
            popup.getMenu().add(Menu.NONE, MENU_SHOW_PICTURE, Menu.NONE, R.string.show_picture_text);
            popup.getMenu().add(Menu.NONE, 100, Menu.NONE, R.string.show_comments_text);
            popup.getMenu().add(Menu.NONE, REQUEST_ALBUM_ITEM_DELETE, Menu.NONE, R.string.delete_album_item);
            // The fragment itself receives the choice, together with the item the popup was
            // created for.
            popup.setAlbumItemListener(this);
            popup.show();
        }
    }

    /**
     * called on user selected album item (elem listy) an specific menu action
     *
     * @param item
     * @param albumItem
     * @return
     */
    @Override
    public boolean onAlbumItemSelected(MenuItem item, AlbumItem albumItem) {
        // Each of the three known ids is handled and returns true; any other id returns false so
        // it can be handled elsewhere.
        boolean isHandled = true;
        switch (item.getItemId()) {
            case MENU_SHOW_PICTURE: {
                showAlbumItem(getActivity(), albumItem);
                break;
            }
            case 100: {
                getAlbumItemComments(albumItem);
                break;
            }
            case REQUEST_ALBUM_ITEM_DELETE: {
                deleteAlbumItem(albumItem);
                break;
            }
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * method to show album item
     *
     * @param context
     * @param albumItem
     */
    private void showAlbumItem(Context context, AlbumItem albumItem) {
        // The intent is built by the shared helper for the media gallery activity; the item's
        // image source URL is what gets shown.
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(
                context, ShowMediaGalleryActivity.class);
        String itemUrl = albumItem.getImageSrc();
        // The holder pairs the current user's login with the item URL and the value 2, and is
        // written into the intent extras as a bundle.
        GalleryItemHolder holder = GalleryItemHolder.urlFrom(
                getFragmentSessionManager().getCurrentUser().getBaseData().getLogin(),
                itemUrl, 2);
        intent.putExtras(holder.holderIntoBundle());
        // The profile action extra tells the target activity to show media.
        intent.putExtra(ProfileActionActivity.PROFILE_ACTION_KEY, Profile.ProfileActions.SHOW_MEDIA);
        context.startActivity(intent);
    }

    /**
     * special class for AlbumItem popnMenu
     */
    private class AlbumItemPopupMenu extends PopupMenu
            implements PopupMenu.OnMenuItemClickListener {

        /**
         * Set after construction; while it is null, every menu click reports unhandled.
         */
        private AlbumItemListener listener;
        /**
         * Fixed at construction, so each popup always reports the item it was opened for.
         */
        private AlbumItem albumItem;

        public void setAlbumItemListener(AlbumItemListener listener) {
            this.listener = listener;
        }

        public AlbumItem getAlbumItem() {
            return this.albumItem;
        }

        public AlbumItemPopupMenu(Context context, View anchor, AlbumItem albumItem) {
            super(context, anchor);
            this.albumItem = albumItem;
            // The popup registers itself as its click listener, so clicks reach onMenuItemClick
            // without outside wiring.
            setOnMenuItemClickListener(this);
        }

        /**
         * passes the selected menu item with its album item to the listener
         *
         * @param menu
         * @param item
         * @return
         */
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            // Returns false when no listener is set; otherwise the listener's result tells whether
            // the click was handled.
            return listener != null && listener.onAlbumItemSelected(item, getAlbumItem());
        }

        /**
         * handles menu item clicks
         * @param item
         * @return
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The platform click is forwarded with a null menu, since onMenuItemSelected uses only
            // the item and the stored album item.
            return onMenuItemSelected(null, item);
        }
    }


}
