package pl.torvavik.projects.android.datezone.dao;

/**
 * A picture read from a notification (title and link to it).
 */
public class ImageElement implements IImageElement {

    private final String _name;
    private final String _href;

    public ImageElement(String name, String href) {
        _name = name;
        _href = href;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getHref() {
        return _href;
    }
}
