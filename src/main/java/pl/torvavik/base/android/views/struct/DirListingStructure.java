package pl.torvavik.base.android.views.struct;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.projects.android.datezone.dao.ListingStructureElement;

/**
 * The rows of a directory listing: the directories first, then the files, in the order added.
 */
public class DirListingStructure {

    private final List<ListingStructureElement> _directories = new ArrayList<>();
    private final List<ListingStructureElement> _files = new ArrayList<>();

    public void clear() {
        _directories.clear();
        _files.clear();
    }

    /**
     * @param names directory names as listed (e.g. "&lt;..&gt;", "&lt;DCIM&gt;")
     */
    public void addDirectories(List<String> names) {
        for (String name : names) {
            _directories.add(new ListingStructureElement(true, name, null));
        }
    }

    /**
     * @param names file names
     */
    public void addFiles(List<String> names) {
        for (String name : names) {
            _files.add(new ListingStructureElement(false, name, null));
        }
    }

    public int getElementsCount() {
        return _directories.size() + _files.size();
    }

    /**
     * @param position 0..getElementsCount()-1, directories before files
     */
    public ListingStructureElement getElement(int position) {
        int directories = _directories.size();
        return position < directories ? _directories.get(position) : _files.get(position - directories);
    }
}
