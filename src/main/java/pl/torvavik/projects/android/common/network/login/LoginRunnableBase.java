/*
 * Performs a login for one user against the web service and reports the outcome to a login view
 * that is held only weakly. The constructor builds the HTTP client from the settings and turns
 * refused-connection and unknown-host failures into system messages. run() shows a splash screen
 * and takes the user's write lock. It then lets the subclass carry out the step in
 * tryLoginForMode, queues the resulting message and calls onLoggedIn on the UI thread. The
 * protected and public helpers share the user's WebSession: every request is built from its URL,
 * query and language cookie for a numeric mode, and cookies from the responses are merged back
 * into it.
 */
package pl.torvavik.projects.android.common.network.login;

import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.listeners.TimeoutLoggingDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.captcha.Captcha;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.os.messages.CaptchaInfo;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.user.LoginModes;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.gui.login.LoginView;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ActivityIdExtractor;

public abstract class LoginRunnableBase implements ILoginRunnable {
	private final User2 _userToAuthenticate;
	private final AppConfig _settings;
	/**
	 * Weak, so this runnable does not keep the view alive. Once the view is collected, the getter
	 * returns null and the splash and onLoggedIn steps are skipped. Passing null to the setter has
	 * the same effect.
	 */
	private WeakReference<LoginView<User2>> _postLoginCallbackRef;

	protected static Logger getLogger() {
		return RootLogger.get().getRootLogger();
	}

	@Override
	public AppConfig getSettings() {
		return _settings;
	}

	@Override
	public LoginView<User2> getPostLoginCallback() {
		return _postLoginCallbackRef != null
				? _postLoginCallbackRef.get() : null;
	}

	@Override
	public boolean hasPostLoginCallback() {
		return getPostLoginCallback() != null;
	}

	@Override
	public void setPostLoginCallback(LoginView<User2> callback) {
		_postLoginCallbackRef = new WeakReference<>(callback);
	}

	@Override
	public User2 getUserToAuth() {
		return _userToAuthenticate;
	}

	/**
	 * Built once in the constructor. run() sets its user agent, and the error dispatcher installed
	 * in the constructor stays on it for every later request.
	 */
	private HttpClient _httpClient;

	public HttpClient getReusedClient() {
		return _httpClient;
	}

	public LoginRunnableBase(
			LoginView<User2> loginView,User2 user,
			AppConfig settings) throws InstantiationException {
		_postLoginCallbackRef = new WeakReference<>(loginView);
		_userToAuthenticate = user;
		_settings = settings;
		_httpClient = HttpClient.getClient(settings);
		// Both callbacks create a negative message and add it to MessageManager.system. The login
		// flow itself carries on and handles its own exception.
		getReusedClient().setConnectionErrorDispatcher(new TimeoutLoggingDispatcher() {
			@Override
			public void onConnectionRefused(Socket socket, String remoteAdress) {
				MessageManager.DefaultMessage m = new MessageManager().createNewNegativeMessage("Problem z połączeniem  - serwer odmawia połączenia lub połączenie jest blokowane. Sprawdź ustawienia firewall!");
				MessageManager.system.addNew(1, m);
			}

			@Override
			public void onUnknownHostException(Socket socket, String reason) {
				MessageManager.DefaultMessage m = new MessageManager().createNewNegativeMessage("Wystąpił problem z translacją\u00a0nazwy serwera na adres ip. Sprawdź poprawność połączenia lub ustawienia serwerów DNS");
				MessageManager.system.addNew(1,m);
			}

		});
	}

