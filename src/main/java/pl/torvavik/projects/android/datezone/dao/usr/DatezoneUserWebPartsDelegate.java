/*
 * Builds the login, password-reminder and language-change request bodies, the page URLs, and the
 * injected JavaScript used for one site's login page. It keeps two sets of login field names. One
 * set is scraped from the page's first form by trySetLoginField, and the other is pushed in by
 * setLoginField. getLoginNotEncodedString uses the scraped pair once both scraped names are set
 * and falls back to the pushed pair otherwise, so one of the two setters must run before a mode 1
 * query is built. getUrlForMode and getQueryForMode share the same integer modes. Page checks use
 * jsoup on the first form of a parsed Document. The script builders return "javascript:" URLs that
 * wrap an immediately invoked function for a page to run.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.projects.android.common.dao.user.WebPartsDelegate;
import pl.torvavik.projects.android.datezone.network.URLS;

public class DatezoneUserWebPartsDelegate implements WebPartsDelegate {

    /**
     * Returns the logger held by RootLogger.get(); it is static, so subclasses can call it without
     * an instance.
     */
    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public static final String LOGIN_PRE_WEB = "";
    /**
     * These suffixes are appended unchanged after LOGIN_PAGE_FULL by getUrlForMode, LOGIN_WEB for
     * mode 1 and LOGIN_REMIND_PASSWORD for mode 3; no separator is added between the URL and the
     * suffix.
     */
    public static final String LOGIN_WEB = "&mode=zaloguj";
    public static final String LOGIN_REMIND_PASSWORD = "&mode=przypomnij_haslo";
    /**
     * Query body for modes 8 and 9. The user's language code is concatenated straight onto the
     * end, so a language of "en" gives a body ending in "&lang=en". It is never encoded, even when
     * encodeWhole is true.
     */
    public static final String CHANGE_LANG_MODE = "action=datezone_ajax&mode=change_language&lang=";
    /**
     * Appended to LOGIN_PAGE_FULL for mode 4. Unlike the other suffixes it has no leading &, so it
     * joins the URL text directly.
     */
    public static final String LOGIN_DB = "db";

    /**
     * DOM id that the script from getLoginFormSubmitScript looks up and submits.
     */
    private static final String FORM_ID_LOGIN = "formularz-logowania";
    /**
     * Fixed field names posted by getRemindPasswordNonEncodedString. The reminder flag is always
     * sent with the value "on".
     */
    private static final String FORM_NAME_LOGIN_OR_EMAIL = "login_or_email";
    private static final String FORM_NAME_REMIND_PASSWORD = "remind_password";

    /**
     * Scraped names. trySetLoginField sets them only together, when both a text and a password
     * input were found, so either both are null or both are set.
     */
    private String _loginFieldName;
    private String _passwordFieldName;
    /**
     * Names pushed by setLoginField. They are used only when the scraped pair is not set.
     */
    private String _downloadedLoginField;
    private String _downloadedPasswordField;
    /**
     * Hidden-input pairs from the page with the first ampersand removed. addToAdditionalFields can
     * grow it later. It is only used with the scraped names.
     */
    private String _additionalFields ;
    private String _downloadedAdditionalFields;

    /**
     * Because the scraped names are assigned together, this and hasPasswordFieldSet always return
     * the same value.
     */
    public boolean hasLoginFieldSet() {
        return _loginFieldName!=null;
    }
    public boolean hasPasswordFieldSet() {
        return _passwordFieldName != null;
    }

    /**
     * Returns extra fields, login pair and password pair joined by UtilsHttp.joinPairs, with
     * nothing encoded. A null login or password throws UnsupportedOperationException. For example,
     * with scraped names user and pass, the result is _additionalFields, then pair(user, login),
     * then pair(pass, password). If _additionalFields is still null, ByteSymbols.EMPTY is used
     * instead.
     */
    @Override
    public String getLoginNotEncodedString(String webLogin, String password) throws UnsupportedOperationException {
        if(password==null || webLogin==null) {
            throw new UnsupportedOperationException("Cant get query without null password or login ");
        } else {

            // The scraped set wins only when both scraped names are set; otherwise the pushed set
            // is used whether or not it was ever set.
            if(hasLoginFieldSet() && hasPasswordFieldSet()) {
                return UtilsHttp.joinPairs(
                        _additionalFields != null ? _additionalFields : ByteSymbols.EMPTY,
                        UtilsHttp.getPairUnEncoded(_loginFieldName,webLogin),
                        UtilsHttp.getPairUnEncoded(_passwordFieldName,password));
            } else {
                // If setLoginField was never called, the pairs here are built from null field
                // names.
                return UtilsHttp.joinPairs(
                        _downloadedAdditionalFields != null ? _downloadedAdditionalFields : ByteSymbols.EMPTY,
                        UtilsHttp.getPairUnEncoded(_downloadedLoginField,webLogin),
                        UtilsHttp.getPairUnEncoded(_downloadedPasswordField,password));
            }
        }
    }

    /**
     * Unlike the login body, the email is not null-checked here; it goes straight into the
     * login_or_email pair.
     */
    @Override
    public String getRemindPasswordNonEncodedString(String email) throws UnsupportedOperationException {
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded(FORM_NAME_LOGIN_OR_EMAIL,email),
                UtilsHttp.getPairUnEncoded(FORM_NAME_REMIND_PASSWORD,"on"));
    }

    /**
     * Maps mode to URL: 1 login, 2 pre-login prefix plus page, 3 password reminder, 4 db login, 5
     * bare login page, 6 logout, 7 user panel, 8 and 9 index. Any other value throws
     * UnsupportedOperationException. For example, mode 4 gives LOGIN_PAGE_FULL followed directly
     * by LOGIN_DB.
     */
    @Override
    public String getUrlForMode(int mode) throws UnsupportedOperationException {
        String r = null;
        switch (mode) {
            case 1: {
                r = URLS.DatezoneUrls.LOGIN_PAGE_FULL + getWebLoginMode();
            } break;
            case 2: {
                // Mode 2 is the only one that puts its part before the page URL instead of after
                // it.
                r = getPreLoginMode() + URLS.DatezoneUrls.LOGIN_PAGE_FULL;
                } break;
            case 3: {
                r = URLS.DatezoneUrls.LOGIN_PAGE_FULL + getRemindPasswordMode();
            } break;
            case 4: {
                r = URLS.DatezoneUrls.LOGIN_PAGE_FULL + getDbLoginMode();
            } break;

            case 5: {
                r = URLS.DatezoneUrls.LOGIN_PAGE_FULL;
            } break;
            case 6: {
                r = URLS.DatezoneUrls.LOGOUT_PAGE;
            } break;
            case 7: {
                r = URLS.DatezoneUrls.USER_PANEL_PAGE;
            } break;
            case 8:
            case 9: {
                r = URLS.DatezoneUrls.INDEX;
            } break;
            default: {
                throw new UnsupportedOperationException("Wrong mode for url");
            }
        }
        return r;
    }

    @Override
    public String getPreLoginMode() {
        return LOGIN_PRE_WEB;
    }

    @Override
    public String getWebLoginMode() {
        return LOGIN_WEB;
    }

    @Override
    public String getRemindPasswordMode() {
        return LOGIN_REMIND_PASSWORD;
    }

    @Override
    public String getDbLoginMode() {
        return LOGIN_DB;
    }

    /**
     * Returns true only when the first form's action contains "/index.php?action=logowanie". With
     * no form, a stays null and the result is false. jsoup's attr returns an empty string for a
     * missing attribute, which also gives false.
     */
    @Override
    public boolean checkHasLoginForm(Document page) {
        FormElement form = getForm(page);
        String a = null;
        if(form!=null) {
            a = form.attr("action");
        }
        return a!=null && a.contains("/index.php?action=logowanie");
    }

    /**
     * Returns jsoup's name/value pairs for the first form's controls, or null when the page has no
     * form.
     */
    private List<Connection.KeyVal> getFormData(Document page) {
        FormElement form = getForm(page);
        return
                (form!=null) ? form.formData() : null;
    }

    /**
     * Matches keys without regard to case against both the scraped and the pushed password name.
     * equalsIgnoreCase(null) returns false, so a name that was never set matches nothing.
     */
    private  boolean hasPasswordField(List<Connection.KeyVal> data) {
        boolean r = false;
        for (Connection.KeyVal kv : data) {
            String k = kv.key();
            if(k!=null&& (k.equalsIgnoreCase(_passwordFieldName) || k.equalsIgnoreCase(_downloadedPasswordField))) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Same search as hasPasswordField, but for the scraped or pushed login name.
     */
    private  boolean hasLoginField(List<Connection.KeyVal> data) {
        boolean r = false;
        for (Connection.KeyVal kv : data) {
            String k = kv.key();
            if(k!=null&&(k.equalsIgnoreCase(_loginFieldName) || k.equalsIgnoreCase(_downloadedLoginField))) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * get login form (the first form of the page)
     */
    private FormElement getForm(Document page) {
        Elements els = page.select("form");
        if(els!=null && els.size() >0) {
            // jsoup's HTML parser creates a FormElement for each form tag, which lets this cast
            // hold for the first match.
            return (FormElement) els.first();

        } else {
            return null;
        }

    }

    /**
     * Needs a key for a known login name and a key for a known password name in the first form. If
     * neither setter has run, no key can match and the result is false.
     */
    @Override
    public boolean checkLoginFormPresents(Document page) {
        List<Connection.KeyVal> formData = getFormData(page);
        if(formData==null) {
            return false;
        }
        boolean hasLogin = hasLoginField(formData);
        boolean hasPassword = hasPasswordField(formData);
        return hasLogin && hasPassword;
    }

    /**
     * Returns the name of the first input with type="text" in the first form, or null. An input
     * with no type attribute does not match this selector.
     */
    @Override
    public String tryGetLoginFieldName(Document page) {
        FormElement form = getForm(page);
        String loginField = getField(form,"input[type=text]");
        return loginField;
    }

    /**
     * Same as tryGetLoginFieldName, but uses the first input with type="password".
     */
    @Override
    public String tryGetPasswordFieldName(Document page) {
        FormElement form = getForm(page);
        String passwordField = getField(form,"input[type=password]");
        return passwordField;
    }

    /**
     * Returns every hidden input of the first form as joined pairs. With no form or no hidden
     * input, the result is ByteSymbols.EMPTY.
     */
    @Override
    public String tryGetRestFieldString(Document page) {
        FormElement form = getForm(page);
        String restString = getFields(form,"input[type=hidden]");
        return restString;
    }

    /**
     * Stores the pushed names and extra fields without checking them, and always returns true. It
     * does not touch _additionalFields, so addToAdditionalFields and hasInAdditionalFields do not
     * see addString.
     */
    @Override
    public boolean setLoginField(String loginFieldName,String passwordFieldName,String addString) {
        _downloadedLoginField = loginFieldName;
        _downloadedPasswordField = passwordFieldName;
        _downloadedAdditionalFields = addString;
        return true;
    }

    /**
     * If only one of the two inputs is found, earlier scraped names are kept. _additionalFields is
     * replaced whenever the hidden-field scan returns non-null, even when no names were found. The
     * method returns true only when both names were found on this page.
     */
    @Override
    public boolean trySetLoginField(Document page) {
        String loginFieldName = tryGetLoginFieldName(page);
        String passwordFieldName = tryGetPasswordFieldName(page);
        String tryGetOtherFieldNames = tryGetRestFieldString(page);
        //set field name if both found
        if(passwordFieldName!=null && loginFieldName!=null) {
            _loginFieldName = loginFieldName;
            _passwordFieldName = passwordFieldName;
        }
        //get other fields and remove the first & sign
        if(tryGetOtherFieldNames!=null) {
            // replaceFirst reads its first argument as a regular expression and removes only the
            // first match.
            _additionalFields = tryGetOtherFieldNames.replaceFirst(ByteSymbols.AMPERSAND_STRING, ByteSymbols.EMPTY);
        }
        doFinalAdjust(page);
        return passwordFieldName != null && loginFieldName != null;
    }

    /**
     * Scans each script element's content for a blur_data(" call. It cuts the text from that
     * marker up to the next "); and splits it at each `, "`. For example, `blur_data("a", "b");`
     * is cut to `blur_data("a", "b` and split into `blur_data("a"` and `b`.
     */
    private void doFinalAdjust(Document doc) {
        Elements scripts = doc.getElementsByTag("script");
        for (Element script:scripts) {
            String html =  script.data();
            //html element with script
            if( html.contains("blur_data" ) ) {
                final String start = "blur_data(\"";
                final String stop = "\");";
                int ix = html.indexOf(start);
                // The end marker is searched from the start marker onward, so a "); earlier in the
                // script is not taken as the end.
                int is = html.indexOf(stop,ix);
                // A script that names blur_data without both markers has no call to cut.
                if (ix < 0 || is < 0) {
                    continue;
                }
                String blurCall = html.substring(ix,is);
                String[] toks = blurCall.split(", \"");
                //tokens are not used
            }
        }
    }

    /**
     * Searches form.elements(), the controls jsoup linked to the form while parsing, not every
     * descendant of the form tag.
     */
    private String getField(FormElement form,String selectStr) {
        // Only the first match counts. An input without a name attribute gives an empty string,
        // not null. A page without a form gives null.
        Elements elsPass = form != null ? form.elements().select(selectStr) : null;
        if(elsPass!=null && elsPass.size()>0) {
            String f = elsPass.get(0).attr("name");
            return f;
        } else {
            return null;
        }
    }

    /**
     * Folds each match into the result in document order: name and value become one pair appended
     * through joinPairs. A missing name or value attribute becomes an empty string. Two hidden
     * inputs a=1 and b=2 give joinPairs(joinPairs(EMPTY, pair(a,1)), pair(b,2)).
     */
    private String getFields(FormElement form,String selectStr) {
        Elements els= form != null ? form.elements().select(selectStr) : null;
        String r = ByteSymbols.EMPTY;
        if(els!=null) {
            for (Element field:els) {
                String name = field.attr("name");
                String value = field.attr("value");

                r = UtilsHttp.joinPairs(r,UtilsHttp.getPairUnEncoded(name,value));
            }
        }
        return r;
    }

    /**
     * Appends one unencoded pair to the scraped extra fields and always returns true. If called
     * before trySetLoginField, joinPairs receives null as its first part.
     */
    @Override
    public boolean addToAdditionalFields(String k,String v) {
        _additionalFields = UtilsHttp.joinPairs(_additionalFields,UtilsHttp.getPairUnEncoded(k,v));
        return true;
    }

    /**
     * Does a plain substring test over the whole string, so a key also matches inside another key
     * or inside a value. For example, "id" matches "uid=5".
     */
    @Override
    public boolean hasInAdditionalFields(String k) {
        return _additionalFields!=null && _additionalFields.contains(k);
    }

    /**
     * The script looks up the id, and only if the element exists calls its submit() with console
     * timing around it. The id is placed between single quotes without escaping, so it must not
     * contain a quote.
     */
    private String submitById(String id) {
        return "javascript:( " +
                "        function() { " +
                "            console.trace(); " +
                "            console.debug('selecting element by id: " + id + "'); " +
                "            var element = document.getElementById('"+id+"'); " +
                "              if(element!=null) { " +
                "                   console.info('submitting element name: %s with id: %s','" + id + "',element.tagName); " +
                "                  console.time('submit test time'); " +
                "                  element.submit(); " +
                "                  console.timeEnd('submit test time'); " +
                "              } " +
                "        } " +
                "    )()";
    }

    /**
     * When hide is true, the found element's display is set to block; otherwise the element is
     * only logged.
     */
    private String getElementById(String id,boolean hide) {
        return
        "javascript:( " +
                "            function() { " +
                "                 console.debug('selecting element by id: "+ id + "'); "+
                "                var element = document.getElementById('" + id + "'); " +
                "                     if(element!=null) { " +
                            ( hide ? "              element.style.display='block';" : "") +
                "                             console.info('element selected with id: " + id + " tag name: '+element.tagName); " +
                "                        } " +
                "            })()";
    }

    /**
     * Picks the tag's element at index ix directly. When hide is true its display is set to none;
     * otherwise the expression is only evaluated.
     */
    private String getElementsByTagName(String tag,int ix,boolean hide) {
        return

        "javascript:( " +
                "  function() { " +
                "         console.debug('selecting element by tag: " + tag +" at index: "+ix+"'); " +
                "        document.getElementsByTagName('" + tag + "')["+ix+"]" + ( hide ? ".style.display='none'; " : ";") +
                "    })()";
    }

    /**
     * Takes the ix-th match of querySelectorAll. When hide is true it sets display to block;
     * otherwise it only logs the tag name.
     */
    private String getElementBySelector(String selector,int ix,boolean hide) {
        return
                "javascript:( " +
                        "  function() { " +
                        "        console.debug('selecting using selector: " + selector +" at index: "+ ix+"'); " +
                        "       var element = document.querySelectorAll('" + selector + "')["+ix+"]; " +
                        "                     if(element!=null) { " +
                        ( hide ? "              element.style.display='block';" : "") +
                        "                             console.info('element selected with: " + selector + " has tag name: '+element.tagName); " +
                        "                        } " +
                "            })()";
    }

    /**
     * Public form that never changes style; it only logs the selected element.
     */
    @Override
    public String getElementBySelector(String selector,int ix) {
        return getElementBySelector(selector,ix,false);
    }


    /**
     * Builds a script that removes the child nodes of the element with id foo one by one until it
     * has none left.
     */
    private String remove() {
        return   "javascript:( " +
                "  function() { " +
                "        var myNode = document.getElementById('foo'); " +
                "        var fc = myNode.firstChild; " +
                "        while( fc ) {\t" +
                "            myNode.removeChild( fc ); " +
                "            fc = myNode.firstChild; " +
                "        }                             " +
                "})()";
    }

    /**
     * The script defines findClass and findTag, then runs primaryFunction. primaryFunction hides
     * the first header and footer. In the second form on the page it hides direct-child divs of
     * class row and the first row-class node that findClass returns. It hides and removes the
     * parent of the first A that findTag finds. It also hides the parent of the element with id
     * after-registration.
     */
    @Override
    public String removeHV() {
        return
            "javascript:(function(){                                                                                                                                    " +
        findClassFunc() +
                findTagFunc()+
        "                                                                               function primaryFunction() {                                                     console.debug('selecting element by tag: header');        var header = document.getElementsByTagName('header');         if(header!=null) {              console.debug('removing element by tag: header');             header[0].style.display='none';         } else {              console.error('element not found by tag: header');         }        console.debug('selecting element by tag: footer');                          var footer = document.getElementsByTagName('footer');         if(footer!=null) {              console.debug('removing element by tag: footer');             footer[0].style.display='none';         } else {              console.error('element not found by tag: footer');         }        console.debug('selecting element with form tag');        var form = document.getElementsByTagName('form');         if(form!=null) {                  var doc = form[1].getElementsByTagName('div');                         for (var i = 0; i < doc.length; i++) {                      var node = doc[i];       \t            if (node.className == 'row') {                                   console.debug('found child element with class: ['+node.className+']');                  \t\tnode.style.display = 'none';                                       node.style.visibility = 'hidden';      \t                                                                               \t}                                                                   }             console.debug('looking child element with class: row for form 1');             var row = findClass(form[1],'row');                  if(row!=null) {                          console.debug('found child element with class: row for form 1');                         row.style.display='none';                  } else {                         console.error('child element with class: row for form not found');                                           }              var has = true;                                                                        console.debug('looking child element with tag: a for form 1');                 var tag = findTag(form[1],'A');                      if(tag!=null) {                              console.debug('found child element with tag: a for form 1');                             var parent = tag.parentElement;                             console.debug('parent element node: ['+parent.nodeName+']');                             parent.style.visibility = 'hidden';                             parent.style.display = 'none';                             parent.remove();                     } else {                          has = false;                          console.error('child element with tag: a for form not found');                                                   }          } else {              console.error('element not found by id: formularz-logowania');         }        console.debug('selecting element parent by id: after-registration');        var afterReg = document.getElementById('after-registration');         if(afterReg!=null) {              console.debug('removing parent element of id: after-registration');             afterReg.parentNode.style.display='none';         } else {              console.error('element not found by id: after-registration');         }     }                                                                                                                                                         primaryFunction();                                                                            })()";
    }




    /**
     * JavaScript source for findClass(element, className). It splits each node's class attribute
     * on spaces and walks childNodes depth-first until it finds an exact class match. removeHV
     * embeds it.
     */
    protected String findClassFunc() {
        return
        "                                                                                       function findClass(element, className) {                                                                                                                                   \t\tvar foundElement = null, found;                                                                                                                                        \t\tfunction recurse(element, className, found) {                                             var classes = element.className != undefined ? element.className.split(' ') : [];      \t\t\t\tfor (var j = 0, jl = classes.length; j < jl; j++) {                                       var clazz = classes[j];                                                               console.debug('matching on class: ['+clazz+']');                     \t\t\t\t\tif (clazz == className) {                                            \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\t}                                                                        \t\t   if (!found)                                                              \t\t\tfor (var i = 0; i < element.childNodes.length && !found; i++) {              \t\t\t\tvar el = element.childNodes[i];                                                       console.debug('matching on tag: ['+el.tagName+']');                      \t\t\t\tvar classes = el.className != undefined ? el.className.split(' ') : [];  \t\t\t\tfor (var j = 0, jl = classes.length; j < jl; j++) {                                       var clazz = classes[j];                                                               console.debug('matching on class: ['+clazz+']');                     \t\t\t\t\tif ( clazz == className) {                                           \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\t}                                                                        \t\t\t\tif (found)                                                               \t\t\t\t\tbreak;                                                               \t\t\t\trecurse(element.childNodes[i], className, found);                        \t\t\t}                                                                            \t\t}                                                                                                                                                                      \t\trecurse(element, className, false);                                              \t\treturn foundElement;                                                             \t}                                                                                                                                                                          ";
    }

    /**
     * JavaScript source for findTag. It compares tagName exactly and with case, which is why
     * removeHV passes 'A': the DOM reports HTML tag names in upper case.
     */
    protected String findTagFunc() {
        return
        "                                                                                       function findTag(element, className) {                                                                                                                                     \t\tvar foundElement = null, found;                                                                                                                                        \t\tfunction recurseTag(element, className, found) {                                                                                                                             var tagN = element.tagName;                                                               if (tagN == className) {                                                    \t\t\t\t\tfound = true;                                                        \t\t\t\t\tfoundElement =  element;                                                       }                                                                           \t\t if (!found)                                                                     \t\t\tfor (var i = 0; i < element.childNodes.length && !found; i++) {              \t\t\t\tvar el = element.childNodes[i];                                                           var clazz = el.tagName;                                                               console.debug('matching on tag: ['+clazz+']');                       \t\t\t\t\tif (clazz == className) {                                            \t\t\t\t\t\tfound = true;                                                    \t\t\t\t\t\tfoundElement = element.childNodes[i];                            \t\t\t\t\t\tbreak;                                                           \t\t\t\t\t}                                                                    \t\t\t\tif (found)                                                               \t\t\t\t\tbreak;                                                               \t\t\t\trecurseTag(element.childNodes[i], className, found);                     \t\t\t}                                                                            \t\t}                                                                                                                                                                      \t\trecurseTag(element, className, false);                                           \t\treturn foundElement;                                                             \t}                                                                                                                                                                          ";

    }

    /**
     * JavaScript source for getDescendantWithClass. At each level it first checks the direct
     * children's class lists, then recurses into each child in order, returning the first match or
     * null.
     */
    protected String findClassFuncRec() {
        return "                                                                                                          function getDescendantWithClass(element, clName){                                                         var processTagName = element.tagName;                                                                 console.debug('will try to get ['+processTagName+'] child element with class ['+clName+']');     \t\tvar children = element.childNodes;                                                               \t\tfor (var i = 0; i < children.length; i++) {                                                               var className = children[i].className;                                                                var tagName = children[i].tagName;                                                                    console.debug('checking tag ['+tagName+'] with class ['+className+']');                      \t\t\tif (className &&                                                                             \t\t\t\t\tclassName.split(' ').indexOf(clName) >= 0) {                                         \t\t\t\treturn children[i];                                                                      \t\t\t}                                                                                            \t\t}                                                                                                \t\tfor (var i = 0; i < children.length; i++) {                                                               console.debug('matching recursively '+i+' child element for tag ['+processTagName+']');      \t\t\tvar match = getDescendantWithClass(children[i], clName);                                     \t\t\tif (match !== null) {                                                                                     console.info('found class ['+clName+'] on child element with tag ['+processTagName+']');\t\t\t\treturn match;                                                                            \t\t\t}                                                                                            \t\t}                                                                                                \t\treturn null;                                                                                     \t}                                                                                                                                                                                                          ";
    }

    /**
     * Builds the submit script for the element whose id is FORM_ID_LOGIN.
     */
    @Override
    public String getLoginFormSubmitScript() {
        return submitById(FORM_ID_LOGIN);
    }

    /**
     * The login page script is the header, footer and row hiding script from removeHV.
     */
    @Override
    public String getLoginFormScript() {
        return removeHV();
    }

    /**
     * Gives the login body for mode 1, the reminder body for mode 3, and the language body for
     * modes 8 and 9. Modes 2, 4, 5 and 6 return null, meaning no body. Mode 7 has a URL in
     * getUrlForMode but throws here, as does any unknown mode. baseData is dereferenced only for
     * modes 1, 3, 8 and 9.
     */
    @Override
    public String getQueryForMode(int mode,IBaseData baseData,boolean encodeWhole) {
            String query = null;
            switch (mode) {
                case 1: {
                    query = getLoginString(baseData.getLogin(),baseData.getPassword(),encodeWhole);
                } break;
                case 2:
                case 4:
                case 5:
                case 6: {
                } break;
                case 3: {
                    query = getRemindPasswordString(baseData.getEmail(),encodeWhole);
                } break;
                case 8:
                case 9: {
                    query = CHANGE_LANG_MODE + baseData.getUserLang();
                } break;
                default:{
                    throw new UnsupportedOperationException("Cant get query for given mode type:" + mode);
                }
            }
            return query;

    }

    /**
     * Passes on the null check from getLoginNotEncodedString. When encodeWhole is true, the whole
     * body, separators included, goes through UtilsHttp.encodeWhole.
     */
    public String getLoginString(String login,String password,boolean encodeWhole) throws UnsupportedOperationException {
        String value = getLoginNotEncodedString(login,password);
        if(encodeWhole) value = getEncodeString(value);
        return value;
    }

    /**
     * get remind password string
     */
    public String getRemindPasswordString(String email,boolean encodeWhole) {
        // Uses the same optional whole-body encoding as getLoginString, applied to the reminder
        // body.
        String value = getRemindPasswordNonEncodedString(email);
        if(encodeWhole) value = getEncodeString(value);
        return value;
    }

    /**
     * Annotated as nullable, so a call with encodeWhole true may return null from getLoginString,
     * getRemindPasswordString and getQueryForMode.
     */
    @Nullable
    private String getEncodeString(String nEncodedString) {
        return UtilsHttp.encodeWhole(nEncodedString,"UTF-8");
    }

}
