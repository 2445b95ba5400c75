package pl.torvavik.projects.android.common.parsers;

/**
 * Marks a parser of pages of type T; it is handed on to the code that reads the fetched pages.
 *
 * @param <T> the type of the pages the parser fetches
 */
public interface IParser<T> {
}
