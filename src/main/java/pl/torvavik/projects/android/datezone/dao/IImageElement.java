package pl.torvavik.projects.android.datezone.dao;

import java.io.Serializable;

/**
 * A picture a notification points at: its title and its link.
 */
public interface IImageElement extends Serializable {

    String getName();

    String getHref();
}
