/*
 * Models one media entry from a listing page (a picture, film, attachment or profile rank) and
 * carries it from parsing through download to local storage. The static parse methods turn jsoup
 * li.media elements into items, reading ids out of the image src and link href, and
 * getFromRawResponses runs them page by page. Each item derives its download URL and local file
 * name from its type and image source, swapping small_ and big_ prefixes or rewriting a film
 * source into an mp4 URL. Once a file is set, the item can be checked in the cache directory or
 * copied into a per-user folder under a per-type media subdirectory, each step kept inside its
 * parent directory. Task codes map to request URLs and queries built from the user id, item id and
 * public flag.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.sets.Tasks;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;

/**
 * Identity fields (user id, name, href, image source, item id, public flag) are final and set once
 * by the constructor; download state, the local file, the holder, rate and length change
 * afterwards through setters.
 */
public class GalleryItem implements Serializable, TaskedItem<GalleryItem> {

    private static final String BASE_PATH = "/";
    /**
     * Filename prefixes inside image URLs; transformToBigUrl and transformToSmallUrl swap one for
     * the other, e.g. x/small_5.jpg becomes x/big_5.jpg.
     */
    public static final String BIG = "big_";
    public static final String SMALL = "small_";


    /**
     * Extension appended by transformRef when a picture URL is rebuilt from the item id.
     */
    public String JPG = ".jpg";
    /**
     * Film duration text from the listing page; set only when a .video-time element is found,
     * otherwise null.
     */
    private String _length;
    /**
     * Vote count for profile-rank items; stays 0 when the votes text is missing or not an integer.
     */
    private int _rate = 0;

    /**
     * Integer codes for item kinds. getDownloadUrl, getMediaFileDir, getFileNameBasedFromType and
     * the task methods each accept only a subset and throw on the rest; neither PROFILE nor ALL is
     * handled by any switch in this class.
     */
    public @interface ItemType {

        /**
         * Unknown type of gallery item.
         */
        int UNKNOWN = -1;

        /**
         * Pic item type
         */
        int PIC = 1;

        /**
         * Pic item type with attachment
         */
        int PIC_ATTACHMENT = 2;

        /**
         * Vid item type
         */
        int VID = 3;

        /**
         * Item Pic type with Page
         */
        int PIC_PAGE = 4;

        /**
         * PROFILE item type
         */
        int PROFILE = 6;

        /**
         * Item Pic type with Profile
         */
        int PROFILE_RANKS = 7;

        /**
         * ALL item value
         */
        int ALL = 5;
    }

    /**
     * Looked up from RootLogger on each call instead of being held in a field.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Stored for callers to read after a download; nothing in this class acts on it.
     */
    private boolean _showAfterDownload;
    /**
     * Holder this item is attached to; detach and deepCopyFrom go through it, and both skip it
     * when null.
     */
    private GalleryItemHolder _parentHolder;
    private @ItemType
    int _itemType;
    private boolean _isDownloading;
    /**
     * Marks that a download was attempted whatever the outcome, so allReadyDownloaded reports true
     * even when no file was obtained.
     */
    private boolean _triedToDownload;

    /**
     * Owner id parsed from the image source; may be null, in which case task URLs and queries
     * contain id=null through string concatenation.
     */
    @Nullable
    private final String _userId;

    @Nullable
    private final String _userName;

    /**
     * Listing link; tryTransform checks it for ByteSymbols.HASH_STRING before falling back to an
     * id-based URL.
     */
    @Nullable
    private final String _aHref;

    /**
     * Source of every derived URL and file name: big/small variants, the https form and the mp4
     * film URL.
     */
    @Nullable
    private final String _imgSrc;

    @Nullable
    private final String _itemId;

    private final boolean _isPublic;

    /**
     * True once a file reference is set or an attempt was recorded, so items whose earlier attempt
     * failed also count as done.
     */
    public boolean allReadyDownloaded() {
        return isReady() || _triedToDownload;
    }

    public void setTriedToDownload() {
        this._triedToDownload = true;
    }

    public void setShowAfterDownload(boolean showAfterDownload) {
        _showAfterDownload = showAfterDownload;
    }

    public boolean isShowAfterDownload() {
        return _showAfterDownload;
    }

