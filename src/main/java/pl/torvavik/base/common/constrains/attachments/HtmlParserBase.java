/*
 * Base for parsers of jsoup-parsed HTML pages. It holds CSS selector fragments and static helpers
 * that pick the match at a given index below a parent element. It also holds a process-wide emoji
 * table, built once on first use and keyed by integer. From that table it derives a list of
 * allowed emoji, a regex for emoji outside that list, and a way to turn image selector text back
 * into ASCII. Instances only carry a string and a number from the constructor. Subclasses supply
 * the navigation lookups.
 */
package pl.torvavik.base.common.constrains.attachments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonConstants;
import pl.torvavik.base.common.constrains.constants.ContentParts;
import pl.torvavik.base.common.constrains.constants.SelectorSymbols;
import pl.torvavik.base.common.collections2.EmojiInfo;
import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.common.parsers.NavigationUrl;

/**
 * Implements three constant interfaces so their constants can be used here and in subclasses
 * without qualification; the navigation hooks at the end are left for subclasses.
 */
public abstract class HtmlParserBase implements CommonConstants, ContentParts, ByteSymbols 
{	
	public static final String CLASS_ACCOUNT_MAIL = "account-mail";
	/**
	 * The dot inside the value joins two class names, so as a CSS selector fragment it matches
	 * elements that carry both nawigacja and navigation_bottom. CLASS_FRIENDS_NAVIGATION holds the
	 * same text, and CLASS_TOP_NAVIGATION and CLASS_FRIENDS_INVITATIONS_NAVIGATION share the
	 * navigation_top form.
	 */
	public static final String CLASS_BOTTOM_NAVIGATION = "nawigacja.navigation_bottom";
	public static final String CLASS_BOTTOM_NAWIGACJA = "nawigacja.nawigacja_bottom";
	public static final String CLASS_FRIENDS_INVITATIONS_NAVIGATION = "nawigacja.navigation_top";
	public static final String CLASS_FRIENDS_NAVIGATION = "nawigacja.navigation_bottom";
	public static final String CLASS_LOGIN = "login";
	public static final String CLASS_MESSAGE_TABLE_ROW = "message.row";
	public static final String CLASS_NAVIGATION = "nawigacja";
	public static final String CLASS_NEW_MESSAGE = "new_message";
	public static final String CLASS_PAGINATION = "pagination";
	protected static final String CLASS_REFFERENCE_OFF = "refferenceOff";
	public static final String CLASS_TD_PAGINATION = "td-pagination";
	public static final String CLASS_TOP_NAVIGATION = "nawigacja.navigation_top";
	public static final String DIV_FRIENDS_ID = "div#friends";
	public static final String DIV_P = "div>p";
	public static final String DIV_PHOTO_CONTAINER = "div#photo-container";
	public static final String DIV_PHOTO_LAYER = "div#photo-top-layer";

	/**
	 * character ranges of emoji
	 */
	private static final String EMOJI_RANGE_REGEX = "[\uD83C\uDF00-\uD83D\uDDFF\uD83D\uDE00-\uD83D\uDE4F\uD83D\uDE80-\uD83D\uDEFF\u2600-\u26FF\u2700-\u27BF]";

	public static final String FRIENDS = "friends";
	public static final String GO_TO_LAST_PAGE_ELEMENT_TEXT = "\u00bb";
	public static final String GO_TO_NEXT_PAGE_ELEMENT_TEXT = "\u203a";
	public static final String ID_MESSAGE_TABLE = "tabela_wiadomosci";
	public static final String ID_PHOTO_BTM_LAYER = "photo-bottom-layer";
	public static final String ID_PHOTO_CONTAINER = "photo-container";
	public static final String ID_PHOTO_TOP_LAYER = "photo-top-layer";
	public static final String ID_TABLE_USER_PANEL_NET = "user_panel_net";
	public static final String IMG_PHOTO_BTM_LAYER = "img#photo-bottom-layer";
	/**
	 * Same value as POSITION_LAST, so passing either to getElement selects the final match.
	 */
	public static final int LAST_ITEM = -1;
	public static final String MESSAGE_TABLE = "table#tabela_wiadomosci";
	public static final String NAV = "nav";
	public static final String NONE = "";

