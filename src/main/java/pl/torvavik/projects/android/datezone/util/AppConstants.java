/*
 * Holds the application's shared string constants: URL path segments, request parameter names,
 * table and file-name prefixes, app identifiers and user-facing labels in Polish and English.
 * Because they are interface fields, every entry is implicitly public, static and final, whatever
 * modifiers are written.
 */
package pl.torvavik.projects.android.datezone.util;

public interface AppConstants {
    /**
     * Path segments carry both a leading and a trailing slash, so they join directly between host
     * and resource.
     */
    String FORUM_PATH = "/forum/";
    String USERS_PATH = "/users/";
    final static String IMAGES_PATH = "/images/";
    final static String LIMIT_PARAM = "limit";
    final static String COMMENT_ADDED_MESSAGE = "Twój komentarz został dodany!";
    final static String COMMENTS_LABEL = "Komentarze";
    final static String FILE_SAVED_MESSAGE = "Zapisano treść do pliku";
    final static String FILE_SAVE_ERROR_MESSAGE = "Wystąpił błąd zapisu treści do pliku";
    public static final String NO_LOGIN_LABEL = "Bez logowania";

    public static final String BIG_PREFIX = "big_";
    public static final String SMALL_PREFIX = "small_";
    public static final String INBOX_TABLE = "tabela_poczta_odebrane";
    public static final String APP_NAME = "DATEZONE";
    public static final String APP_CODE = "DZ";
    /**
     * Labels come in matching Polish and English pairs, marked by the _PL and _EN suffixes.
     */
    String ANY_OR_SELECT_PL = "Dowolny lub wybierz...";
    String ANY_OR_SELECT_EN = "Any or select...";
    String OK_LABEL = "OK";
    String LOGIN_PARAM = "login";
    String CHANGED_PL = "zmienione";
    String CHANGED_EN = "changed";
}
