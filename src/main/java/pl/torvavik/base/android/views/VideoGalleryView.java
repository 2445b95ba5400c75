/*
 * Shows a video gallery item in a SwipeVideoView that sits inside a full-size FrameLayout, reusing
 * the view that findItemView returns and building one only when none exists. attachContent plays
 * the item's local file if it has one, or else its video URL, and records that item as the playing
 * item. A playback error then opens a dialog that can download the item through the view
 * delegate's save path. The pause and cleanup methods work on the same found view, and swipes from
 * it are passed on to the view that getView returns.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.File;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.runnables.Fling2Swipe;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;

/**
 * widok kontentu plików wideo
 */
public class VideoGalleryView extends GalleryView<SwipeVideoView> implements Fling2Swipe.IOnViewSwipeListener {


    /**
     * konstruktor
     *
     * @param context kontekst widoku
     */
    public VideoGalleryView(@NonNull Context context) {
        // Builds the view without the main navigation drawer.
        this(context, false);
    }


    /**
     * constructor
     *
     * @param context          widoku
     * @param addMainNavDrawer true to add main navigation drawer
     */
    public <G extends View> VideoGalleryView(@NonNull Context context, boolean addMainNavDrawer) {
        super(context, addMainNavDrawer);
    }

    @Override
    public boolean addToContentView(View child) {
        // With a null child, parent stays null and the null child goes to addViewAsParentLast
        // unchanged.
        ViewParent parent = null;
        if (child != null) {
            child.setId(GalleryView.GALLERY_ITEM_VIEW_ID);
            parent = child.getParent();
        }
        View viewToAdd = child;
        // For a view built by getItemView, the parent is its FrameLayout wrapper, so the wrapper
        // is added and the video view stays inside it.
        if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
            // add the wrapping parent instead of the child itself
            viewToAdd = (ViewGroup) parent;
        }
        RelativeLayout contentView = getContentView();
        return addViewAsParentLast(contentView, viewToAdd);
    }

    /**
     * tworzy widok dla elementu
     *
     * @param galleryItem element
     * @return widok
     */
    @Override
    public SwipeVideoView getItemView(final GalleryItem galleryItem) {
        // Listeners and the media controller are bound only when the view is first made. A reused
        // view keeps the error listener, and its captured galleryItem, from that first call.
        SwipeVideoView _itemView = findItemView();
        if (_itemView == null) {
            // The wrapper fills the RelativeLayout content view. The video view inside it also
            // fills the frame and is centred by its gravity.
            FrameLayout frameWrapper = new FrameLayout(getContext());
            frameWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            _itemView = new SwipeVideoView(getContext());
            _itemView.setLayoutParams(params);
            // Swipes from the video view reach onSwipe below.
            _itemView.setOnSwipeListener(this);
            frameWrapper.addView(_itemView);
            MediaController mediaController = new MediaController(getContext());
            mediaController.setAnchorView(_itemView);
            // link it to the View
            _itemView.setMediaController(mediaController);
            _itemView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Prefers the item last set by attachFilm and falls back to the item captured
                    // when this view was created.
                    final GalleryItem failedItem = _playingItem != null ? _playingItem : galleryItem;
                    Context context = getContext();
                    String title = context.getResources()
                            .getString(R.string.video_play_error_title);
                    String message = context.getResources()
                            .getString(R.string.video_play_error_text);
                    final String downloadText = context.getResources()
                            .getString(R.string.download_text);
                    final String cancelText = context.getResources()
                            .getString(R.string.cancel_text);
                    // The dialog and its cancel button are made once and kept. The confirm button
                    // is set again on every error, so its listener uses the current failedItem.
                    if (_themedDialog == null) {
                        _themedDialog = ExtendedDialog.createThemedDialog(
                                context,
                                getMainViewBaseActivity().getSessionManager(),
                                title,
                                message
                        );
                        _themedDialog.setButton(ExtendedDialog.BUTTON_CANCEL, cancelText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                    }
                                });
                    }
                    _themedDialog.setButton(ExtendedDialog.BUTTON_CONFIRM, downloadText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GalleryItemHolder.GalleryItemView<
                                    GalleryView, View> viewDelegate = getViewDelegate();
                            // Flags the item to be shown once its download finishes.
                            failedItem.setShowAfterDownload(true);
                            Context adapterContext =
                                    viewDelegate.getView().getContext();

                            // The save runs only when the delegate view's context implements
                            // ContentSaveListener. Otherwise the button just closes the dialog.
                            if (adapterContext != null &&
                                    GalleryItemHolder.ContentSaveListener.class
                                            .isAssignableFrom(adapterContext.getClass())) {
                                GalleryItemHolder.ContentSaveListener<GalleryView, View> delegateSaver =
                                        (GalleryItemHolder.ContentSaveListener<
                                                GalleryView, View>) adapterContext;

                                viewDelegate.saveContent(failedItem, delegateSaver);
                            }


                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Repeated errors while the dialog is open do not show it a second time.
                    if (!_themedDialog.isShowing()) {
                        _themedDialog.show();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call its completion listener.
                    return true;
                }
            });

        }
        return _itemView;
    }

    /**
     * loads attach content to view
     *
     * @param galleryItem the related to parent View galleryItem
     * @return true if content has been loaded
     */
    @Override
    public boolean attachContent(final GalleryItem galleryItem) {
        // Passes this gallery as the parent, so attachFilm plays in this gallery's own item view.
        return attachFilm(galleryItem, this);
    }

    /**
     * pauses adapterContent
     * @param galleryItem related gallery item
     */
    @Override
    public void pauseContent(final GalleryItem galleryItem) {
        // Does nothing if the item view has not been created yet.
        SwipeVideoView videoView = findItemView();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * cleanup adapterContent
     *
     * @param galleryItem the related gallery item
     */
    @Override
    public void cleanupContent(final GalleryItem galleryItem) {
        SwipeVideoView itemView = findItemView();
        if (itemView != null) {
            itemView.stopPlayback();
            // Playback is stopped first, and then the URI of the video view is cleared.
            itemView.setVideoURI((Uri) null);
        }
    }

    @Override
    public void cleanupForNewContent(final GalleryItem galleryItem) {
        SwipeVideoView itemView = findItemView();
        if (itemView != null) {
            itemView.reset();
        }
    }

    @Override
    public void loadFromUrl(final GalleryItem galleryItem, final GalleryItemHolder.ContentLoadListener iContentLoaded) {
        // If the listener does not allow a download before showing, onContentLoaded is called at
        // once with the item's type and no download starts.
        boolean isFromUrl = iContentLoaded.allowDownloadBeforeShow(galleryItem.getItemType());
        if (!isFromUrl) {
            iContentLoaded.onContentLoaded(this, galleryItem, galleryItem.getItemType());
        } else {
            downloadFromUrl(galleryItem, iContentLoaded);
        }
    }

    /**
     * The error dialog is created on the first playback error and reused for later ones.
     */
    private ExtendedDialog _themedDialog;

    /**
     * Set only in attachFilm and read by the error listener to name the item that failed.
     */
    private GalleryItem _playingItem;

    private boolean attachFilm(final GalleryItem filmItem,
                               GalleryItemHolder.GalleryItemView<GalleryView, SwipeVideoView> parent) {
        // Stays false when no item view exists; in that case neither _playingItem nor playback is
        // touched.
        boolean attached = false;
        SwipeVideoView videoView = parent.findItemView();
        if (videoView != null) {
            File file = filmItem.getFile();
            Uri filmUri;
            // A local file wins over the URL. Its absolute path, such as "/a/b.mp4", is parsed
            // into a Uri with no scheme.
            if (file != null) {
                filmUri = Uri.parse(file.getAbsolutePath());
            } else {
                filmUri = Uri.parse(filmItem.getVideoUrl());
            }
            // Recorded before playback starts, so an error raised by setVideoURI or start reports
            // this item.
            _playingItem = filmItem;
            videoView.setVideoURI(filmUri);
            videoView.start();
            attached = true;
        }
        return attached;
    }

    @Override
    public boolean onSwipe(View who, int how) {
        // Gives false when getView returns null, and otherwise whatever dispatchOnSwipe returns.
        return getView() != null && getView().dispatchOnSwipe(who, how);
    }
}
