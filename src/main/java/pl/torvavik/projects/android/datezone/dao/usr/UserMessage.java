package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;

import pl.torvavik.os.client.UserDataProvider;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

/**
 * A message of the user's conversations. Its text is shown with the emoticon tags turned into
 * emoji pictures (or ASCII faces); the result is kept until the text or the way it is shown
 * changes.
 */
public class UserMessage extends Message {

    private transient CharSequence _cachedText;
    private transient String _cachedFor;
    private transient boolean _cachedEmoji;
    private transient int _cachedSize;

    public UserMessage() {
        super();
    }

    @Override
    public CharSequence getEncodedCachedText(UserDataProvider auth_user, Context ctx, boolean isEmoji, int sp_size) {
        String text = getText();
        if (_cachedText == null || _cachedEmoji != isEmoji || _cachedSize != sp_size
                || (text != null ? !text.equals(_cachedFor) : _cachedFor != null)) {
            _cachedText = IHtmlParts.getReplacedText(auth_user, ctx, isEmoji, text, sp_size);
            _cachedFor = text;
            _cachedEmoji = isEmoji;
            _cachedSize = sp_size;
        }
        return _cachedText;
    }
}
