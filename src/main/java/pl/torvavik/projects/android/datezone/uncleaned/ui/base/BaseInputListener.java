/*
 * Base IOnInput for ExtendedDialog with empty onDismiss and onCancel handlers and an onAdd that
 * always returns true, so subclasses override only the callbacks they need.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;

public abstract class BaseInputListener implements IOnInput<ExtendedDialog> {
    @Override
    public void onDismiss(ExtendedDialog sender) {

    }

    @Override
    public void onCancel(ExtendedDialog sender) {

    }

    @Override
    public boolean onAdd(ExtendedDialog sender) {
        return true;
    }
}
