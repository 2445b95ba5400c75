/*
 * Holds an ordered, mutable list of gallery items together with a cursor position and a holder
 * kind string, and is passed between screens by putting the whole object into a Bundle. The
 * constructors map an item type number to a holder kind and mark the holder as each item's parent.
 * Navigation moves the cursor with next/prev or their throwing forms, and movedIntoBundle moves it
 * first and then stores the holder. getHolderFromExtras reads the holder back. The nested
 * interfaces set out the contract between the holder, the views that show an item, and the
 * listeners for loading and saving.
 */
package pl.torvavik.projects.android.datezone.adapters.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.utils.math.Sampling;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;

@SuppressWarnings("SameParameterValue, CanBeFinal")
public class GalleryItemHolder
        implements Serializable {

    /**
     * The single key under which holderIntoBundle and movedIntoBundle store this object and from
     * which getHolderFromExtras reads it.
     */
    public static final String HOLDER_KEY = "galleryItemHolderKey";
    /**
     * Group size passed to Sampling together with the item count.
     */
    private static final int SAMPLING_GROUP_SIZE = 10;
    /**
     * Created lazily on the first sampling call from the list size at that moment. Later attach or
     * detach calls do not rebuild it.
     */
    private Sampling sampling;
    @NonNull
    private final List<GalleryItem> galleryItems;
    /**
     * Index into galleryItems, starting at 0. setCurrentPosition does no range check, so an
     * out-of-range value only fails later in getCurrent.
     */
    private int currentPosition;
    @HolderItemType
    private String itemType;

    /**
     * Stores the holder itself, including its list, position and kind, so the receiver gets the
     * cursor as it was at this call.
     */
    public Bundle holderIntoBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(HOLDER_KEY, this);
        return bundle;
    }

    /**
     * Bits are ORed in, so flags accumulate and cannot be cleared through this method. For
     * example, setFlags(1) followed by setFlags(4) leaves 5.
     */
    public void setFlags(int flags) {
        this.flags |= flags;
    }

    private int flags;

    /**
     * Removes the first equal item. currentPosition is not adjusted, so removing an item before
     * the cursor makes it point at the following item.
     */
    public boolean detach(GalleryItem galleryItem) {
        List<GalleryItem> galleryItemList = getGalleryItemList();
        return galleryItemList != null && galleryItemList.remove(galleryItem);
    }

    /**
     * Appends at the end. Only the constructor calls setParentHolder, so items added here are not
     * given this holder as parent.
     */
    public boolean attach(GalleryItem galleryItem) {
        List<GalleryItem> galleryItemList = getGalleryItemList();
        return galleryItemList != null && galleryItemList.add(galleryItem);
    }

    /**
     * Holder kinds as strings. getFromItemType and getFromHolderItemType translate between these
     * and GalleryItem item type numbers.
     */
    public @interface HolderItemType {
        String PROFILE_RANKS = "profileItemRanks";
        String PICTURE = "galleryItemPicture";
        String FILM = "galleryItemFilm";
    }

    /**
     * The mapping is many-to-one, so the result need not match the number the holder was built
     * from. A holder built from type 4 is PICTURE and therefore returns 1.
     */
    public int getAsItemType() throws UnsupportedOperationException {
        return getFromHolderItemType(getItemType());
    }

    @NonNull
    public List<GalleryItem> getGalleryItemList() {
        return galleryItems;
    }

    public @HolderItemType
    String getItemType() {
        return itemType;
    }


    /**
     * Types 1, 2 and 4 map to PICTURE, 3 maps to FILM and 7 maps to PROFILE_RANKS. Any other
     * number throws.
     */
    public static
    @HolderItemType
    String getFromItemType(@GalleryItem.ItemType int type)
            throws UnsupportedOperationException {
        String mediaType;
        switch (type) {
            case 1:
            case 2:
            case 4: {
                mediaType = HolderItemType.PICTURE;
            }
            break;
            case 3: {
                mediaType = HolderItemType.FILM;
            }
            break;

            case 7: {
                mediaType = HolderItemType.PROFILE_RANKS;
            }
            break;

            default:
                throw new UnsupportedOperationException("Unsupported gallery holder media type");
        }
        return mediaType;
    }

    /**
     * The inverse of getFromItemType, with each kind giving a single number. A string switch on
     * null throws NullPointerException before any case is checked.
     */
    public static
    @GalleryItem.ItemType
    int getFromHolderItemType(@HolderItemType String type)
            throws UnsupportedOperationException {
        switch (type) {

            case GalleryItemHolder.HolderItemType.PICTURE: {
                return 1;
            }
            case GalleryItemHolder.HolderItemType.FILM: {
                return 3;
            }
            case GalleryItemHolder.HolderItemType.PROFILE_RANKS: {
                return 7;
            }
            default:
                throw new UnsupportedOperationException("Unsupported gallery holder media type");
        }
    }


    /**
     * Builds a holder with a single item. An unsupported type throws only after the GalleryItem
     * has already been constructed.
     */
    public static GalleryItemHolder urlFrom(String url,
                                            String localPath,
                                            @GalleryItem.ItemType int type) {
        GalleryItem galleryItem = new GalleryItem(
                type,
                url,
                localPath);
        return new GalleryItemHolder(galleryItem, getFromItemType(type));
    }


    /**
     * An unsupported item type throws from getFromItemType before any item is marked with a
     * parent.
     */
    public GalleryItemHolder(@NonNull List<GalleryItem> items, @GalleryItem.ItemType int itemType) {
        this(items, getFromItemType(itemType));
    }

    /**
     * The singleton is copied into an ArrayList because Collections.singleton is immutable, and
     * attach and detach need to change the list.
     */
    public GalleryItemHolder(@NonNull GalleryItem item, @HolderItemType String itemType) {
        this(new ArrayList<>(Collections.singleton(item)), itemType);
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it later show up
     * in the holder. Each item is marked with this holder as parent before the fields are set.
     */
    public GalleryItemHolder(@NonNull List<GalleryItem> items, @HolderItemType String itemType) {
        setAsParent(items);
        this.galleryItems = items;
        this.itemType = itemType;
    }

    private void setAsParent(List<GalleryItem> items) {
        for (GalleryItem item : items) {
            item.setParentHolder(this);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * True while at least one item lies after the cursor. With size 3, position 1 gives 3-1=2>1,
     * which is true; position 2 gives 1>1, which is false. An empty list gives false.
     */
    public boolean hasNext() {
        return galleryItems.size() - currentPosition > 1;
    }

    public boolean hasPrev() {
        return currentPosition > 0;
    }

    /**
     * At the end of the list it returns null and leaves the cursor unchanged.
     */
    public GalleryItem next() {
        GalleryItem item = null;
        if (hasNext()) {
            currentPosition++;
            item = getCurrent();
        }
        return item;
    }

    public GalleryItem prev() {
        GalleryItem item = null;
        if (hasPrev()) {
            currentPosition--;
            item = getCurrent();
        }
        return item;
    }

    /**
     * Same move as next, but reaching the end is reported by an exception instead of null.
     */
    public GalleryItem nextOrThrow() throws NoSuchElementException {
        if (hasNext()) {
            currentPosition++;
            return getCurrent();
        } else {
            throw new NoSuchElementException("No next item found!");
        }
    }

    public GalleryItem prevOrThrow() throws NoSuchElementException {
        if (hasPrev()) {
            currentPosition--;
            return getCurrent();
        } else {
            throw new NoSuchElementException("No next item found!");
        }
    }


    /**
     * Throws IndexOutOfBoundsException when the list is empty or the position is out of range. For
     * example, an empty list at position 0 throws.
     */
    public @Nullable
    GalleryItem getCurrent() throws IndexOutOfBoundsException {
        return galleryItems.get(currentPosition);
    }

    /**
     * Step direction for movedIntoBundle, relative to the cursor.
     */
    public @interface MoveAction {
        int ACTION_PREV = -1;
        int ACTION_CURRENT = 0;
        int ACTION_NEXT = 1;
    }

    /**
     * Moves the cursor before storing, so the bundled holder's position marks the target item. At
     * either end, prev or next returns null and leaves the cursor unchanged, and the method then
     * throws NoSuchElementException. An unknown action also leaves item null and throws.
     * ACTION_CURRENT on an empty list throws IndexOutOfBoundsException from getCurrent instead.
     */
    public Bundle movedIntoBundle(@MoveAction int action) throws NoSuchElementException {
        Bundle bundle = new Bundle();
        GalleryItem item = null;
        switch (action) {
            //prev
            case MoveAction.ACTION_PREV: {
                item = prev();
            }
            break;
            //next
            case MoveAction.ACTION_NEXT: {
                item = next();
            }
            break;
            case MoveAction.ACTION_CURRENT: {
                item = getCurrent();
            }
            break;
        }

        if (item == null) {
            throw new NoSuchElementException("No Item for action: " + action);
        } else {
            bundle.putSerializable(HOLDER_KEY, this);
        }
        return bundle;
    }

    public boolean getCurrentItemSamplingBoolean() {
        if (sampling == null) {
            sampling = new Sampling(galleryItems.size(), SAMPLING_GROUP_SIZE);
        }
        return sampling.getCurrentItemSamplingBoolean(currentPosition);
    }


    /**
     * Null extras or a missing key throw NoSuchElementException. A stored value of another type
     * fails the cast with ClassCastException.
     */
    public static GalleryItemHolder getHolderFromExtras(Bundle extras) throws NoSuchElementException {
        if (extras != null && extras.containsKey(HOLDER_KEY)) {
            return (GalleryItemHolder) extras.getSerializable(HOLDER_KEY);
        }
        throw new NoSuchElementException("No gallery item holder in extras!");
    }

    /**
     * Delegates to each item in turn. The holder itself keeps no cache, and the lazily built
     * sampling object is left as it is.
     */
    public void invalidateCache() {
        for (GalleryItem item : galleryItems) {
            item.invalidateCache();
        }
    }


    /**
     * Adds no members; it names the same contract as GalleryItemCallback.
     */
    public interface GalleryItemCallbackAlias<P extends MainView, G extends View>
            extends GalleryItemCallback<P, G> {

    }

    /**
     * P is the parent view type and G is the item content view type, both threaded through to
     * GalleryItemView.
     */
    public interface GalleryItemCallback<P extends MainView, G extends View> {


        @Nullable
        GalleryItem getGalleryItem();

        void onItemSet(@Nullable GalleryItem item);

        GalleryItemView<P, G> onPreSetContentView(GalleryItem item,
                                                  GalleryItemView<P, G> view);

        void onItemDisplayed(@NonNull GalleryItemView<P, G> view, @NonNull GalleryItem item);

        void onItemDisplayFailed(@NonNull GalleryItemView<P, G> view, @NonNull GalleryItem item);

        @HolderItemType
        String getGalleryItemType();

        /**
         * Declares the same NoSuchElementException that getHolderFromExtras throws when extras
         * carry no holder.
         */
        @NonNull
        GalleryItemHolder getGalleryItemHolder(Bundle savedInstanceState) throws NoSuchElementException;


    }

    /**
     * Content for a GalleryItem is loaded through the load methods, which report back to a
     * ContentLoadListener. saveContent reports to a ContentSaveListener.
     */
    public interface GalleryItemView<P extends MainView, G extends View> {

        P getView();

        G findItemView();

        G getItemView(GalleryItem item);

        boolean attachContent(GalleryItem item);

        void pauseContent(GalleryItem item);

        void cleanupContent(GalleryItem item);

        void cleanupForNewContent(GalleryItem item);

        boolean saveContent(GalleryItem item, ContentSaveListener<P, G> listener);

        void setTitle(String title);

        void setTitle(@StringRes int titleResId);

        void setSubTitle(String subTitle);

        void setSubTitle(@StringRes int subTitleResId);

        void loadContent(GalleryItem item, ContentLoadListener<P, G> contentLoadListener);

        void loadFromFile(GalleryItem item, ContentLoadListener<P, G> contentLoadListener);

        void loadFromUrl(GalleryItem item, ContentLoadListener<P, G> contentLoadListener);

        String getGalleryItemType();

        /**
         * Takes a holder kind string, while ContentLoadListener.allowDownloadBeforeShow takes the
         * numeric item type.
         */
        void setGalleryItemType(@HolderItemType String itemType);

        IUserVirtualDisc getUserVirtualDisc() throws InstantiationException;


    }

    /**
     * Load results carry the retry count, and a failure also carries the last error text.
     */
    public interface ContentLoadListener<M extends MainView, G extends View> {

        void onContentLoaded(GalleryItemHolder.GalleryItemView<M, G> galleryView,
                             GalleryItem item,
                             int retry);

        void onContentLoadFailed(GalleryItemHolder.GalleryItemView<M, G> galleryView,
                                 GalleryItem item,
                                 int retry, String lastError);


        boolean allowDownloadBeforeShow(@GalleryItem.ItemType int itemType);


        AppConfig getSettings();
    }

    public interface ContentSaveListener<M extends MainView, G extends View> {

        void onContentSaved(GalleryItemHolder.GalleryItemView<M, G> galleryView,
                            GalleryItem item,
                            boolean saved);


        AppConfig getSettings();
    }
}
