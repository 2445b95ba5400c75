package pl.torvavik.projects.android.datezone.network;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * URLS
 */

    /*
    Class with shared app strings
     */

public class URLSV {

    /**
     * Compare path and query except scheme and host boolean.
     *
     * @param uri1 the uri.
     * @param uri2 the uri
     * @return the boolean
     */
    public static boolean comparePathAndQueryExceptSchemeAndHost(String uri1, String uri2){
        // Only path and query are compared; scheme and host are ignored.
        final Uri p1 = Uri.parse(uri1);
        final Uri p2 = Uri.parse(uri2);
        return equalsOrBothNull(p1.getPath(),p2.getPath()) && equalsOrBothNull(p1.getQuery(),p2.getQuery());
    }
    /**
     * Compare path and query except scheme boolean.
     *
     * @param uri1 the uri.
     * @param uri2 the uri
     * @return the boolean
     */
    public static boolean comparePathAndQueryExceptScheme(String uri1, String uri2){
        return comparePathExceptScheme(uri1,uri2,false,true);
    }

        /**
         * Compare path except scheme and query boolean.
         *
         * @param uri1 the uri.
         * @param uri2 the uri
         * @return the boolean
         */
    public static boolean comparePathExceptSchemeAndQuery(String uri1, String uri2){
        // Hosts and paths must match; queries are ignored.
        return comparePathExceptScheme(uri1,uri2,false,false);
    }

    /**
     * Compare path except scheme boolean.
     *
     * @param uri1            the uri 1
     * @param uri2            the uri 2
     * @param domainOnly      the domain only
     * @param matchQuery      the match query
     * @return the boolean
     */
    public static boolean comparePathExceptScheme(String uri1, String uri2, boolean domainOnly, boolean matchQuery) {
            // Uri.parse throws on a null string, so both arguments must be non-null.
            final Uri p1 = Uri.parse(uri1);
            final Uri p2 = Uri.parse(uri2);
            final String host1 = p1 !=null ? p1.getHost() : null;
            final String host1NoWww = host1!=null && host1.startsWith("www.") ? host1.substring(4) : host1;
            final String host2 = p2 !=null ? p2.getHost() : null;
            final String host2NoWww = host2!=null && host2.startsWith("www.") ? host2.substring(4) : host2;

            // domain only compares hosts without a leading "www."
            return domainOnly ?
                    host1NoWww!=null && host1NoWww.equals(host2NoWww) :
                    host1!=null && host1.equals(host2) &&
                            p1.getPath().equals(p2.getPath()) &&
                            (!matchQuery || equalsOrBothNull(p1.getQuery(),p2.getQuery()));
    }

    private static boolean equalsOrBothNull(String q1,String q2) {
        // Two absent queries count as equal; one absent and one present never do.
        return q1 == null && q2 == null || q1 !=null && q1.equals(q2);
    }

    /**
     * The interface Domains.
     */
    public @interface Domains {
        /**
         * The constant CEPHEUS_DOMAIN_NAME
         */
        String CEPHEUS_DOMAIN_NAME       = "secondary.example";
        /**
         * The constant TORVAVIK_DOMAIN_NAME
         */
        String TORVAVIK_DOMAIN_NAME       = "primary.example";


        /**
         * The constant PROJECT_WEB_SERVER_DOMAIN_NAME
         */
        String PROJECT_WEB_SERVER_DOMAIN_NAME   = null;

        /**
         * The constant PROJECT_WEB_SERVER_HOST_NAME
         */
        String PROJECT_WEB_SERVER_HOST_NAME   = null;

        /**
         * The constant APP_SITE_DOMAIN_NAME contain public domain name of all server
         */
        String APP_SITE_DOMAIN_NAME   = null;

        /**
         * The constant APP_SITE_HOST_NAME contain public host name of all server
         */
        String APP_SITE_HOST_NAME   = null;

        /**
         * The constant CLIENT_SERVICE_DOMAIN_NAME
         */
        String CLIENT_SERVICE_DOMAIN_NAME   = null;

        /**
         * The constant CLIENT_SERVICE_HOST_NAME
         */
        String CLIENT_SERVICE_HOST_NAME   = null;

        /**
         * The constant ECOINS_SERVICE_DOMAIN_NAME
         */
        String ECOINS_SERVICE_DOMAIN_NAME   = null;

        /**
         * The constant ECOINS_SERVICE_HOST_NAME
         */
        String ECOINS_SERVICE_HOST_NAME   = null;
    }
    /**
     * The interface Default name server names.
     */
    public @interface DefaultNameServerNames {
        /**
         * The constant NS1_CEPHEUS_PL
         */
        String NS1_CEPHEUS_PL  =   "203.0.113.2";
        /**
         * The constant NS1_TORVAVIK_PL
         */
        String NS1_TORVAVIK_PL  =   "203.0.113.1";

    }

    /**
     * The interface Name server i ps.
     */
    private @interface NameServerIPs {
            /**
             * The constant NS1_CEPHEUS_PL
             */
            String NS1_CEPHEUS_PL  =   "ns1.secondary.example";
            /**
             * The constant NS1_TORVAVIK_PL
             */
            String NS1_TORVAVIK_PL  =   "ns1.primary.example";
    }


    /**
     * Keys come from DefaultNameServerNames and values from NameServerIPs. It holds two entries.
     */
    private static final Map<String,String> _DNS_MAP = new HashMap<>(5);

    static {
        // Filled once when the class loads.
        _DNS_MAP.put(
                DefaultNameServerNames.NS1_TORVAVIK_PL,
                NameServerIPs.NS1_TORVAVIK_PL
        );
        _DNS_MAP.put(
                DefaultNameServerNames.NS1_CEPHEUS_PL,
                NameServerIPs.NS1_CEPHEUS_PL
        );
    }

    /**
     * Gets ips map.
     *
     * @return the ips map
     */
    public Map<String,String> getIPsMap(){
        // Returns the shared static map itself, so a change made through it is seen by every
        // caller.
        return _DNS_MAP;
    }

}
