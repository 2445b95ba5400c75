/*
 * Downloads one of the site's user lists (followers, following, friends, invitations, online
 * friends, sent invitations) for a User2 and stores it on that user's profile. run() fetches the
 * list URL through GetRawResponse, and parseResponse looks for the list table and the pagination
 * bar beside it. With several pages, downloadFriends fetches them all under Retrier. With one page
 * or no bar, a thrown NoSuchElementException sends control to parsing just the first response.
 * getList, parseTable and getFriend turn table rows into friend elements, duplicate names are
 * dropped, and notifyFetched reports the outcome on the user's call bus. The list name given to
 * the constructor selects the URL, table selector, column layout and bus id through the static
 * maps.
 */
package pl.torvavik.projects.android.datezone.runnables;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.applications.PoolApp;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.retry.Retrier;
import pl.torvavik.base.common.retry.RetriableOperation;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIOnEnsureUrl;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AppSettings;

/**
 * Klasa
 * służy do generowania list użytkownika
 */

public class GenerateList<F extends IFriendElement> implements Runnable, GetRawResponse.Callback {


    /**
     * Nazwy list
     */
    public interface ListTypeNames {
        /**
         * The values are URL query fragments and also the keys of _listByTableNamesMap; getUrlFor
         * keeps only their pieces that contain EQUALS_STRING.
         */
        String FOLLOWERS_LIST = "&mode=ulubione_kto_mnie_lubi";
        String FOLLOWING_LIST = "&mode=ulubione_profile";
        String FRIENDS_LIST = "&mode=znajomi&f";
        String INVITATION_LIST = "&mode=znajomi&i";
        String ONLINE_LIST = "&mode=znajomi&o";
        String INVITATION_SENT = "&mode=wyslane_zaproszenia";
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Wartość określająca stan wartości ID nie znaleziono wystąpienia elementu w tabelach
     */
    private static final int NO_ENTRY_ID = -1;

    /**
     * Wartość określająca stan wartości nazwy nie znaleziono wystąpienia elementu w tabelach
     */
    private static final String NO_ENTRY_NAME = "noTableEntry";

    /**
     * Znacznik wyłączenia sprawdzania list znajomych
     */
    public static final int DISABLED_FRIENDS_LIST_CHECKING = -1;

    /**
     * Znacznik braku zapisywania listy znajomych
     */
    public static final int DONT_STORE_FRIENDS_LIST = 0;

    /**
     * Numeric list ids keyed by id; getIdByTypeName searches it by value to build the call-bus
     * request id.
     */
    private static Map<Integer, String> _listNamesMap = new HashMap<>();

    /**
     * CSS id selector of the table holding each list; ONLINE_LIST shares the friends table, and
     * parseTable keeps only its online rows.
     */
    private static Map<String, String> _listByTableNamesMap = new HashMap<>();

    /**
     * Number of attempts handed to Retrier.doWithRetry when downloading all pages.
     */
    private int _maxTry = 2;

    private static final int REQ_COUNT_PAGES = 1;

    /**
     * Dodanie identyfikatorów list do mapy.
     */
    static {
        _listNamesMap.put(1, GenerateList.ListTypeNames.FOLLOWERS_LIST);
        _listNamesMap.put(2, GenerateList.ListTypeNames.FOLLOWING_LIST);
        _listNamesMap.put(3, GenerateList.ListTypeNames.FRIENDS_LIST);
        _listNamesMap.put(4, GenerateList.ListTypeNames.INVITATION_LIST);
        _listNamesMap.put(5, GenerateList.ListTypeNames.ONLINE_LIST);
        _listNamesMap.put(6, GenerateList.ListTypeNames.INVITATION_SENT);
    }

    /**
     * Dodanie nazw tabel dla list do mapy.
     */
    static {
        _listByTableNamesMap.put(GenerateList.ListTypeNames.FOLLOWERS_LIST, "#tabela_znajomi_obserwatorzy");
        _listByTableNamesMap.put(GenerateList.ListTypeNames.FOLLOWING_LIST, "#tabela_znajomi_ulubione");
        _listByTableNamesMap.put(GenerateList.ListTypeNames.FRIENDS_LIST, "#tabela_znajomi_lista");
        _listByTableNamesMap.put(GenerateList.ListTypeNames.INVITATION_LIST, "#tabela_znajomi_nowe_zaproszenia");
        _listByTableNamesMap.put(GenerateList.ListTypeNames.ONLINE_LIST, "#tabela_znajomi_lista");
        _listByTableNamesMap.put(GenerateList.ListTypeNames.INVITATION_SENT, "#tabela_znajomi_wyslane_zaproszenia");
    }

