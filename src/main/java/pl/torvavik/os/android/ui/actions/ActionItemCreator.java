package pl.torvavik.os.android.ui.actions;

/**
 * The name notifications use for {@link pl.torvavik.os.android.adapters.items.ActionItemCreator}.
 */
public interface ActionItemCreator extends pl.torvavik.os.android.adapters.items.ActionItemCreator {
}
