/*
 * ResponseException that carries, as text, the selection position where an element could not be
 * produced. The message appends that position, and getSelPosAsInt parses it, giving -1 when it is
 * not a number.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.exceptions.ResponseException;

public class ElementNotGeneratedException extends
        ResponseException {
    private static final int POSITION_INT_ID_UNSET = -1;
    private final String _selPos;

    public String getSelPos() {
        return _selPos;
    }

    public ElementNotGeneratedException(String detailMessage, String selPos) {
        super(detailMessage);
        _selPos = selPos;
    }

    @Override
    public String getMessage() {
        // For example, "bad row" with position "4" gives "bad row  near selection position: 4".
        return super.getMessage() + "  near selection position: " + getSelPos();
    }

    public int getSelPosAsInt() {
        // Integer.parseInt throws NumberFormatException for both non-numeric text such as "abc"
        // and null, so either case yields -1.
        int selPosInt = POSITION_INT_ID_UNSET;
        try {
            selPosInt = Integer.parseInt(getSelPos());
        } catch (NumberFormatException e) {
            // not a number, keep the unset value
        }
        return selPosInt;
    }
}
