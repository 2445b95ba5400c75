package pl.torvavik.os.android.actions.items;

import pl.torvavik.os.android.adapters.actions.IElement;

/**
 * The name screens use for {@link IElement}: builds the actions and gives the title of their dialog.
 */
public interface ActionsProvider extends IElement {
}
