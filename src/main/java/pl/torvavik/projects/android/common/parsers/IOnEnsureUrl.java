package pl.torvavik.projects.android.common.parsers;

/**
 * Turns an href read from a page into the full url to fetch (scheme and host of the site).
 */
public interface IOnEnsureUrl {

    String getEnsuredUrl(String href);
}
