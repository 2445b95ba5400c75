package pl.torvavik.projects.android.common.parsers;

import java.util.List;

/**
 * Asked once per page while pages are fetched, with the pages fetched so far; true stops the fetch.
 *
 * @param <T> the type of the fetched pages
 */
public interface IOnParseCancel<T> {

    boolean isCanceled(List<T> generatedList) throws InstantiationException;
}