    /**
     * Zmienna przechowująca nazwę listy.
     * Zmienna z listy znanych tagów.
     */
    private final String _listTypeName;

    /**
     * Zmienna przechowująca listę elementów znajomych.
     */
    private List<F> _list;

    /**
     * Ustawienia opakowane w słabą referencję
     */
    private WeakReference<AppConfig> _settingsRef;

    /**
     * Przechowuje aktualny kontekst
     */
    @NonNull
    private final WeakReference<Context> _contextRef;

    /**
     * Supplies cookies for the requests, the profile the finished list is stored on, and the call
     * bus that is notified.
     */
    private User2 _user;

    /**
     * Raw page responses that getList parses: either all pages from downloadFriends or just the
     * first page.
     */
    private List<HttpRawResponse> _rawResponses;

    /**
     * Pagination data read from the first page; downloadFriends resets it at the start of every
     * attempt before fetching pages.
     */
    private NavigationUrl _allNexPages;

    /**
     * Kept after run() so downloadFriends can reuse its HTTP client for the remaining pages.
     */
    private GetRawResponse _getRawResponse;

    public void setSettings(AppConfig settings) {
        this._settingsRef = new WeakReference<>(settings);
    }

    @Nullable
    private Context getContext() {
        return _contextRef.get();
    }

    /**
     * Konstruktor generujący dane dla listy.
     * @param context
     * @param settings
     * @param user
     * @param listName -> Nazwa listy pobrana z GenerateList.ListTypeNames
     */
    public GenerateList(Context context, AppConfig settings, User2 user, String listName) {
        _contextRef = new WeakReference<>(context);
        setSettings(settings);
        _user = user;
        _listTypeName = listName;
        _list = new ArrayList<>();
    }

    @Override
    public String getCookies() {
        // Uses the user's content language when settings are still reachable; if the weak
        // reference was cleared, null is passed as the language.
        return getUser().getUserWebPart().getCookieStringForLang(getSettings()!=null?getSettings().getUserContentLangOrDefaultSupported():null);
    }

    @Override
    public Context getRRContext() {
        return getContext();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The context may already be collected, in which case null is handed to PoolApp.pEx.
        return PoolApp.pEx(getContext());
    }

    @Override
    public AppConfig getSettings() {
        // Null when settings were never set or the weakly referenced AppConfig has been collected.
        return _settingsRef!=null?_settingsRef.get():null;
    }

    /**
     * Fukcja pobierająca url dla podanej nazwy listy.
     * @param listTypeName -> Nazwa listy pobrana z GenerateList.ListTypeNames
     * @return Poprawny adres URL dla danej listy.
     */
    public static String getUrlFor(String listTypeName) {
        String url = URLS.DatezoneUrls.COMMON_LISTS_PAGE;
        // A null name yields an empty array, so the bare COMMON_LISTS_PAGE is returned.
        final String[] split = listTypeName != null ? listTypeName.split("&") : new String[0];
        for (String elementName : split) {
            // split drops the separator, so it is put back in front of each piece. For
            // "&mode=znajomi&f" the pieces are "", "mode=znajomi" and "f", and each is appended
            // only if it contains EQUALS_STRING.
            elementName = ByteSymbols.AMPERSAND_STRING + elementName;
            if (elementName.contains(ByteSymbols.EQUALS_STRING))
                url += elementName;
        }
        return url;
    }

    /**
     * Fukcja pobierająca id listy z mapy dla danej nazwy listy.
     * @param listName -> Nazwa listy pobrana z GenerateList.ListTypeNames
     * @return Zwraca odpowiednie Id listy.
     */
    public static int getIdByTypeName(final String listName) {
        // Linear scan of six entries; a null or unknown name matches nothing and yields
        // NO_ENTRY_ID.
        for (Map.Entry<Integer, String> notEntry : _listNamesMap.entrySet()) {
            if (notEntry.getValue().equals(listName)) return notEntry.getKey();
        }
        return NO_ENTRY_ID;
    }