    /**
     * set is downloading
     *
     * @param isDownloading is downloading ?
     */
    public GalleryItem setisDownloading(boolean isDownloading) {
        this._isDownloading = isDownloading;
        // Returning this allows chaining right after construction, as deepCopyFrom does.
        return this;
    }

    /**
     * @return true if is downloading
     */
    public boolean isDownloading() {
        return _isDownloading;
    }

    /**
     * set parent holder of this item
     *
     * @param galleryItemsHolder the holder
     */
    public void setParentHolder(GalleryItemHolder galleryItemsHolder) {
        this._parentHolder = galleryItemsHolder;
    }

    /**
     * @return get the parent holder
     */
    public GalleryItemHolder getParentHolder() {
        return _parentHolder;
    }

    /**
     * Local copy of the media; set by setFile, setFileFromName or isInCache with load=true, and
     * its presence alone makes isReady true.
     */
    @Nullable
    private File _file;

    @Nullable
    public File getFile() {
        return _file;
    }

    /**
     * Requires a file set first through setFile, setFileFromName or isInCache with load=true; no
     * check is made here before decoding.
     */
    public Bitmap getBitmap() throws IOException {
        final java.io.File file = getFile();
        return UtilsFiles.decodeFileToBitmap(file);
    }

    /**
     * set file for this item from the cache dir by given name
     */
    public void setFileFromName(Context context, String filename) {
        // Only builds a path under the app cache directory; the file need not exist, yet isReady
        // becomes true afterwards.
        this._file = tryGetFromName(context, filename);
    }

    /**
     * set file for this item
     *
     * @param file
     */
    public void setFile(File file) {
        this._file = file;
    }

    /**
     * @param context
     * @param load
     * @return true if can get file from cache
     */
    public boolean isInCache(Context context, boolean load) {
        // Looks up the cache file named by getFileNameBasedFromType. With load=true a hit also
        // sets _file. The two caught name errors are logged and reported as not cached; others,
        // such as the UnsupportedOperationException for types without a file name, propagate to
        // the caller.
        File file;
        try {
            String itemFilename = getFileNameBasedFromType();
            file = tryGetFromName(context, itemFilename);
            // A zero-length file counts as missing.
            boolean isInCache = (file.exists() && file.length() > 0);
            if (load && isInCache) {
                this._file = file;
            }
            return isInCache;
        } catch (NoSuchElementException nse) {
            getLogger().error(nse.getMessage());
        } catch (UnsupportedEncodingException e) {
            getLogger().error(e.getMessage());
        }
        return false;
    }

    /**
     * The subdirectory follows the type of galleryItem, not of this item.
     */
    private IVirtualFile getMediaTypeDir(GalleryItem galleryItem, IVirtualFile virtualMediaDir) {
        return galleryItem.getMediaFileDir(virtualMediaDir);
    }

    /**
     * test that item is saved in user media directory
     *
     * @param galleryItem      item to test
     * @param userVirtualDisc  user virtual disc
     * @return true if already saved
     */
    public boolean isInMediaDir(GalleryItem galleryItem, IUserVirtualDisc userVirtualDisc) throws InstantiationException {
        IVirtualFile virtualMediaDir = userVirtualDisc.getUserMediaDir();
        IVirtualFile mediaDir = getMediaTypeDir(galleryItem, virtualMediaDir);
        // testOnly=true lets the check run when the item has no local file, because the expected
        // name then comes from the type and URL.
        return saveTestOrOverride(galleryItem, mediaDir, false, true);
    }

    /**
     * save item to default user media directory in proper sub dir
     *
     * @param galleryItem  item to save
     * @param mediaDir    media dir
     * @return true if saved
     */
    protected boolean saveToMediaDir(GalleryItem galleryItem, IVirtualFile mediaDir) {
        // override=false keeps an existing copy in place, and the call still reports success when
        // the target already exists.
        return saveTestOrOverride(galleryItem, mediaDir, false, false);
    }

