package pl.torvavik.projects.android.datezone.gui.user.search;

/**
 * The search operations of {@link pl.torvavik.projects.android.common.search.SearchActions} for a
 * form whose gathered data is of type T.
 *
 * @param <T> type of the data gathered from the form
 */
public interface SearchActions<T> extends pl.torvavik.projects.android.common.search.SearchActions {

    /**
     * Gathers the data of the search form.
     *
     * @param params what the form reads from; the form fragments take its view as the first one
     * @return gathered data
     */
    <P> T collectData(P... params);
}