	/**
	 * Index used by getFirstElement for the first match.
	 */
	private static final int POSITION_FIRST = 0;
	
	/**
	 * position for last item for method 
	 */
	public static final int POSITION_LAST = -1;

	public static final String TABLE_TBODY = "table>tbody";
	public static final String TABLE_TBODY_TR = "table>tbody>tr";
	public static final String TABLE_TD = "table>td";
	public static final String TABLE_TR = "table>tr";
	public static final String TBODY_TR = "tbody>tr";
	public static final String VAL_ONLINE_CIRCLE = "online-circle";

	/**
	 * array of allowed emoji
	 */
	@Nullable
	private static String[] _allowedEmoji = null;
	

	/**
	 * allowed emoji string
	 */
	private static String _allowedEmojiAsString = null;
	
	
	/**
	 * map of replece for emoij
	 */
	@Nullable
	private static Map<Integer, EmojiInfo> _emoticonReplaceMap = null;

	public static final String NEW_LINE = ByteSymbols.NEW_LINE_SYMBOL;
	public static final String LINE_FEED = ByteSymbols.LINE_FEED_SYMBOL;
	public static final Character ONLINE_DOT = '\u25cf';
	public static final String ONLINE_DOT_STRING = ONLINE_DOT + ByteSymbols.EMPTY_SYMBOL;
	public static final String PAGE_DELIMITER = "page" + ByteSymbols.EMPTY_SYMBOL;
	public static final String LAST_DELIMITER = ByteSymbols.LAST_DELIMITER_SYMBOL;
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on these shared constants throws
	 * UnsupportedOperationException; the second list holds "a" and an empty string.
	 */
	public static final List<String> ARRAY_A_SPAN = Arrays.asList(new String[]{"a", "span"});
	public static final List<String> ARRAY_A_OWN = Arrays.asList(new String[]{"a", ""});
	public static final String DIV_SEP = "div" + SelectorSymbols.CLASS_SELECTOR;
	public static final String IMG_CLASS_PHOTO_TOP_LAYER = "img" + SelectorSymbols.CLASS_SELECTOR + "photo-bottom-layer";
	public static final String TD_CLASS_TD_PAGINATION = "td" + SelectorSymbols.CLASS_SELECTOR + "td-pagination";
	public static final String DIV_CLASS_TOP_NAVIGATION = "div" + SelectorSymbols.CLASS_SELECTOR + "nawigacja.navigation_top";
	public static final String DIV_CLASS_BOTTOM_NAVIGATION = "div" + SelectorSymbols.CLASS_SELECTOR + "nawigacja.navigation_bottom";
	public static final String DIV_CLASS_BOTTOM_NAWIGACJA = "div" + SelectorSymbols.CLASS_SELECTOR + "nawigacja.nawigacja_bottom";
	public static final String DIV_CLASS_ACCOUNT_MAIL = "div" + SelectorSymbols.CLASS_SELECTOR + "account-mail";
	public static final String MESSAGE_TABLE_TBODY_TR = "table>tbody>tr" + SelectorSymbols.CLASS_SELECTOR + "message.row";
	public static final String DIV_LOGIN = "div" + SelectorSymbols.CLASS_SELECTOR + "login";
	public static final String DIV_NOTIFICATION_NAVIGATION = "div" + SelectorSymbols.CLASS_SELECTOR + "nawigacja";
	public static final String DIV_CLASS_NEW_MESSAGE = "div" + SelectorSymbols.CLASS_SELECTOR + "new_message";
	public static final String NAV_UL_CLASS_PAGINATION = "nav>ul" + SelectorSymbols.CLASS_SELECTOR + "pagination";
	public static final String SPAN_ONLINE_CIRCLE = "span" + SelectorSymbols.CLASS_SELECTOR + "online-circle";

	/**
	 * Unlike the constants around it, this is public, static and not final, so any code can
	 * reassign it for every user of the class.
	 */
	@NonNull
	public static String P_EMPTY = ByteSymbols.EMPTY_SYMBOL;

	/**
	 * pattern to detect emoji
	 */
	@NonNull
	private static final Pattern EMOJI_PATTERN= Pattern.compile(EMOJI_RANGE_REGEX);	

