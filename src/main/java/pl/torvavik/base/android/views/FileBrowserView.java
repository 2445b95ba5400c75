/*
 * Shows one directory of the device file system as a list and lets the user move through it.
 * setPath normalizes the path, openPath reads and sorts the directory into the folder and file
 * lists, and updateAdapter copies them into the reused listing structure, builds a new adapter and
 * attaches a placeholder that is shown when the list is empty. Tapping a folder entry calls
 * setPath again with the resolved child or parent path, and tapping a file notifies the file
 * listener. Forbidden directories are neither opened nor listed.
 */
package pl.torvavik.base.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.struct.DirListingStructure;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.ListingStructureElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnFileSelectedListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnPathChangedListener;

public class FileBrowserView extends ListView {

    /**
     * widok listy elementów ewidencjonowany
     */
    @IdRes
    public static final int FILE_BROWSER_VIEW_ID = UtilsViewsBase.generateViewId();
    private static final String BASE_PATH = "/";
    /**
     * Entries are compared by exact string equality against File.getPath() values, and
     * java.io.File drops a trailing slash. So an entry written as "/data" matches, while "/data/"
     * does not.
     */
    private final List<String> _forbiddenDirectories = new ArrayList<>();
    /**
     * Held weakly so the view does not keep the settings alive. getSettings returns null when
     * setSettings was never called or the object was collected, and the adapter then falls back to
     * fixed colors.
     */
    WeakReference<AppConfig> _settingsRef;
    /**
     * One instance serves every directory: updateAdapter clears and refills it, and each new
     * adapter reads from this same object.
     */
    private final DirListingStructure _dirListingStructure = new DirListingStructure();
    /**
     * Folder names are stored as "<name>", with "<..>" first when going up is allowed. Only a
     * successful openPath rebuilds this list.
     */
    private final ArrayList<String> _folderList = new ArrayList<String>();
    private final ArrayList<String> _fileList = new ArrayList<String>();
    private ExtendedDialog _extendedDialog;
    private FileStructureAdapter _adapter = null;
    /**
     * Once set by setPath it always ends with "/", for example "/sdcard/". It stays "" until the
     * first successful open, and getRealPathName appends child names directly to it.
     */
    private String _current_path = "";
    private OnPathChangedListener _onPathChangedListener = null;
    private OnFileSelectedListener _onFileSelectedListener = null;

    protected AppConfig getSettings() {
        return _settingsRef != null ? _settingsRef.get() : null;
    }

    public FileBrowserView setSettings(final AppConfig appConfig) {
        _settingsRef = new WeakReference<>(appConfig);
        return this;
    }

    private void addToForbidden(String dir) {
        _forbiddenDirectories.add(dir);
    }

    private void addToForbidden(String[] dir) {
        if (dir != null) {
            _forbiddenDirectories.addAll(Arrays.asList(dir));
        }
    }

    private void removeFroForbidden(String path) {
        _forbiddenDirectories.remove(path);
    }

    /**
     * Sentinel position passed to the adapter's getView so it builds the empty-list placeholder
     * row instead of reading an element. It lies far outside any real index.
     */
    private static final int EMPTY_VIEW_POSITION = -99999;

    private final Context _context;