    /**
     * Fukcja pobierająca nazwę tabeli dla nnazwy listy.
     * @param listName -> Nazwa listy pobrana z GenerateList.ListTypeNames
     * @return Odpowiednia nazwa tabeli dla podanej listy.
     */
    public static String getTableByTypeName(final String listName) {
        final String byName = _listByTableNamesMap.get(listName);
        // Unknown names give NO_ENTRY_NAME, which callers pass unchanged to document.select.
        return byName != null ? byName : NO_ENTRY_NAME;
    }


    /**
     * Zwraca obecnego użytkownika.
     * @return -> obecny User2
     * @see User2
     */
    private User2 getUser() {
        return _user;
    }

    @Override
    public void run() {
        // The anonymous subclass routes the fetched first page into parseResponse, so the whole
        // parse runs inside this callback.
        _getRawResponse = new GetRawResponse(this, getUrlFor(_listTypeName), REQ_COUNT_PAGES) {
            @Override
            protected boolean onRawResponseInternal(int requestCode, HttpRawResponse rawResp) {
                parseResponse(requestCode, rawResp);
                return true;
            }
        };
        // Called directly from this run(), not handed to an executor here.
        _getRawResponse.run();
    }

    @Override
    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {
        /*ignore*/
    }

    @Override
    public void onError(int requestCode, Exception e) {
        // Reached from GetRawResponse errors and from a null document; it only reports failure and
        // leaves the stored profile list untouched.
        notifyFetched(false);
    }

