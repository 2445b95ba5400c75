package pl.torvavik.projects.android.common.ui.search.saved.interfaces;

import pl.torvavik.projects.android.common.search.SearchActions;

/**
 * The search operations of a form whose searches can be saved; the same as SearchActions.
 */
public interface ISavedSearchActions extends SearchActions {
}
