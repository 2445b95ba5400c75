package pl.torvavik.projects.android.datezone.parsers;

import android.net.Uri;

import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Class DatezoneIOnEnsureUrl.
 */
public class DatezoneIOnEnsureUrl implements IOnEnsureUrl {

    private static DatezoneIOnEnsureUrl _datezoneEnsureUrl;

    @Override
    public String getEnsuredUrl(String href) {
        return addSecurePortAndScheme(href);
    }

    /**
     * Sets the https scheme and the site authority.
     *
     * @param href the href
     * @return the string
     */
    private String addSecurePortAndScheme(String href) {
        // Path, query and fragment of href are kept; scheme becomes https and the authority
        // becomes DATEZONE_AUTHORITY. "/profile?id=5" becomes https, DATEZONE_AUTHORITY, then
        // "/profile?id=5".
        Uri parse = Uri.parse(href);
        Uri.Builder builder = parse.buildUpon();
        @SuppressWarnings("UnnecessaryLocalVariable")
        Uri build =
                builder.scheme("https")
                        .encodedAuthority(URLS.WebServer.DATEZONE_AUTHORITY).build();

        return build.toString();
    }

    /**
     * Get common ensure url buulder
     *
     * @return the ensureure url builder impl
     */
    public static IOnEnsureUrl get() {
        // Lazy single instance without locking; two threads may each create one, and the class
        // holds no instance state.
        if (_datezoneEnsureUrl == null) {
            _datezoneEnsureUrl = new DatezoneIOnEnsureUrl();
        }
        return _datezoneEnsureUrl;
    }

}