    private void parseResponse(int requestCode, HttpRawResponse httpRawResponse) {
        Document document = httpRawResponse.getAsDocumentForUTF8();
        if (document == null) {
            onError(requestCode, new ResponseException("document null"));
        } else {
            boolean parsed = false;
            try {
                String tableName = getTableByTypeName(_listTypeName);
                // If the table is missing, neither branch runs and parsed stays false, so the
                // finally block reports failure without storing anything.
                Elements friendsTableElements = document.select(tableName);
                // When the table is absent, no branch below runs and the finally block reports
                // a failed fetch without storing anything.
                if (!friendsTableElements.isEmpty()) {
                    //znaleziono tabele
                    Elements paginations = friendsTableElements.prev().select(DatezoneIHtmlParts.NAV_UL_CLASS_PAGINATION);
                    // The pagination bar is looked for in the table's preceding siblings first,
                    // and in the following siblings only when none is found there.
                    if (paginations != null && paginations.isEmpty())
                        paginations = friendsTableElements.next().select(DatezoneIHtmlParts.NAV_UL_CLASS_PAGINATION);
                    Element first = null;
                    if (!paginations.isEmpty())
                        first = paginations.first();
                    // first stays null when no bar exists and is passed as is to
                    // getNavUrlFromElement.
                    _allNexPages = DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA.getNavUrlFromElement(first, DatezoneIOnEnsureUrl.get());
                    // A missing navigation or a single page is signalled with
                    // NoSuchElementException, whose catch below parses only the response already
                    // in hand.
                    if (_allNexPages == null || _allNexPages.getPagesOnNavigationUrl() == 1) {
                        throw new NoSuchElementException("No next pages found on: " + IHtmlParts.NAV_UL_CLASS_PAGINATION + " in: " + getClass().getSimpleName());
                    } else {
                        // Refetches every page, the first included, for up to _maxTry attempts; an
                        // exception that survives the retries lands in the generic catch with
                        // parsed still false.
                        Retrier.doWithRetry(_maxTry, downloadFriends);
                        parsed = true;
                    }
                }
            } catch (NoSuchElementException nse) {
                try {
                    // The single response is wrapped in a list so the same getList used for
                    // multi-page results can parse it.
                    _rawResponses = new ArrayList<>(Collections.singleton(httpRawResponse));
                    _list = getList(_rawResponses, _listTypeName);
                    parsed = true;
                    getLogger().warn(nse.getMessage());
                } catch (InstantiationException ie) {
                    getLogger().error(ie.getMessage());
                    MessageManager.system.addNewById(7, -1, "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
                }
            } catch (Exception e) {
                getLogger().error(e.getMessage());
                MessageManager.system.addNewById(7, -1, "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
            } finally {
                /*usunięcie duplikatów*/
                List<F> list = null;
                if (_list != null) {
                    list = clearListFromDuplicateFirstName(_list);
                }
                if (parsed)
                    getUser().getProfile().setList(_listTypeName, list);
                notifyFetched(parsed);
            }
        }
    }

    private RetriableOperation downloadFriends = new RetriableOperation() {
        @Override
        public void doOperation() throws Exception {
            // Clearing and resetting at the start of each attempt keeps a failed attempt's partial
            // rows or page position from leaking into the next one.
            _list.clear();
            _allNexPages.reset();
            Parser<HttpRawResponse> parser = Parser.get();
            _rawResponses = parser.fetchAllPagesAsRawResponsesDefRetry(_allNexPages, _getRawResponse.getHttpClient(getSettings()));
            // All six known names take the same path; any other name adds nothing and ends the
            // attempt with an empty list and no error.
            if (_rawResponses != null) switch (_listTypeName) {
                case ListTypeNames.INVITATION_LIST:
                case ListTypeNames.INVITATION_SENT:
                case ListTypeNames.ONLINE_LIST:
                case ListTypeNames.FOLLOWERS_LIST:
                case ListTypeNames.FOLLOWING_LIST:
                case ListTypeNames.FRIENDS_LIST:
                    List<F> friendElementList = getList(_rawResponses, _listTypeName);
                    _list.addAll(friendElementList);
                    break;
            } else {
                // A null page list throws, so Retrier makes another attempt until _maxTry runs
                // out.
                throw new InstantiationException("Cant get list downloaded document list empty!");
            }
        }
    };

    private void notifyFetched(boolean hasList) {
        getLogger().trace("Notifying list {} fetched: {}",_listTypeName, hasList);
        // The request id combines the fixed value 4 with the list id, so an unknown list name
        // sends NO_ENTRY_ID as its part.
        getUser().getCallBus().available(hasList, Request.generateId(4, getIdByTypeName(_listTypeName)));
    }

    /**
     * Funkcja metoda zwraca liste przyjaciol z pobranych stron
     * @param httpRawResponses
     * @param listTypeName
     * @return Lista przyjaciół ze wszystkich stron
     * @throws InstantiationException
     * @see IFriendElement
     * @see TypedFriendElement
     */

    @NonNull
    private List<F> getList(List<HttpRawResponse> httpRawResponses, String listTypeName) throws InstantiationException {
        String tableName;
        Elements table_user_panel_net;
        List<F> list = new ArrayList<>();
        try {
            // Each page is parsed inside its own try, so a page that fails is logged and skipped,
            // and the result may hold rows from only some pages.
            for (HttpRawResponse rawResponse : httpRawResponses) {
                Document d = rawResponse.getAsDocumentForUTF8();
                try {
                    tableName = getTableByTypeName(listTypeName);
                    // Selects the table's direct tbody; first() returns null when the table is
                    // absent on that page, and the resulting exception is caught for that page
                    // only.
                    table_user_panel_net = d.select(tableName + ">tbody");
                    // Every case calls parseTable in the same way except ONLINE_LIST, which passes
                    // true so that only rows flagged online are kept.
                    switch (listTypeName) {
                        case GenerateList.ListTypeNames.FRIENDS_LIST: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, false);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                        case GenerateList.ListTypeNames.ONLINE_LIST: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, true);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                        case GenerateList.ListTypeNames.FOLLOWING_LIST: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, false);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                        case GenerateList.ListTypeNames.FOLLOWERS_LIST: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, false);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                        case GenerateList.ListTypeNames.INVITATION_LIST: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, false);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                        case GenerateList.ListTypeNames.INVITATION_SENT:
                        default: {
                            List<F> lista = parseTable(table_user_panel_net.first(), listTypeName, false);
                            if (list != null)
                                list.addAll(lista);
                        }
                        break;
                    }
                } catch (Exception e) {
                    getLogger().error(e.getMessage());
                }
            }
        } catch (Exception e) {
            getLogger().error(e.getMessage());
            // Failures outside the per-page try, such as a null response list, are rethrown as
            // InstantiationException with the cause message appended.
            throw new InstantiationException("Cant get list" + e.getMessage());
        }
        return list;
    }

    /**
     * Funkcja metoda zwraca listę osób z zaproszeniami
     * @param invitations_div
     * @return Listę roześci wszytkich przyjaciół z nowymi zaproszeniami
     * @see IFriendElement
     */

    private List<F> parseInvitations(List<Element> invitations_div) {
        List<F> inviList = new ArrayList<>();
        // Each invitation div holds at least three links: the first gives the name and avatar, the
        // second the accept href and the third the reject href.
        for (Element div : invitations_div) {
            Elements a = div.select("a");
            String friendName = a.get(0).text();
            String surface = a.get(0).select("img").attr("src");
            Elements spans = div.select("span." + AppSettings.getInstance(getContext()).getListTags().onlineClass);
            // Online state: -1 without an online span, 0 when the span has the yellow-circle
            // class, 1 otherwise.
            int isOnline = -1;
            if (spans != null && spans.size() > 0) {
                if (spans.first().hasClass("yellow-circle"))
                    isOnline = 0;
                else isOnline = 1;
            }
            // Takes the div's first text node, keeps the part before the first '|', then strips a
            // leading newline or whitespace and trailing whitespace.
            String time = div.textNodes().get(0).text().split("\\|")[0].replaceAll("^\\n|^\\s+|\\s+$", "");
            String acceptLink = a.get(1).attr("href");
            String rejectLink = a.get(2).attr("href");
            F ie = (F) new TypedFriendElement(GenerateList.ListTypeNames.INVITATION_LIST, surface, friendName, isOnline, time, acceptLink, rejectLink);
            inviList.add(ie);
        }
        return inviList;
    }

    /**
     * Funkcja przenosi przyjaciół online z listy źródłowej do docelowej, przerywając na pierwszym przyjacielu nie online
     * @param destinationFriendElementList lista pusta
     * @param sourceFriendElementList      lista do warunkowego przeniesienia do destinationFriendElementList
     * @return true jeżeli lista źródłowa nie jest pusta i wszyscy przyjaciele są online
     * @see IFriendElement
     */
    private boolean getOnlyOnline(@NonNull List<FriendElement> destinationFriendElementList, @NonNull List<FriendElement> sourceFriendElementList) {
        // Copies elements until the first one that is not ONLINE, then returns false with the
        // earlier ones already copied. An empty source also returns false.
        boolean allOnline = false;
        if (!sourceFriendElementList.isEmpty()) {
            for (FriendElement fr : sourceFriendElementList) {
                if (fr.getOnlineFlag() == ProfileData.OnlineState.ONLINE) {
                    destinationFriendElementList.add(fr);
                } else {
                    return allOnline;
                }
            }
            allOnline = true;
        }
        return allOnline;
    }

    /**
     * Funkcja zwraca liste bez duplikatow w imionach
     * @return listę bez duplikatów w imieniu przyjaciela
     */
    private ArrayList<F> clearListFromDuplicateFirstName(List<F> sourceList) {
        // LinkedHashMap keyed by friend name: a later duplicate replaces the stored element but
        // keeps the first one's position. For example, [anna#1, bob, anna#2] becomes [anna#2,
        // bob].
        Map<String, F> map = new LinkedHashMap<>();
        for (int i = 0; i < sourceList.size(); i++) {
            map.put(sourceList.get(i).getFriendName(), sourceList.get(i));
        }
        ArrayList<F> arrayList = new ArrayList<>(map.values());
        return arrayList;
    }

    /**
     * Funkcja parsująca tabelę HTML do listy przyjaciół
     * @param tbody_profile_table
     * @return Listę przyjaciół lub null gdy tabela nie ma wierszy
     * @see IFriendElement
     */
    private List<F> parseTable(Element tbody_profile_table, String listTypeName, boolean onlineList) {
        // Returns null instead of an empty list when the body has no rows, so callers get null for
        // an empty table.
        Elements content = tbody_profile_table.select("tbody>tr");
        List<F> friendsList = null;
        if (content != null && !content.isEmpty()) {
            //usunięcie wierszy nawigacji stron
            friendsList = new ArrayList<>();
            Elements navigation_table = content.select(IHtmlParts.TD_CLASS_TD_PAGINATION);
            for (Element nav_table : navigation_table) {
                // parents().get(0) is the pagination cell's immediate parent, its row, so whole
                // navigation rows are removed before friend rows are read.
                content.remove(nav_table.parents().get(0));
            }
            for (Element elem_element : content) {
                Elements node = elem_element.select("td");
                // Rows without td cells, for example header-only rows, are skipped.
                if (node != null && !node.isEmpty()) {
                    F friend = getFriend(node, listTypeName);
                    if (onlineList) {
                        if (friend.getOnlineFlag() == ProfileData.OnlineState.ONLINE) {
                            friendsList.add(friend);
                        }
                    } else {
                        friendsList.add(friend);
                    }
                }
            }
        }
        return friendsList;
    }

    /**
     * Gromadzi dane przyjaciela.
     * Jest wywoływana tylko przez parseTable.
     * @param elem zawiera kolumny wiersza tabeli jednego znajomego
     * @return Element z danymi przyjaciela.
     * @see TypedFriendElement
     */
    private F getFriend(Elements elem, String listTypeName) {
        String surface, friendName, place = null, time = null, addtime = null;
        int isOnline;
        String mes_name = null;
        // Column 1 holds the online circle and the login link. A yellow circle gives 0, any other
        // circle gives 1, and no circle gives -1.
        Element ion = elem.get(1);
        Elements spans = ion.select("span.online-circle");
        if (spans != null && spans.size() > 0) {
            if (spans.first().hasClass("yellow-circle"))
                isOnline = 0;
            else isOnline = 1;
        } else isOnline = -1;
        surface = elem.get(0).select("img").attr("src");

        // The friend name is the last path segment of the profile link's href, split on the first
        // character of PATH_DELIMITER.
        friendName = UtilsManipulation.getLastPathNonDelimiter(ion.select("p>span.login>a").attr("href"), CommonValues.PATH_DELIMITER.charAt(0));
        String friend_age = null;
        Element args_friend = null;
        // Column layout depends on the list. Friends and online lists read place, time, age and
        // added time from columns 2 to 5, with actions in column 6. Followers, following and
        // invitations read age, place and added time from columns 2 to 4, with actions in column
        // 5. Sent invitations have only an added time and actions, so age and place are empty
        // strings.
        switch (listTypeName) {
            case ListTypeNames.ONLINE_LIST:
            case ListTypeNames.FRIENDS_LIST: {
                place = elem.get(2).text();
                time = elem.get(3).text();
                friend_age = elem.get(4).text();
                addtime = elem.get(5).text();
                args_friend = elem.get(6);
            }
            break;
            case ListTypeNames.FOLLOWERS_LIST:
            case ListTypeNames.FOLLOWING_LIST:
            case ListTypeNames.INVITATION_LIST: {
                friend_age = elem.get(2).text();
                place = elem.get(3).text();
                addtime = elem.get(4).text();
                args_friend = elem.get(5);

            }
            break;
            case ListTypeNames.INVITATION_SENT: {
                // For sent invitations, the name is read again from the login link found anywhere
                // in column 1 rather than under a p element.
                friendName = UtilsManipulation.getLastPathNonDelimiter(elem.get(1).select("span.login>a").first().attr("href"), CommonValues.PATH_DELIMITER.charAt(0));
                addtime = elem.get(2).text();
                args_friend = elem.get(3);
                friend_age = "";
                place = "";

            }
            break;
            default: {
                // Reached for list names outside the six known ones; inside getList this is caught
                // per page, and that page is skipped.
                throw new NoSuchElementException("Cant build friend element - wrong/unknown list type");
            }
        }
        if (args_friend != null)
            mes_name = args_friend.select("input").attr("name");
        TypedFriendElement ie = new TypedFriendElement(listTypeName, surface, friendName, isOnline, friend_age, place, time, addtime, mes_name);
        return (F) ie;
    }
}
