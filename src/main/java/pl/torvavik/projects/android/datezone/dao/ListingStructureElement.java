package pl.torvavik.projects.android.datezone.dao;

/**
 * One row of a directory listing: a directory or a file, by its name, with the path it stands for
 * when known.
 */
public class ListingStructureElement {

    private final boolean _isDir;
    private final String _elementName;
    private final String _path;

    public ListingStructureElement(boolean isDir, String elementName, String path) {
        _isDir = isDir;
        _elementName = elementName;
        _path = path;
    }

    public boolean isDir() {
        return _isDir;
    }

    public String getElementName() {
        return _elementName;
    }

    public String getPath() {
        return _path;
    }

    /**
     * The name as listed, which the file browser's click handler reads ("&lt;name&gt;" for a
     * directory).
     */
    @Override
    public String toString() {
        return _elementName;
    }
}