	/**
	 * @uml.property  name="_IHtmlBasePartsString"
	 */
	@NonNull
	private String _IHtmlBasePartsString;
	/**
	 * @uml.property  name="_navigationItemNumber"
	 */
	@NonNull
	private int _navigationItemNumber;

	@NonNull
	public String getIHtmlBasePartsString()
	{
		return this._IHtmlBasePartsString;
	}
	@NonNull
	public int getNavigationElementNumber()
	{
		return this._navigationItemNumber;
	}

	/**
	 * Stores both arguments as given, without checks.
	 */
	public HtmlParserBase(@NonNull String ihtmlBaseParts,int navigationElemntNumber) 
	{

		this._IHtmlBasePartsString = ihtmlBaseParts;
		this._navigationItemNumber = navigationElemntNumber;
	}

	/**
	 * pattern matching emoji that are not in allowed emoji
	 */
	@NonNull
	public static Pattern getEMOJI_PATTERN()
	{
		// Compiles a new Pattern on every call. The allowed emoji are placed raw inside a bracket
		// class in the lookahead, so a character in the emoji ranges matches only when the
		// lookahead does not find it in that class.
		return Pattern.compile("(?!["+getEmojiString()+"])"+EMOJI_RANGE_REGEX);
	}

	private static String getEmojiString()
	{
		// Called only for its side effect. Without it, the string field would still be null on
		// first use and the pattern text would read "[null]".
		getAllowedEmoji();
		return _allowedEmojiAsString;
	}

	/**
	 * Synchronized on the class, so the first-call build runs once even with concurrent callers.
	 * The array length equals the table size and its order follows HashMap iteration, not key
	 * order. The same array is returned each time, so writing into it changes shared state.
	 */
	@NonNull
	public static synchronized String[] getAllowedEmoji() {
		if(_allowedEmoji == null) {
			Map<Integer, EmojiInfo> map = getEmoticonReplaceMap();
			Set<Map.Entry<Integer, EmojiInfo>> set = map.entrySet();
			Iterator<Map.Entry<Integer, EmojiInfo>> iterator = set.iterator();
			_allowedEmoji = new String[set.size()];
			int i = 0;
			StringBuilder stringBuilder = new StringBuilder();
			// Each table value adds its unicode string to the matching array slot and to the
			// builder, so the array and the string stay in step.
			while(iterator.hasNext()){
				Map.Entry<Integer, EmojiInfo> _entry = iterator.next();
				String emoji = _entry.getValue().getUnicode();
				_allowedEmoji[i] = emoji;
				stringBuilder.append(emoji);
				i++;
			}
			_allowedEmojiAsString = stringBuilder.toString();
		}
		return _allowedEmoji;
	}

