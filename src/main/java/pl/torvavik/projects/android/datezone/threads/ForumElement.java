package pl.torvavik.projects.android.datezone.threads;

import java.io.Serializable;

/**
 * A forum link of a notification row (an {@code <a>} whose address contains "/forum/").
 */
public class ForumElement implements IForumElement, Serializable {

    private final String _forumName;
    private final String _forumHref;

    public ForumElement(String forumName, String forumHref) {
        _forumName = forumName;
        _forumHref = forumHref;
    }

    @Override
    public String getForumName() {
        return _forumName;
    }

    @Override
    public String getForumHref() {
        return _forumHref;
    }
}
