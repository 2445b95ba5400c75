package pl.torvavik.projects.android.common.dao;

import java.io.Serializable;

/**
 * An element listed on a profile (an album, a group, a friend...). Profiles are passed between
 * screens serialized, so their elements are serializable too.
 */
public interface ProfileElement extends Serializable {
}
