package pl.torvavik.os.android.adapters.actions;

import android.content.Context;

import pl.torvavik.os.android.adapters.items.ActionItemCreator;

/**
 * A list element that offers actions, shown in a dialog under its title.
 */
public interface IElement extends ActionItemCreator {
    String getTitleForDialog(Context context);
}
