package pl.torvavik.os.android.adapters.items;

import android.content.Context;

import java.util.List;

import pl.torvavik.os.android.adapters.actions.ActionItem;

/**
 * Builds the actions an {@link pl.torvavik.os.android.adapters.actions.ActionsAdapter} lists.
 */
public interface ActionItemCreator {
    List<ActionItem> buildActions(Context context);
}
