package pl.torvavik.base.android.activities.actionactivity.menu;

import java.io.Serializable;

/**
 * An action picked in an action activity: the id of the menu entry, the object the action is for,
 * whether the entry may be used again once the action ran and whether the view holding it closes.
 */
public class ActionMenuId {

    private final int _itemId;

    private Serializable _serializable;

    private boolean _enabledAfterExAction;

    private boolean _closeViewAfterExAction;

    public ActionMenuId(int itemId) {
        _itemId = itemId;
    }

    public int getItemId() {
        return _itemId;
    }

    /**
     * @return the object the action is for, null when none
     */
    public Serializable getSerializable() {
        return _serializable;
    }

    public void setSerializable(Serializable serializable) {
        _serializable = serializable;
    }

    /**
     * @param enabledAfterExAction true to enable the entry again once the action ran
     */
    public void setEnabledAfterExAction(boolean enabledAfterExAction) {
        _enabledAfterExAction = enabledAfterExAction;
    }

    public boolean isEnabledAfterExAction() {
        return _enabledAfterExAction;
    }

    /**
     * @param closeViewAfterExAction true to close the view holding the entry once the action ran
     */
    public void setCloseViewAfterExAction(boolean closeViewAfterExAction) {
        _closeViewAfterExAction = closeViewAfterExAction;
    }

    public boolean isCloseViewAfterExAction() {
        return _closeViewAfterExAction;
    }
}