	/**
	 * Passes the same URL to every EmojiInfo in the table, building the table first if needed. It
	 * locks the map object, the same lock the builder takes while filling, not the class lock.
	 */
	public static void setEmojiReplaceScrUrl(final String scrUrl)
	{
		Map<Integer, EmojiInfo> map = getEmoticonReplaceMap();
		if(map!=null){
			synchronized (map) {
				Iterator<Map.Entry<Integer, EmojiInfo>> iterator = map.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<Integer,EmojiInfo> entry = iterator.next();
					EmojiInfo mapInfo = entry.getValue();
					mapInfo.setEmojiReplaceScrUrl(scrUrl);
				}
			}
		}
	}

	/**
	 * The class-level lock from synchronized covers both the null check and the fill, so only one
	 * thread builds the table. Each entry holds a unicode string, a jsoup selector for an img
	 * whose src ends in a given gif name, an ASCII form and a drawable id. Keys are not contiguous
	 * and are not put in key order.
	 */
	@NonNull
	public static synchronized Map<Integer, EmojiInfo> getEmoticonReplaceMap(){
		if(_emoticonReplaceMap == null){
			 _emoticonReplaceMap = new HashMap<Integer, EmojiInfo>();
			synchronized (_emoticonReplaceMap) {
				Map<Integer, EmojiInfo> map = _emoticonReplaceMap;
				map.put(0,new EmojiInfo("\uD83D\uDE00","img[src$=smile.gif]",":)", R.drawable.e1f600));
				map.put(1,new EmojiInfo("\uD83D\uDE0A","img[src$=happy.gif]",":))",R.drawable.e1f60a));
				map.put(2,new EmojiInfo("\uD83D\uDE05","img[src$=wink.gif]",";-)",R.drawable.e1f605));
				map.put(3,new EmojiInfo("\uD83D\uDE1B","img[src$=tongue.gif]",":P",R.drawable.e1f61b));
				map.put(4,new EmojiInfo("\uD83D\uDE31","img[src$=w00t.gif]","(*•*)",R.drawable.e1f631));
				map.put(5,new EmojiInfo("\uD83D\uDE0D","img[src$=wub.gif]","(V)(;,,;)(V)",R.drawable.e1f60d));
				map.put(6,new EmojiInfo("\uD83D\uDE0E","img[src$=cool.gif]","8-)",R.drawable.e1f60e));
				map.put(7,new EmojiInfo("\uD83D\uDE29","img[src$=sad.gif]",":(",R.drawable.e1f625));
				map.put(8,new EmojiInfo("\uD83D\uDE0C","img[src$=rolleyes.gif]",">.> <.<",R.drawable.e1f60c));
				map.put(11,new EmojiInfo("\uD83D\uDE02","img[src$=laugh.gif]",":-D",R.drawable.e1f602));
				map.put(12,new EmojiInfo("\uD83D\uDE20","img[src$=mad.gif]",":-L",R.drawable.e1f620));
				map.put(13,new EmojiInfo("\uD83D\uDE15","img[src$=unsure.gif]",":-/",R.drawable.e1f615));
				map.put(14,new EmojiInfo("\uD83D\uDE35","img[src$=wacko.gif]",":wacko:",R.drawable.e1f635));
				map.put(15,new EmojiInfo("\uD83D\uDE09","img[src$=blink.gif]",";;)",R.drawable.e1f609));
				map.put(16,new EmojiInfo("\uD83D\uDE37","img[src$=ph34r.gif]","X",R.drawable.e1f637));
				map.put(18,new EmojiInfo("\uD83D\uDE01","img[src$=biggrin.gif]","xD",R.drawable.e1f601));
				map.put(19,new EmojiInfo("\uD83D\uDE06","img[src$=blush.gif]",":$",R.drawable.e1f604));
				// This has its own unicode string, matching its drawable.
				map.put(21,new EmojiInfo("\uD83D\uDE2D","img[src$=crying.gif]",":`(",R.drawable.e1f62d));
				map.put(22,new EmojiInfo("\uD83D\uDE32","img[src$=ohmy.gif]",":O",R.drawable.e1f632));
				map.put(24,new EmojiInfo("\uD83D\uDE46","img[src$=yes.gif]","ƪ(\u02c6▽\u02c6)ʃ",R.drawable.e1f646));
				map.put(25,new EmojiInfo("\uD83D\uDE45","img[src$=no.gif]","(*￣m￣)",R.drawable.e1f645));
				// Insertion order does not follow keys: this entry sits after keys 24 and 25 but
				// uses key 20.
				map.put(20,new EmojiInfo("\uD83E\uDD17","img[src$=huh.gif]", ">:D<",R.drawable.e1f917));
				map.put(28,new EmojiInfo("\uD83D\uDE18","img[src$=kisshug2.gif]","=*",R.drawable.e1f618));
				map.put(27,new EmojiInfo("\uD83C\uDF7B","img[src$=beer.gif]","Σ(ﾟДﾟ)",R.drawable.e1f37b));
				map.put(26,new EmojiInfo("\uD83D\uDE1A","img[src$=kiss.gif]","=*",R.drawable.e1f61a));
				map.put(29,new EmojiInfo("\uD83D\uDE19","img[src$=kisshug2.gif]","=*",R.drawable.e1f619));
				map.put(28,new EmojiInfo("\uD83D\uDD95","img[src$=fuckyou.gif]","P",R.drawable.e1f595));
				map.put(10,new EmojiInfo("\uD83D\uDE07","img[src$=saint.gif]","(W)",R.drawable.e1f607));
				map.put(23,new EmojiInfo("\uD83D\uDE48","img[src$=thumbup.gif]","|-)",R.drawable.e1f64b));
			}
		}
		return _emoticonReplaceMap;
	}
	
	/**
	 * For each table entry, searches the selector text itself, such as img[src$=smile.gif], as
	 * literal text and replaces it with the entry's ASCII form. The \Q...\E quoting keeps [, $ and
	 * = from acting as regex syntax, and quoteReplacement keeps a $ or \ in the ASCII form from
	 * being read as a group reference. For example, "hi img[src$=smile.gif]" becomes "hi :)". Null
	 * or empty input is returned unchanged; otherwise the result is a String.
	 */
	public static CharSequence replaceTagsWithASCII(CharSequence input)
	{
		if(input!=null && input.length() > 0) {
			Set<Map.Entry<Integer, EmojiInfo>> set = getEmoticonReplaceMap().entrySet(); //get same instace all the time
			for(Map.Entry<Integer, EmojiInfo> _entry:set){
				Pattern pattern = Pattern.compile("\\Q"+_entry.getValue().getJsoupTag()+"\\E");
				Matcher matcher = pattern.matcher(input);
				String replacment = _entry.getValue().getASCIIRepresentation();
				input = matcher.replaceAll(Matcher.quoteReplacement(replacment));
			}
		}
		return input;
	}


	/**
	 * returns element matching css selector on given position
	 * @param select css selector
	 * @param pos position
	 * @param parentElement
	 * @return
	 */
	public static Element getElement(@NonNull String select,int pos,@Nullable Element parentElement) throws NoSuchElementException{
		// A null parent gives null elements, which the overload turns into NoSuchElementException
		// instead of a NullPointerException. jsoup's select also counts the parent itself when it
		// matches.
		Elements el = (parentElement!=null) ? parentElement.select(select) : null;
		return getElement(select,pos,el);
	}

	/**
	 * return choosed position element
	 *
	 * @param selectFor		select for elements
	 * @param position		position
	 * @param elements		elements
	 * @return element
	 * @throws NoSuchElementException
	 */
	public static Element getElement(@NonNull String selectFor,int position, @Nullable Elements elements) throws NoSuchElementException{
		//
		Element element=null;
		// Null elements count as size 0, so every position then fails the range check below.
		int size = (elements!=null) ? elements.size() : 0;
		// Only exactly -1 is translated. With 3 matches it becomes index 2, the last one. With 0
		// matches it becomes -1 and fails. Other negatives such as -2 are not translated and
		// throw.
		if( position == POSITION_LAST) position = size + position; //count back from the end for last position
		//
		if(elements!=null && position >= 0 && size > position){
			element = elements.get(position);
		}else{
			// The message carries the translated position, so asking for the last of zero matches
			// reports position -1.
			throw new NoSuchElementException("No element: "+selectFor+" on position: "+position);
		}
		return element;
	}

	/**
	 * function returns first matching element
	 *
	 * @param selectFor
	 * @param element
	 * @return element
	 * 
	 * @throws NoSuchElementException
	 */
	public static Element getFirstElement(@NonNull String selectFor,@Nullable Element element)
			throws NoSuchElementException{
		// Uses index 0; throws when the parent is null or nothing matches.
		return getElement(selectFor,POSITION_FIRST,element);
	}

	/**
	 * function returns last matching element
	 * @param selectFor
	 * @param element
	 * @return element
	 * @throws NoSuchElementException
	 */
	public static Element getLastElement(@NonNull String selectFor,@Nullable Element element)
			throws NoSuchElementException{
		// With 4 matches, -1 resolves to index 3; with none, it throws.
		return getElement(selectFor,POSITION_LAST,element);
	}


	/**
	 * returns next element for navigation url
	 * @param parentElement
	 * @return
	 */
	public abstract Element getAllNextElementOnDocumentForNavigation(Document parentElement);

	/**
	 * returns NavigationUrl from element
	 * @param elementTag
	 * @return
	 * @throws NoSuchElementException
	 */
	public abstract NavigationUrl getNavUrlFromElement(Element elementTag) throws NoSuchElementException;

	/**
	 * returns NavigationUrl from element using given url corrector
	 * @param elementTag
	 * @param ensureUrl
	 * @return
	 * @throws NoSuchElementException 
	 */
	public abstract NavigationUrl getNavUrlFromElement(Element elementTag,IOnEnsureUrl ensureUrl) throws NoSuchElementException;

	/**
	 * 
	 * @param doc
	 * @return
	 */
	public abstract boolean hasNext(Document doc);

}