    public FileBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null);
    }

    public FileBrowserView(Context context) {
        this(context, null,0, null);
    }

    public FileBrowserView(Context context, String[] unachesibleList) {
        this(context, null,0, unachesibleList);
    }

    /**
     * The fixed id lets cleanup find this view in an activity. The forbidden list given here may
     * be null, in which case nothing is added.
     */
    public FileBrowserView(Context context, AttributeSet attrs, int defStyle, String[] unachesibleList) {
        super(context, attrs, defStyle);
        setId(FILE_BROWSER_VIEW_ID);
        this._context = context;
        addToForbidden(unachesibleList);
        setOnItemClickListener(_OnItemClick);
    }

    /**
     * zamyka dialogi widoku
     */
    public void dismissDialogs(){
        // Only a failed setPath creates the dialog, so it may still be null here.
        if (_extendedDialog != null) {
            if(_extendedDialog.isShowing()){
                _extendedDialog.dismiss();
            }
        }
    }

    /**
     * Fills the folder and file lists and returns true. It returns false, leaving the lists and
     * current path unchanged, when path is not a directory or is forbidden. A directory whose
     * listFiles returns null still counts as opened and shows only "<..>", if that is allowed.
     */
    private boolean openPath(final String path){
        boolean opened = false;
        File f = new File(path);
        if (f.isDirectory() && !isForbidden(f)) {
            File[] files = f.listFiles();
            List<String> folders = new ArrayList<>();
            List<String> fileList = new ArrayList<>();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        // Forbidden subdirectories are left out, but plain files are never
                        // filtered.
                        if (!isForbidden(files[i]))
                            folders.add("<" + files[i].getName() + ">");
                    } else {
                        fileList.add(files[i].getName());
                    }
                }
                // Every folder name starts with "<", so the brackets do not change the order among
                // folders. String order compares character codes, so uppercase names come before
                // lowercase ones.
                Collections.sort(folders);
                Collections.sort(fileList);
            }
            opened = true;
            // The lists are cleared only after the checks pass, so a failed open keeps the
            // previous listing.
            _folderList.clear();
            _fileList.clear();
            // Trace for "/sdcard/Download/": split gives "", "sdcard", "Download", and rejoining
            // all but the last gives "/sdcard/". The false flag then drops the slash to "/sdcard",
            // the same form as File.getPath(), so it can be checked against the forbidden list.
            String _parentDir = removeLastPathSegmentWithSlash(path);
            // No "<..>" entry is added at the root "/" or when the parent directory is forbidden.
            if (!path.equals(BASE_PATH) && !isForbiddenPath(_parentDir)) {
                _folderList.add("<..>");
            }

            if (!folders.isEmpty())
                _folderList.addAll(folders);
            if (!fileList.isEmpty())
                _fileList.addAll(fileList);
        }
        return opened;
    }

    private boolean isForbidden(File f) {
        String path = f.getPath();
        return isForbiddenPath(path);
    }

    private boolean isForbiddenPath(String path) {
        return _forbiddenDirectories.contains(path);
    }

    /**
     * Must run while the view has a ViewGroup parent, because the placeholder is added to
     * getParent(). So the view has to be attached before setPath is called.
     */
    private void updateAdapter(){
        _dirListingStructure.clear();
        _dirListingStructure.addDirectories(_folderList);
        _dirListingStructure.addFiles(_fileList);
        DirListingStructure allList =   _dirListingStructure;
        _adapter = new FileStructureAdapter(_context, android.R.layout.simple_list_item_1, allList );
        // Inflates a separate row with no recycled view, showing the no-files text, to serve as
        // the empty view.
        final View emptyView = _adapter.getView(EMPTY_VIEW_POSITION,null,this);
        final View oldEmptyView = getEmptyView();
        // The previous placeholder is detached before the new one is added; otherwise every
        // navigation would leave another copy in the layout.
        if (oldEmptyView != null && oldEmptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) oldEmptyView.getParent()).removeView(oldEmptyView);
        }
        setAdapter(_adapter);
        // A MainView parent takes the placeholder through addToContentView. A RelativeLayout
        // parent gets it full width and pinned to the bottom edge. Any other ViewGroup simply
        // appends it.
        if(MainView.class.isAssignableFrom(((ViewGroup)getParent()).getClass())){
            MainView parent = ((MainView)getParent());
            parent.addToContentView(emptyView);
        } else if(RelativeLayout.class.isAssignableFrom(((ViewGroup)getParent()).getClass())){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            emptyView.setLayoutParams(layoutParams);
            ((ViewGroup)getParent()).addView(emptyView);
        } else {
            ((ViewGroup)getParent()).addView(emptyView);
        }
        setEmptyView(emptyView);

    }

    private OnItemClickListener _OnItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = getItemAtPosition(position);
            String item = obj.toString();
            // Entries wrapped in angle brackets, as openPath writes folder names, are opened
            // through getRealPathName. Any other entry goes to the file listener together with the
            // current directory.
            if (item.matches("<.*>"))
                setPath(getRealPathName(item));
            else {
                if (_onFileSelectedListener != null) _onFileSelectedListener.onSelected(_current_path, item);
            }
        }
    };

    /**
     * Makes the path end in "/": "" becomes "/" and "/sdcard" becomes "/sdcard/". The slash test
     * uses matches, so BASE_PATH acts as a regex, which for "/" is a literal check. On success it
     * stores the path, rebuilds the list and notifies the path listener. On failure it shows the
     * no-access dialog and keeps the old path.
     */
    public void setPath(String path) {
        String _path = path;
        if (_path.length() == 0){
            _path = BASE_PATH;
        } else if (!_path.substring(_path.length() - 1, _path.length()).matches(BASE_PATH)){
            _path += BASE_PATH;
        }
        if (openPath(_path)) {
            this._current_path = _path;
            updateAdapter();
            if(_onPathChangedListener!=null) _onPathChangedListener.onChanged(_path);
        } else {
            // The dialog is built once and reused for later failures.
            if (_extendedDialog == null) {
                _extendedDialog = ExtendedDialog.createThemedDialog(getContext(), "Brak dostępu", "Brak dostępu do wybranego katalogu");
            }
            _extendedDialog.show();
        }
    }

    public String getPath() {
        return _current_path;
    }

    public void setOnPathChangedListener(OnPathChangedListener onPathChangedListener){
        this._onPathChangedListener = onPathChangedListener;
    }

    public OnPathChangedListener getOnPathChangedListener(){
        return this._onPathChangedListener;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener onFileSelectedListener){
            this._onFileSelectedListener = onFileSelectedListener;
    }

    public OnFileSelectedListener getOnFileSelected(){
        return this._onFileSelectedListener;
    }

    /**
     * Splits on border as a regular expression and rejoins every piece except the last, each
     * followed by border. For example, "a/b/c" with "/" gives "a/b/", and a path containing no
     * border gives "".
     */
    public String removePathSegment(String path, String border) {
        String[] list = path.split(border);
        String p = "";
        for (int i = 0; i < list.length - 1; i++) {
            p +=  list[i] + border;
        }
        return p;
    }

    private String removeLastPathSegmentWithSlash(String path) {
        return removeLastPathSegment(path, false);
    }

    private String removeLastPathSegment(String path) {
        return removeLastPathSegment(path,true);
    }
    /**
     * withSlash keeps the trailing slash unless the result is the single "/", which is cut to "".
     * Trace: "/sdcard/Download/" gives "/sdcard/" with the flag and "/sdcard" without it.
     * "/sdcard/" gives "" either way, and setPath turns that back into "/".
     */
    private String removeLastPathSegment(String path,boolean withSlash) {
        String[] list = path.split("/"); // TODO: znak niezależny
        String p = "";
        for (int i = 0; i < list.length - 1; i++) {
            p +=  list[i] + BASE_PATH;
        }
        if((!withSlash||(p.length()<2)) && p.length() > 0){
            p = p.substring(0,p.length()-1);
        }
        return p;
    }

    /**
     * path is a list entry such as "<Music>", and its brackets are stripped. ".." resolves to the
     * parent of the current path; any other name becomes the current path plus "Music/".
     */
    private String getRealPathName(String path) {
        String ret = "";
        String name = path.substring(1, path.length()-1);
        if(name.equals("..")){
            ret = removeLastPathSegment(_current_path);
        } else {
            ret = _current_path + name + BASE_PATH;
        }
        return ret;
    }

    /**
     * Finds the view by its fixed id and closes its dialog. Does nothing when the activity holds
     * no such view.
     */
    public static void cleanup(Activity activity){
        FileBrowserView explorerView = ((FileBrowserView) activity.findViewById(FILE_BROWSER_VIEW_ID));
        if(explorerView!= null){
            explorerView.dismissDialogs();
        }
    }

    /**
     * Adapter over the shared listing structure. Each row is the given layout, and its text goes
     * into the TextView with id text1.
     */
    private class FileStructureAdapter extends BaseAdapter {
        private static final int COLOR_DIR = Color.CYAN;
        private static final int COLOR_FILE = Color.LTGRAY;

        private final Context _context;
        private final int _resId;
        private final DirListingStructure _listing;
        private final LayoutInflater _layoutInflater;

        public FileStructureAdapter(Context _context, @LayoutRes int _resId, DirListingStructure _listing) {
            this._context = _context;
            this._resId = _resId;
            this._listing = _listing;
            this._layoutInflater = LayoutInflater.from(this._context);
        }

        @Override
        public int getCount() {
            return _listing.getElementsCount();
        }

        @Override
        public ListingStructureElement getItem(int position) {
            return _listing.getElement(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            if(ret == null){
                ret = _layoutInflater.inflate(_resId,parent,false);
            }
            ListingStructureElement el;
            if (position != EMPTY_VIEW_POSITION) {
                el = getItem(position);
            } else {
                el = new ListingStructureElement(false,"BRAK PLIKÓW DO WYŚWIETLENIA!",null);
            }
            AppConfig settings = getSettings();
            final TextView item;
            item = (TextView) ret.findViewById(android.R.id.text1);
            item.setText(el.getElementName());
            // Rows take colors from the settings while those are still reachable, and otherwise
            // use cyan for folders and light gray for files. The placeholder element is not a
            // directory, so it gets the file color.
            if (el.isDir()) {
                item.setBackgroundColor(settings!=null?settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable():COLOR_DIR);
            } else {
                item.setBackgroundColor(settings!=null?settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable():COLOR_FILE);
            }
            return ret;
        }
    }
}