    /**
     * test or save item to default user media directory in proper sub dir
     *
     * @param galleryItem  item to save
     * @param mediaDir    media dir
     * @param override     copy even if the file already exists
     * @param testOnly     test only if already saved true, dont save
     * @return true on success
     */
    protected boolean saveTestOrOverride(GalleryItem galleryItem, IVirtualFile mediaDir, boolean override, boolean testOnly) {
        // Stays false on every early exit: null item, no source file while saving, a path escaping
        // its directory, a missing user folder or target while testing, mkdir failure, or an
        // IOException.
        boolean saveOrTestSuccess = false;
        if (galleryItem != null) {
            File file = galleryItem.getFile();
            if (file != null || testOnly) {
                try {
                    // The user name becomes a folder under the type directory; new File(parent,
                    // null) throws NullPointerException, so a null user name is not handled here.
                    String mediaDirName = galleryItem.getUserName();
                    File baseMediaDir = mediaDir.getAsFile();
                    File mediaFile = new File(baseMediaDir, mediaDirName);
                    // Rejects user names such as ../x that resolve outside the media directory;
                    // comparing canonical paths resolves .. segments before the test.
                    if (!isWithinDir(baseMediaDir, mediaFile)) {
                        return saveOrTestSuccess;
                    }
                    if (!mediaFile.exists()) {
                        if (testOnly) {
                            return saveOrTestSuccess;
                        }
                        // mkdir creates only the last level, so the type directory must already
                        // exist or the save fails here.
                        boolean isMadeParent = mediaFile.mkdir();
                        if (!isMadeParent) {
                            return saveOrTestSuccess;
                        }
                    }
                    // In test mode the name is derived from type and URL because no file may be
                    // loaded; when saving, the source file keeps its own name. The two agree when
                    // the file was set by isInCache, which uses the derived name.
                    String itemName = testOnly ? galleryItem.getFileNameBasedFromType() : file.getName();
                    File toMediaFile = new File(mediaFile, itemName);
                    // Second containment check, covering file names that come from URLs or cache
                    // files.
                    if (!isWithinDir(mediaFile, toMediaFile)) {
                        return saveOrTestSuccess;
                    }
                    // An existing target counts as success without copying unless override is set;
                    // in test mode a missing target means not saved.
                    if (!toMediaFile.exists() || override) {
                        if (testOnly) {
                            return saveOrTestSuccess;
                        }
                        UtilsFiles.copyFile(file, toMediaFile);
                    }
                    saveOrTestSuccess = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveOrTestSuccess;
    }

    /**
     * Prefix test on canonical paths with a separator appended, so /media/bob2 is not taken as
     * inside /media/bob; the directory itself counts as inside.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Resolves a name inside the app cache directory without touching the disk.
     */
    private File tryGetFromName(Context context, String filename) {
        File mediaDir = context.getCacheDir();
        return new File(mediaDir, filename);
    }

    /**
     * Deletes the file on disk but keeps the _file reference, so isReady still returns true
     * afterwards; the result of delete is not checked.
     */
    public void invalidateCache() {
        if (_file != null) {
            if (_file.exists()) {
                _file.delete();
            }
        }
    }

    /**
     * execute task
     *
     * @param itemTaskCode      item task code from {@link ItemTask}
     * @param taskListener      listener
     */
    @Override
    public void executeTask(int itemTaskCode, ExecutorTaskListener<GalleryItem> taskListener) {
        // Tasks.getItemTask picks the task for the code, bound to this item and listener. An
        // IllegalStateException from lookup or execution is logged as a warning and not rethrown.
        try {
            // get item task
            final ItemTask<GalleryItem> itemTask = Tasks.getItemTask(
                    itemTaskCode, // get task code
                    this, // for this
                    taskListener
            );
            // execute if ok
            itemTask.execute();
        } catch (IllegalStateException ise) {
            getLogger().warn(ise.getMessage());
        }
    }

    /**
     * The image source gets the https upgrade, with its CDN host rewrite, only when forceSecure is
     * set.
     */
    private String getImgSrcCheckSecure() {
        return (isForceSecure() ? getImgSrcEnsureProtocol(true) : getImageSrc());
    }

    /**
     * Attachment and page pictures download their source as is, plain pictures prefer the big
     * variant, films use the mp4 URL derived from the source. Other types throw
     * UnsupportedOperationException; a NoSuchElementException can come out of tryTransform.
     */
    @NonNull
    public String getDownloadUrl(int itemType) throws NoSuchElementException {
        String url;
        switch (itemType) {
            case ItemType.PIC_ATTACHMENT: {
                url = getImgSrcCheckSecure();
                break;
            }
            case ItemType.PIC: {
                url = tryTransform(getHref(), getImgSrcCheckSecure(), getItemId());
                break;
            }
            case ItemType.VID: {
                url = getVideoUrl();
                break;
            }
            case ItemType.PIC_PAGE: {
                url = getImgSrcCheckSecure();
                break;
            }
            default: {
                String error = "Wrong Item type to obtain download  url in gallery item!" + itemType;
                getLogger().error(error);
                throw new UnsupportedOperationException(error);
            }
        }
        return url;
    }

    /**
     * Falls back to an id-based URL only when the source has no small_ or big_ prefix and the href
     * contains ByteSymbols.HASH_STRING, e.g. id 42 gives ImgDataBaseUrl + 42.jpg; otherwise the
     * exception is rethrown unchanged.
     */
    private String tryTransform(String href, String src, String id) {
        String url;
        try {
            url = GalleryItem.transformToBigUrl(src);
        } catch (Exception e) {
            if (href.contains(ByteSymbols.HASH_STRING)) {
                url = transformRef(URLS.App.ImgDataBaseUrl, id);
            } else {
                throw e;
            }
        }
        return url;
    }

    /**
     * No separator is inserted, so dataBaseUrl must already end with one.
     */
    private String transformRef(String dataBaseUrl, String id) {
        return dataBaseUrl + id + JPG;
    }

    /**
     * Codes 9, 10 and 12 share the review page for pictures and films. Codes 14 and 15 pick a
     * comment page by media kind and public flag and append the owner id, e.g. a private picture
     * with user id 7 and code 15 gives PHOTO_SHOW_COMMENTS_PRIVATE_PAGE + &id=7. Any other code or
     * item type falls out of the switch to the IllegalArgumentException.
     */
    @Override
    public String getTaskUrl(int taskCode) {
        switch (taskCode) {
            case 9:
            case 10:
            case 12: {
                switch (getItemType()) {
                    case ItemType.PIC: {
                        return URLS.DatezoneUrls.REVIEW_PICTURE_PAGE;
                    }
                    case ItemType.VID: {
                        return URLS.DatezoneUrls.REVIEW_PICTURE_PAGE;
                    }
                }
                break;
            }
            case 14: {
                switch (getItemType()) {
                    case ItemType.PIC: {

                        return isPublic() ? URLS.DatezoneUrls.PHOTO_ADD_COMMENT_PUBLIC_PAGE + "&id=" + getUserId() :
                                URLS.DatezoneUrls.PHOTO_ADD_COMMENT_PRIVATE_PAGE + "&id=" + getUserId();
                    }
                    case ItemType.VID: {
                        return isPublic() ? URLS.DatezoneUrls.FILM_ADD_COMMENT_PUBLIC_PAGE + "&id=" + getUserId() :
                                URLS.DatezoneUrls.FILM_ADD_COMMENT_PRIVATE_PAGE + "&id=" + getUserId();
                    }
                }
                break;
            }
            case 15: {

                switch (getItemType()) {
                    case ItemType.PIC: {
                        return (isPublic() ? URLS.DatezoneUrls.PHOTO_SHOW_COMMENTS_PUBLIC_PAGE + "&id=" + getUserId() :
                                URLS.DatezoneUrls.PHOTO_SHOW_COMMENTS_PRIVATE_PAGE + "&id=" + getUserId());
                    }
                    case ItemType.VID: {
                        return (isPublic() ? URLS.DatezoneUrls.FILM_SHOW_COMMENTS_PUBLIC_PAGE + "&id=" + getUserId() :
                                URLS.DatezoneUrls.FILM_SHOW_COMMENTS_PRIVATE_PAGE + "&id=" + getUserId());
                    }
                }
                break;
            }
        }
        String error = "Bad type of task: " + taskCode;
        getLogger().error(error);
        throw new IllegalArgumentException(error);
    }

    @Override
    public String getTaskQuery(int taskCode) {
        switch (taskCode) {
            case 12: {
                switch (getItemType()) {
                    case ItemType.PIC: {
                        return (isPublic() ? "mode=ocen_fotke_publiczna" :
                                "mode=ocen_fotke_prywatna") + "&id=" + getUserId() + "&id_fotki=" + getItemId();
                    }
                    case ItemType.VID: {
                        return (isPublic() ? "mode=ocen_film_publiczny" :
                                "mode=ocen_film_prywatny") + "&id=" + getUserId() + "&id_filmu=" + getItemId();
                    }
                }
                break;
            }
            case 14:
            case 15: {
                switch (getItemType()) {
                    case ItemType.PIC: {

                        return "id_photo=" + getItemId();
                    }
                    case ItemType.VID: {
                        return "id_film=" + getItemId();
                    }
                }
                break;
            }
            case 9:
            case 10: {
                switch (getItemType()) {
                    case ItemType.PIC:
                    case ItemType.VID: {
                        return null;
                    }
                }
                break;
            }
        }
        String error = "Bad type of task: " + taskCode;
        getLogger().error(error);
        throw new IllegalArgumentException(error);
    }

    public boolean isHrefSet() {
        return (getHref() != null) && !getHref().isEmpty();
    }

    /**
     * Maps the type to a fixed subdirectory name under the user media dir; PIC_PAGE, the profile
     * types and ALL throw. A null virtualMediaDir yields null.
     */
    public IVirtualFile getMediaFileDir(IVirtualFile virtualMediaDir) {
        switch (this.getItemType()) {
            case ItemType.PIC: {
                return getAsVirtualFile(virtualMediaDir, "pictures");
            }
            case ItemType.VID: {
                return getAsVirtualFile(virtualMediaDir, "films");
            }
            case ItemType.PIC_ATTACHMENT: {
                return getAsVirtualFile(virtualMediaDir, "attachments");
            }
            case ItemType.UNKNOWN: {
                return getAsVirtualFile(virtualMediaDir, "others");
            }
            default: {
                throw new UnsupportedOperationException("Can't create name from given item type: " + this.getItemType());
            }
        }
    }

    private IVirtualFile getAsVirtualFile(IVirtualFile virtualMediaDir, String virtualFileName) {
        return virtualMediaDir != null ? virtualMediaDir.getVirtualFileOrDir(virtualFileName) : null;
    }

    private File getAsFile(IVirtualFile virtualMediaDir, String virtualFileName) {
        IVirtualFile
                virtualFile = getAsVirtualFile(virtualMediaDir, virtualFileName);
        return virtualFile != null ? virtualFile.getAsFile() : null;
    }

    /**
     * Copies the loaded file to the type directory, then the user-name folder, then the file name,
     * keeping an existing copy; returns false when no file is loaded.
     */
    public boolean save(IUserVirtualDisc userVirtualDisc) {
        IVirtualFile virtualMediaDir = userVirtualDisc.getUserMediaDir();
        IVirtualFile mediaDir = getMediaTypeDir(this, virtualMediaDir);
        return saveToMediaDir(this, mediaDir);
    }

    /**
     * Builds a PIC item whose image source is href and which keeps only the user name; user id,
     * item id, public flag and file are not carried over. The downloading flag is copied and the
     * new item is attached to this item's holder when there is one.
     */
    public GalleryItem deepCopyFrom(String href, boolean replaceParentsChild) {
        final GalleryItemHolder oldHolder = getParentHolder();
        boolean downloading = isDownloading();
        GalleryItem newGalleryItem = new GalleryItem(ItemType.PIC, getUserName(), href)
                .setisDownloading(downloading);
        if (oldHolder != null) {
            oldHolder.attach(newGalleryItem);
        }
        return newGalleryItem;
    }

    /**
     * Only page-type items name a selector for their child image; other types throw.
     */
    public String getUrlSelector() {
        switch (getItemType()) {
            case ItemType.PIC_PAGE: {
                return IHtmlParts.IMG_CLASS_PHOTO_TOP_LAYER;
            }
        }
        throw new UnsupportedOperationException("Cant select child item for parent item type:" + getItemType());
    }

    public void detach() {
        GalleryItemHolder holder = getParentHolder();
        if (getParentHolder() != null) {
            holder.detach(this);
        }
    }

    public String getImgSrcEnsureProtocol(boolean mustBeHttps) {
        String imgSrc = getImageSrc();
        try {
            if (imgSrc != null) {
                Uri uri = Uri.parse(imgSrc);
                if (uri.getScheme().equals("http") && mustBeHttps) {
                    imgSrc = "https".concat(imgSrc.substring(imgSrc.indexOf(uri.getScheme()) + uri.getScheme().length(), imgSrc.length()));
                    imgSrc = replaceCdnDot(imgSrc);
                }
            }
        } catch (Exception e) {
            // keep the source as it is when it can't be parsed
        }
        return imgSrc;
    }

    /**
     * Applied only together with the https upgrade, never on its own.
     */
    private String replaceCdnDot(String imgSrc) {
        return imgSrc.replace("img.cdn.", "imgcdn.");
    }

    /**
     * Read by getImgSrcCheckSecure; false by default, so download URLs keep the scheme of the
     * source.
     */
    private boolean _forceSecure;

    public boolean isForceSecure() {
        return _forceSecure;
    }

    public void setForceSecure(boolean forceSecure) {
        this._forceSecure = forceSecure;
    }

    /**
     * Stores every identity field as given, without checks; type and public flag later steer URL,
     * query and directory choices.
     */
    public GalleryItem(@ItemType int type, @Nullable String userId, @Nullable String username, @Nullable String href, @Nullable String imgSrc, @Nullable String imgId, boolean isPublic) {
        this._itemType = type;
        this._userId = userId;
        this._userName = username;
        this._aHref = href;
        this._imgSrc = imgSrc;
        this._itemId = imgId;
        this._isPublic = isPublic;
    }

    public @ItemType
    int getItemType() {
        return _itemType;
    }

    public int getRate() {
        return _rate;
    }

    public void setRate(int r) {
        this._rate = r;
    }

    public String getLength() {
        return _length;
    }

    public void setLength(String length) {
        this._length = length;
    }

    /**
     * Leaves user id, href and item id null and marks the item private.
     */
    public GalleryItem(@ItemType int type, String username, String imgSrc) {
        this(type, null, username, null, imgSrc, null, false);
    }

    /**
     * has a big url
     *
     * @return has a big url
     */
    public boolean hasBigUrl() {
        boolean has;
        try {
            transformToBigUrl(getImageSrc());
            has = true;
        } catch (NoSuchElementException nse) {
            has = false;
        }
        return has;
    }

    public String getItemId() {
        return _itemId;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * @return username
     */
    @Nullable
    public String getUserName() {
        return _userName;
    }

    /**
     * @return ahref
     */
    @Nullable
    public String getHref() {
        return _aHref;
    }

    @Nullable
    public String getImageSrc() {
        return _imgSrc;
    }

    public boolean isPublic() {
        return _isPublic;
    }

    /**
     * Picture kinds use the last segment of the big-variant source when one exists; films use the
     * last segment of the derived mp4 URL; other types throw UnsupportedOperationException.
     */
    public String getFileNameBasedFromType() throws UnsupportedEncodingException {
        switch (this.getItemType()) {
            case ItemType.PIC:
            case ItemType.PIC_ATTACHMENT:
            case ItemType.PIC_PAGE: {
                return getImageNameFromImgSrc();
            }
            case ItemType.VID: {
                return getVideoNameFromHref();
            }
            default: {
                throw new UnsupportedOperationException("Can't create name from given item type: " + this.getItemType());
            }
        }
    }

    /**
     * @return get only name of item from given link
     */
    public String getFileName(String link) {
        // String.split drops trailing empty strings, so a link ending with the separator yields
        // the segment before it.
        String[] split = link.split(ByteSymbols.SLASH_STRING);
        int pos = split.length - 1;
        return split[pos];
    }

    /**
     * @return name from img src
     */
    private String getImageNameFromImgSrc() {
        // Taking the big variant keeps the cached name in line with what getDownloadUrl fetches
        // for PIC items whose source has a small_ or big_ prefix.
        return getFileName(hasBigUrl() ? transformToBigUrl(getImageSrc()) : getImageSrc());
    }

    /**
     * @return name from video url
     */
    private String getVideoNameFromHref() {
        String vidUrl = getVideoUrl();
        return getFileName(vidUrl);
    }

    public String getVideoUrl() {
        String videoUrl = transformImgSrcToVideoUrl();
        return videoUrl;
    }

    private String transformImgSrcToVideoUrl() {
        return transformLinkToMp4VideoUrl(getImageSrc(), this);
    }

    private String removeLastPathSegment(String s, boolean endSlash) {
        String[] strings = s.split("/");
        String result = "";
        for (int i = 0; i < strings.length - 1; i++) {
            result = result + strings[i] + "/";
        }
        if (!endSlash || result.length() < 2) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Only means a file reference is set; unlike isInCache it does not check that the file exists
     * or is non-empty.
     */
    public boolean isReady() {
        return _file != null;
    }

    /**
     * The first link gives href and title, and the long array from
     * VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern over the image src supplies the owner
     * id at index 1 and the film id at index 2. The given list is filled in place and returned. A
     * missing link or image, or fewer than three numbers, throws and stops parsing of the
     * remaining elements.
     */
    public static List<GalleryItem> parseAddFilmsFromElement(Elements li_videoELements, List<GalleryItem> currentFilms){
        for (org.jsoup.nodes.Element el : li_videoELements) {
            Element first_a = el.select("a").first();
            Element first_vid_img = el.select("img").first();
            String vid_src = first_vid_img.attr("src");//img src
            long[] longs = VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern(vid_src);

            String _p_id = String.valueOf(longs[1]);
            String _vid_id = String.valueOf(longs[2]);
            String vid_href = first_a.attr("href");
            String vid_title = first_a.attr("title");
            GalleryItem videoItem = new GalleryItem(GalleryItem.ItemType.VID, _p_id, vid_title, vid_href, vid_src, _vid_id, true);

            // A missing .video-time element throws inside the try and leaves _length null.
            try {
                String lengthTime = el.select(".video-time").first().text();
                videoItem.setLength(lengthTime);
            }catch (Exception e){
                // length is optional
            }
            currentFilms.add(videoItem);
        }
        return currentFilms;
    }

    /**
     * Unlike films, missing numbers give null ids instead of throwing: the owner id is index 1 of
     * the src numbers when at least two exist, and the item id is the last number from the href,
     * e.g. [3, 120, 5501] gives 5501. A missing link or image still throws NullPointerException.
     */
    public static List<GalleryItem> parseAddPhotosFromElement(Elements li_photoElements, List<GalleryItem> currentPics){

        for (Element el : li_photoElements) {
            Element first_media_a = el.select("a").first();
            Element first_media_img = el.select("img").first();

            String pic_src = first_media_img.attr("src");//img src
            long[] longs_pic_src = VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern(pic_src);

            String _p_id = (longs_pic_src.length >= 2)?String.valueOf(longs_pic_src[1]):null; // p_id for pic
            String pic_href = first_media_a.attr("href"); // href
            long[] longs_pic_href = VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern(pic_href);
            String _pic_id = (longs_pic_href.length >0)?String.valueOf(longs_pic_href[longs_pic_href.length-1]):null;// pic_id for pic
            String title = first_media_a.attr("title");
            GalleryItem galleryItem = new GalleryItem(GalleryItem.ItemType.PIC, _p_id, title, pic_href, pic_src, _pic_id, true);
            currentPics.add(galleryItem);
        }

        return currentPics;
    }

    /**
     * Same id extraction as for photos, plus the vote count read into the rate; items are typed
     * PROFILE_RANKS.
     */
    public static List<GalleryItem> parseAddProfileFromElement(Elements li_ProfileElements, List<GalleryItem> currentPersons){
        for (Element el : li_ProfileElements) {
            Element first_media_a = el.select("a").first();
            Element first_media_img = el.select("img").first();

            String pic_src = first_media_img.attr("src");//img src
            long[] longs_pic_src = VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern(pic_src);

            String _p_id = (longs_pic_src.length >= 2)?String.valueOf(longs_pic_src[1]):null; // p_id for pic
            String pic_href = first_media_a.attr("href"); // href
            long[] longs_pic_href = VersionLogUtils.tryGetLongPrimArrayFromStrDefPattern(pic_href);
            String _pic_id = (longs_pic_href.length >0)?String.valueOf(longs_pic_href[longs_pic_href.length-1]):null;// pic_id for pic
            String title = first_media_a.attr("title");
            String votes = getVotes(el);
            GalleryItem galleryItem = new GalleryItem(ItemType.PROFILE_RANKS, _p_id, title, pic_href, pic_src, _pic_id, true);
            galleryItem.toRate(votes);
            currentPersons.add(galleryItem);
        }

        return currentPersons;
    }

    /**
     * Removes the i children of the first .glosy-pozytywne element so their text is left out; this
     * changes the parsed document. A missing element is caught and gives null.
     */
    private static String getVotes(Element el) {
        String votes = null;
        try {
            Element voteSum =  el.select(".glosy-pozytywne").first();
            voteSum.select("i").remove();
            votes  = voteSum.text();

        }catch (Exception e){
            // no votes
            e.printStackTrace();
        }
        return votes;
    }

    /**
     * parseInt throws NumberFormatException for null or non-numeric text, so the rate stays at its
     * previous value, 0 for a new item.
     */
    private void toRate(String votes) {
        try {
            this.setRate(Integer.parseInt(votes));
        }catch (NumberFormatException nfe){
            // keep the current rate
        }
    }

    public static String transformLinkToMp4VideoUrl(String url, GalleryItem item) {
        String videoId =  item.getItemId();
        if(videoId == null || videoId.isEmpty()){
            videoId = getIdStringFromSecondLastSegment(url);
        }
        String video = url.replaceAll("\\s+", ByteSymbols.EMPTY).
                substring(0, url.
                        replaceAll("\\s+",ByteSymbols.EMPTY).indexOf(videoId)+videoId.length());
        video = video.replace("img","mov");
        video = video.concat(ByteSymbols.SLASH_STRING+videoId+".mp4");
        return video;
    }

    private static String getIdStringFromSecondLastSegment(String url) {
        String[] segments =  url != null? url.split("/") : null;
        int minLength = 7;
        String id = "";
        if(segments != null && segments.length > minLength){
            id = (segments[segments.length-2]);
        }
        return id;
    }

    /**
     * Replaces every small_ with big_ and removes whitespace; a URL already holding big_ is only
     * cleaned; a URL with neither throws NoSuchElementException, and a null URL throws
     * NullPointerException.
     */
    public static String transformToBigUrl(String url) throws NoSuchElementException{
        String bigUrl;
        if(url.contains(SMALL)){
            bigUrl = url.replace(SMALL, BIG).replaceAll("\\s+", ByteSymbols.EMPTY);
        } else {
            if(url.contains(BIG)){
                bigUrl = url.replaceAll("\\s+", ByteSymbols.EMPTY);
            } else {
                throw new NoSuchElementException("No big img Url found");
            }
        }
        return bigUrl;
    }

    /**
     * Mirror of transformToBigUrl: big_ becomes small_, a URL already holding small_ is only
     * cleaned, and a URL with neither throws.
     */
    public static String transformToSmallUrl(String url) throws NoSuchElementException{
        String smallUrl;
        if(url.contains(SMALL)){
            smallUrl = url.replaceAll("\\s+", ByteSymbols.EMPTY);
        } else {
            if(url.contains(BIG)){
                smallUrl = url.replace(BIG,SMALL).replaceAll("\\s+", ByteSymbols.EMPTY);
            } else {
                throw new NoSuchElementException("No small img Url found");
            }
        }
        return smallUrl;
    }

    @NonNull
    public static List<GalleryItem> getFromRawResponses(List<IHttpRawResponse> rawPages, int type) {
        List<GalleryItem> currentList = new ArrayList<>();
        int currentPage = 1;
        int size = rawPages.size();
        Elements elements;

        for (IHttpRawResponse rawHtmlPage : rawPages) {
            // Post-increment makes the first page log as 1 of size; the counter serves only the
            // log messages.
            getLogger().debug("... parsing {}/{} raw response to GalleryItem list...", (currentPage++), size);

            // Only li elements with class media are parsed into items.
            elements = rawHtmlPage.getAsDocumentForUTF8().select("li.media");

            // get all current page items
            if(elements != null && elements.size() > 0) {
                switch (type) {
                    case ItemType.PIC: {
                        parseAddPhotosFromElement(elements, currentList);
                        break;
                    }
                    case ItemType.VID: {
                        parseAddFilmsFromElement(elements, currentList);
                        break;
                    }
                    case ItemType.PROFILE_RANKS: {
                        parseAddProfileFromElement(elements, currentList);
                        break;
                    }
                    default: {

                    }
                }
            } else {
                // no results on this page
                getLogger().info("... no results (li.media class items) while parsing list raw responses page {} to GalleryItem ...", currentPage - 1);
            }
        }

        int sizeParsed = currentList.size();
        getLogger().debug("... returning parsed list {}/{} raw responses to GalleryItem ...", size, sizeParsed);
        return currentList;
    }
}