	@Override
	public void run() {
		showLoginProgress();

		// A fixed desktop browser user-agent string is set before any request of this run is made.
		getReusedClient().setUserAgent(
						"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537." +
						"36 (KHTML, like Gecko) Chrome/60.0.3112.7" +
						"8 Safari/537.36");
		CaptchaInfo msg = null;
		final User2 user = getUserToAuth();
		//lock for write
		user.getLock().lockForWrite();
		try {
			initializeWebPartsDelegate(user, false);

			WebSession webPart = user.getUserWebPart();
			// A user with no web part yields -1, and the subclass decides what that mode means.
			int loginMode = webPart != null ? webPart.getLoginMode() : -1;
			try {
				msg = tryLoginForMode(loginMode);
			} catch (SocketTimeoutException e1) {
				final String m = e1.getMessage();
				msg = MessageManager.system.createNewNegativeMessage("Problem z połączeniem  - przekroczono czas połączenia - spróbuj ponownie / lub zwiększ TimeOut w opcjach / lub sprawdź połączenie.");
				getLogger().warn(m);
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException | UnsupportedOperationException ex) {
				getLogger().error(ex.getMessage());
				msg = MessageManager.system.createNewNegativeMessage(
						"Wystąpił nieoczekiwany błąd spróbuj ponownie " +
						"lub skontaktuj się z wydawcą aplikacji.");
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				getLogger().warn(ex.getMessage());
			}
		} finally {
			user.getLock().releaseWriteLock();
		}
		//make sure some message is set, to be loaded into the GUI
		if (msg != null) {
			getLogger().debug("Setting Web response message to {} ...", msg.getMessageText());
			MessageManager.system.addNew(1, msg);
		}
		//make sure there is postLoginCallback
		final LoginView<User2> postLoginCallback = getPostLoginCallback();
		// onLoggedIn is called whatever the outcome. Success or failure reaches the view only
		// through the message queued above and the state of the user's web part.
		if (postLoginCallback != null) {
			postLoginCallback.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					postLoginCallback.onLoggedIn(user, _settings);
				}
			});
		}
	}

	private void showLoginProgress() {
		//make sure there is postLoginCallback
		final LoginView<User2> postLoginCallback = getPostLoginCallback();
		if (postLoginCallback != null) {
			postLoginCallback.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					postLoginCallback.showSplashScreen();
				}
			});
		}
	}

	/**
	 * wylogowuje użytkownika
	 */
	protected IHttpRawResponse tryLogOut(
			HttpClient client, AppConfig settings, User2 user, int mode)
			throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
		// The mode's response is merged into the stored cookies only if it sets a cookie named
		// "data". Delete cookies in the resulting set are then removed.
		IHttpRawResponse httpRawResponse = getRequestForMode(client, settings, user, mode);
		IUserCookies cookiesObj = trySetNewCookies(
				httpRawResponse, user, "data");
		// A new user has no cookies and a logout answer may set none: nothing to delete then.
		List<HttpCookie> cookies = cookiesObj != null ? cookiesObj.asList() : null;
		if (cookies != null && UserCookies.hasDeleteCookie(cookies)) {
			List<HttpCookie> delCookie = UserCookies.getDeleteCookie(cookies);
			cookiesObj.delete(delCookie);
			if (httpRawResponse.hasHeaderLocation()) {

			}
		}
		WebSession webPart = user.getUserWebPart();
		// The web part's cookies are purged after every logout request, whether or not a delete
		// cookie was present.
		webPart.purgeCookies();
		return httpRawResponse;
	}

	/**
	 * Returns the session's cookie set after any merge, or null when the response is null or the
	 * user has no web part. With a null cookieName any Set-Cookie header counts; otherwise only
	 * the named cookie does.
	 */
	protected IUserCookies trySetNewCookies(
			IHttpRawResponse response, User2 user,
			String cookieName) {
		IUserCookies cookiesObj = null;
		if (response != null) {
			WebSession web = user.getUserWebPart();
			if (web != null) {
				cookiesObj = web.getUserCookies();
				if (cookieName == null ? response.hasSetCookie() :
						response.hasSetCookie(cookieName)) {
					List<HttpCookie> responseCookies = response.getCookies();
					// If nothing is stored yet, or the response carries a delete cookie, the
					// stored set is replaced by one built from the response alone instead of being
					// merged.
					if (cookiesObj != null && !UserCookies.hasDeleteCookie(responseCookies)) {
						cookiesObj.appendIfNotExist(responseCookies, true);
					} else {
						cookiesObj = new UserCookies(responseCookies);
					}
				}
				// The set is written back even when nothing changed, and this may store null if
				// the session had no cookies.
				web.setUserCookies(cookiesObj);
			}
		}
		return cookiesObj;
	}

	/**
	 * Marks the session unauthorized and creates the web login from the base data when it is
	 * empty. It then always issues the mode 5 GET, whatever mode is passed, and reads the login
	 * form fields from the page. Returns true only when a web part exists and its fields were set.
	 * The PHPSESSID cookie from that page is stored last.
	 */
	protected boolean onPreLogin(
			HttpClient client, User2 user, AppConfig settings, int mode)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
		boolean fieldsSet = false;
		WebSession webPart = user.getUserWebPart();
		if (webPart != null) {
			webPart.authorize(false);
			String webLogin = webPart.getWebLogin();
			if (webLogin == null || webLogin.isEmpty()) {
				user.getBaseData().handleCreate(webPart);
			}
		}
		IHttpRawResponse httpRawResponse = getRequestForMode(
				client, settings, user, 5);
		if (webPart != null) {
			//check if proper fields
			fieldsSet = webPart.trySetLoginFields(httpRawResponse.getAsDocumentForUTF8());
		}
		trySetNewCookies(httpRawResponse, user, "PHPSESSID");
		return fieldsSet;
	}

	public CaptchaInfo checkLogin(
			HttpClient client, AppConfig settings, User2 user, int mode)
			throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
		boolean matchedPreviousSession = false;
		getLogger().debug("... pre login ...");
		WebSession web = user.getUserWebPart();
		if (web != null) {
			// Authorization is cleared first, so every path that does not match the previous
			// session leaves the user unauthorized.
			web.authorize(false);
		}
		//validate if PHPSESSID present
		String PHPSESSID = web != null && web.isCookiesSet() ? web.getPHPSESSID() : null;
		getLogger().debug("... checking previous session exist...");
		CaptchaInfo msg;
		if (PHPSESSID!=null) {
			getLogger().debug("... firing matching session request... ");
			IHttpRawResponse httpRawResponse = getRequestForMode(client, settings, user, mode);
			getLogger().debug("... checking credentials on match session request... ");
			// The stored session is accepted only when the mode's response redirects to the
			// user-panel URL, compared on path and query without scheme and host. Any other answer
			// counts as rejected credentials.
			matchedPreviousSession =
					httpRawResponse.hasHeaderLocation() &&
					URLS.comparePathAndQueryExceptSchemeAndHost(
							httpRawResponse.getHeaderLocation(),
							web.getUrlForMode(LoginModes.LoginMode.USER_PANEL));
			if (matchedPreviousSession) {
				//ok credentials hold
				getLogger().debug("... credentials hold on match session request... ");
				web.authorize(true);
				msg =  MessageManager.system.loggedInMessage;
			} else {
				getLogger().debug("... credentials don't hold!!! on match session request... ");
				msg = MessageManager.system.createNewNegativeMessage("Podane dane uwierzytelniające zostały odrzucone.");
			}
		} else {

			msg = MessageManager.system.createNewNegativeMessage("Nie można zalogować, gdyż dane poprzedniej sesji na urządzeniu są niepoprawne i zostały odrzucone, sesja wygasła, lub zmieniono hasło w serwisie. Zaloguj się\u00a0za pomocą aktualnego hasła");
		}
		return msg;
	}

	public CaptchaInfo login(
			HttpClient client, AppConfig settings, User2 user,
			int mode)
			throws IOException, NoSuchAlgorithmException,
			InstantiationException, KeyManagementException {
		CaptchaInfo msg = null;
		IHttpRawResponse httpRawResponse = getRequestForMode(client, settings, user, mode);
		int code = httpRawResponse.getStatusCode();
		// The default branch covers every status other than 302, 503 and 521, including 200. A
		// page returned without a redirect is parsed for a server message, a maintenance notice or
		// a captcha.
		switch (code) {
			default:
				msg = getResponseMessage(client,httpRawResponse,user);
				break;
			case 302:
				//credentials match therefore session is now authenticated against datezone
				//therefore we firing request again, to get cookies and have user authenticated against
				String locDirr = httpRawResponse.getHeaderLocation();
				String userPanelPath = user.getUserWebPart().getUrlForMode(LoginModes.LoginMode.USER_PANEL);
				boolean proceed = user.getUserWebPart() != null &&
						URLS.comparePathAndQueryExceptSchemeAndHost(locDirr, userPanelPath);
				if (proceed) {
					getLogger().debug("Parsing cookies from header during login...");
					// A null name merges every cookie the redirect sets. The follow-up mode 9
					// request then runs with those cookies, and its response is discarded.
					trySetNewCookies(httpRawResponse, user, null);
					getRequestForMode(client, settings, user, 9);
					msg = MessageManager.system.loggedInMessage;
				} else {
					msg = MessageManager.system.createNewNegativeMessage("Wystąpił nieoczekiwany błąd! Przekierowanie po zalogowaniu nie prowadzi do strony użytkownika!");
				}
				break;
			case 503:
			// 503 and 521 both produce the same offline message.
			case 521: //cloudflare server offline
				msg = MessageManager.system.createNewNegativeMessage("Serwer DATEZONE OFFLINE - chwilowo niedostępny");
				break;
		}
		return msg;
	}

	/**
	 * Marks the session authorized and moves it to USER_PANEL mode. The base data receives the
	 * session's current cookies, so this should follow the cookie merge done in login.
	 */
	private void auth(User2 user, IHttpRawResponse response) {
		WebSession webPart = user.getUserWebPart();
		if (webPart != null) {
			webPart.authorize(true);
			webPart.setLoginMode(LoginModes.LoginMode.USER_PANEL);
			user.getBaseData().handlePostLoggedIn(webPart.getUserCookies());
		}
	}

	/**
	 * zwraca oczekiwaną odpowiedź na żądanie dla danego trybu
	 */
	private IHttpRawResponse getRequestForMode(
			HttpClient client, AppConfig settings, User2 user, int mode)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
		// The query is built from the user's base data, and the cookie string depends on both the
		// mode and the content language from the settings.
		IHttpRawResponse response = null;
		WebSession web = user.getUserWebPart();
		String url = web.getUrlForMode(mode);
		String query = web.getQueryForMode(mode, user.getBaseData(),true);
		String language = settings.getUserContentLangOrDefaultSupported();
		String cookieForInit = web.getCookieStringForLang(mode, language);
		response = getResponseForMode(client, mode, url, query, cookieForInit);
		return response;
	}

	/**
	 * gets a response for given login mode
	 */
	private IHttpRawResponse getResponseForMode(
			HttpClient client, int mode, String url, String query, String clinetCookie)
			throws IOException, NoSuchAlgorithmException, InstantiationException, KeyManagementException {
		IHttpRawResponse response;
		// Modes 1 and 3 POST the query as the body. Modes 2, 5 and 6 GET the URL and ignore the
		// query. Mode 9 puts the query on the URL after ByteSymbols.QUESTION_STRING and posts an
		// empty body. Any other mode throws IllegalStateException.
		switch (mode) {
			case 1:
			case 3:
				response = client.postWithCookies(url, query, clinetCookie);
				break;
			case 2:
			case 5:
				response = client.getWithCookies(url, clinetCookie);
				break;
			case 6:
				response = client.getWithCookies(url, clinetCookie);
				break;
			case 9:
				url = url + ByteSymbols.QUESTION_STRING + query;
				response = client.postWithCookies(url, "", clinetCookie);
				break;
			default:
				throw new IllegalStateException("Can't get response fo unsupported mode: " + mode);
		}
		return response;
	}

	private String getActivityIdFromSmallCoarsoUrl(HttpClient client, User2 user, AppConfig settings) {
		String activityIdParam = null;
		try {
			String language = settings.getUserContentLangOrDefaultSupported();
			String cookieForInit = user.getUserWebPart().getCookieStringForLang(language);
			// Cookies and the no-timeout setting are applied to the client passed in and stay on
			// it for later requests. Any exception is logged and swallowed, and null is returned
			// with a warning.
			client.setCookies(cookieForInit);
			client.setNoSocketCloseTimeOut();
			HttpRawResponse httpRawResponse = client.getGetAsHttpRaw(URLS.DatezoneUrls.DZ_COARSO_SMALL_PAGE);
			Document doc = httpRawResponse.getAsDocumentForUTF8();
			activityIdParam = ActivityIdExtractor.getCoarSoActivity(doc);
		} catch (Exception e) {
			getLogger().error("Can't get activityId from user panel: " + e.getMessage());
		}
		if (activityIdParam == null) {
			getLogger().warn("Parsing data in class: {} partial failed!. No 'activityID' on document script with listen function", this.getClass().getSimpleName());
		}
		return activityIdParam;
	}

	/**
	 * methoda wywoływana po zlogowaniu się i edytująca objekt juzera
	 */
	public CaptchaInfo onPostLogin(CaptchaInfo err, HttpClient client, User2 user, AppConfig settings) {
		// The session is authorized even when err is non-null. err is returned unchanged if
		// present, otherwise the logged-in message.
		auth(user, null);
		return err == null ? MessageManager.system.loggedInMessage : err;
	}

	@NonNull
	private CaptchaInfo getResponseMessage(HttpClient client, IHttpRawResponse response, User2 user) {
		CaptchaInfo msg;
		try {
			Document doc = response.getAsDocument("UTF-8");
			try {//check if web part - e.g. login fields - are proper to delegate
				boolean areFormFieldsProper =
						user.getUserWebPart().hasProperFormFields(doc);
				if (!areFormFieldsProper) {
					// -2 is passed as the error code together with the content language.
					return MessageManager.system.createFormFieldError(
								_settings.getContext(),
							-2,
							_settings.getUserContentLangOrDefaultSupported());
				}
				return
						MessageManager.system.tryGetMessageOrThrow(doc);
			} catch (NoSuchElementException ex) {
				//check if not in maintenance
				if (checkForLoaderId(doc)) {
					// Only the device language "pl" selects the Polish text; every other language
					// gets the English one.
					String defMsg =
							_settings
									.getDeviceSafe()
									.getDeviceLang().equals("pl")
							? "Trwa modernizacja serwisu datezone..."
							:"Datezone server is in maintenance mode...";
					msg = MessageManager.system.createNewNegativeMessage(defMsg);
				} else {
					try {
						msg = Captcha.detect(response);
					} catch (NoSuchElementException ex2) {
						throw new Exception("No cloud or loader detected: " + ex2);
					}
				}
			}
		} catch (Exception ex) {
			getLogger().error("Cant get Response from Login on STATUS OK : {}",ex.getMessage());
			msg = MessageManager.system.unexpectedErrorMessage;
		}
		return msg;
	}

	@NonNull
	private boolean checkForLoaderId(@NonNull Document doc) {
		boolean result;
		// Matches td elements anywhere inside a table. Only the first match's text is
		// compared, case-insensitively.
		Elements tableElem = doc.select("table td");
		if (tableElem != null && !tableElem.isEmpty()) {
			String tableElemText = tableElem.get(0).text();
			result = tableElemText != null &&
					tableElemText.toLowerCase().contains(
							"Trwa aktualizacja oprogramowania".toLowerCase());
		} else {
			// Images are checked only when the page has no table cells. Elements.attr returns the
			// src of the first matched image that has one, and only that value is tested.
			Elements imgElem = doc.select("img");
			if (imgElem != null && !imgElem.isEmpty()) {
				result = imgElem.attr("src").contains("img/icon/load.gif");
			} else {
				result = false;
			}
		}

		if (!result) {
			getLogger().error("No loader detected on given document");
		}
		return result;
	}


	/**
	 * Any failure becomes a negative message holding the exception's text, which can itself be
	 * null.
	 */
	public CaptchaInfo remindPassword(HttpClient client, AppConfig settings, User2 user, int mode) {
		CaptchaInfo msg;
		try {
				IHttpRawResponse httpRawResponse = getRequestForMode(client, settings, user, mode);
				Document doc = httpRawResponse.getAsDocumentForUTF8();
				msg = MessageManager.system.tryGetMessage(doc);
		}  catch (Exception ex) {
			ex.printStackTrace();
			msg = MessageManager.system.createNewNegativeMessage(ex.getMessage());
		}
		return msg;
	}

	public String getFieldNameFromSharedPref(AppConfig settings) {
		String name = settings.getAddLoginFieldName();
		return name;
	}

	public String getFieldValueFromSharedPref(User2 user, AppConfig settings) {
		String delim = settings.getAddLoginFieldValueDelim();
		// Stays empty, so the result is just the joined value. A null login or password appears as
		// the text "null", because it is joined by string concatenation.
		String val = "";
		String login = user.getUserWebPart().getWebLogin();
		String password = user.getBaseData().getPassword();
		// The login, the delimiter and the password are joined, e.g. login "ann", delim ":" and password
		// "x1" give "ann:x1".
		String newVal = login + delim + password;
		return val + newVal;
	}

	/**
	 * run() passes -1 when the user has no web part. The declared exceptions and
	 * UnsupportedOperationException are turned into messages by run().
	 */
	protected abstract CaptchaInfo tryLoginForMode(@LoginModes.LoginMode int mode)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException;

}
