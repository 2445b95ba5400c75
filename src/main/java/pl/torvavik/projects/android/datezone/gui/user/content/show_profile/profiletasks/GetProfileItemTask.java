/*
 * Loads and parses a full profile page. execute sends an AJAX request for the item's INFO url and
 * query through the listener's priority executor. The anonymous runnable handles the INFO code: a
 * 404 goes to onError, and any other status is parsed by parseProfile. parseProfile fills the
 * ProfileItem2 with the id, online state, last login, origin, avatar, info and looking lists and
 * description, then fetches the picture and film modules with separate POSTs on the same thread. A
 * successful parse marks the item ready and reports done. Most CSS selectors come from the profile
 * tags of AppSettings, looked up through the listener's context on each use.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import android.content.Context;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.HttpRequestRunnable;
import pl.torvavik.base.common.network.runnables.RawRunnable;
import pl.torvavik.base.common.parsers.html.visitors.NodeToText;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.ProfileElement;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.ProfileItem;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AppSettings;

import ch.qos.logback.classic.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetProfileItemTask extends RawItemTask<ProfileItem2> implements RawRunnable.Callback {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public GetProfileItemTask(final int profileTaskCode,
                              ProfileItem2 profile,
                              ExecutorTaskListener<ProfileItem2> iOnProfileTask,
                              @TaskPriority int priority) {
        super(profileTaskCode, profile, iOnProfileTask, priority);
    }

    @Override
    public void execute() {
        // The url and query are read from the item here, not from the inherited _taskQuery, so
        // rewriteTaskQuery has no effect on this task.
        RawRunnable runnable = new RawRunnable(this, getItem().getTaskUrl(getItemTaskCode()), getItem().getTaskQuery(getItemTaskCode()), getItemTaskCode()) {
            @Override
            protected boolean onRawResponseInternal(int code, HttpRawResponse rawResponse) {
                // Codes other than INFO fall through without any report, but the handler still
                // returns true.
                switch (code) {
                    case Profile.ProfileTasks.INFO:
                        boolean exist = GetProfileItemTask.this.exist(rawResponse);
                        if (exist) {
                            // When the left or right column is missing, parseProfile throws
                            // NoSuchElementException, which leaves this handler instead of
                            // reaching informTaskError.
                            final boolean parsed = GetProfileItemTask.this.parseProfile(rawResponse, GetProfileItemTask.this.getIOnItemTask().getSettings());
                            if (parsed) {
                                // The item is marked ready before listeners are told, so anything
                                // reacting to the done report sees a ready item.
                                GetProfileItemTask.this.getItem().setReady();
                                GetProfileItemTask.this.informTaskDone(Profile.ProfileTasks.INFO);
                            } else {
                                GetProfileItemTask.this.informTaskError(Profile.ProfileTasks.INFO, new ParseException("Profile could be parsed ???", 1));
                            }
                        } else {
                            GetProfileItemTask.this.onError(Profile.ProfileTasks.INFO, new NoSuchElementException("Podany profil nie istnieje lub został usunięty!"));
                        }
                        break;
                }
                return true;
            }
        }.setMethod(HttpRequestRunnable.RequestMethod.AJAX);
        getIOnItemTask().getExecutorProcessor().execute(runnable, getPriority());
    }

    private boolean exist(HttpRawResponse rawResponse) {
        // Only a 404 counts as a missing profile; any other status, including other errors, is
        // parsed as a page.
        return rawResponse.getStatusCode() != 404;
    }

    @Override
    public void onError(int code, Exception e) {
        // Every error is reported under task code 1, whatever code the runnable passed. The
        // profile is no longer being read: a later open reads it again.
        getItem().setInvalidate();
        informTaskError(Profile.ProfileTasks.INFO, e);
    }


    private String getUserAvatarImgSrc(Element leftDiv) {
        Elements galleryAvatarElement = leftDiv.select(AppSettings.
                getInstance(getRRContext()).getProfileTags().avatarGallerySelector);

        // This assumes the gallery selector and its first link both match. If either is empty,
        // first() yields null and the next select throws NullPointerException out of parseProfile.
        Elements a = galleryAvatarElement.first().select("a");
        String src = a.first().select("img").attr("src");
        return src;
    }

    private void parseProfileInfoFragmentData(Element rightDiv) throws IllegalArgumentException {
        Elements dls = rightDiv.select(AppSettings.
                getInstance(getRRContext()).getProfileTags().dataListSelector);
        // When no data lists match, nothing is stored and any earlier info stays on the item.
        if (dls.size() > 0) {
            getItem().setProfileInfo(dls);
        }
    }

    private void parseProfileDataFragmentData(final Element leftElement) throws IllegalArgumentException {
        Elements headers = leftElement != null ? leftElement.select(".user-panel-header") : null;
        // The description is taken from the second .user-panel-header (index 1). With fewer than
        // two headers, oDesc is null and the description is set to null, clearing it.
        Element oDesc = headers != null && headers.size() > 1 ? headers.get(1) : null;
        Elements siblings = oDesc != null && oDesc.siblingElements() != null ? oDesc.siblingElements().select("p") : null;
        getItem().setProfileDescription(siblings != null ? NodeToText.preserveBreaks(siblings).text() : null);
    }

    private void parseProfileLookingFragmentData(final Element leftDiv) throws IllegalArgumentException {
        Elements dls = null;
        Elements headers = leftDiv.select(".user-panel-header");
        // The looking section is the third header (index 2). With fewer than three headers nothing
        // is set, so unlike the description, an earlier value is kept.
        Element oNeeds = headers != null && headers.size() > 2 ? headers.get(2) : null;
        Elements siblings = oNeeds != null ? oNeeds.siblingElements() : null;
        if (siblings != null) {
            dls = siblings.select(AppSettings.
                    getInstance(getRRContext()).getProfileTags().dataListSelector);
        }
        if (dls != null && dls.size() > 0) {
            getItem().setProfileLooking(dls);
        }
    }

    private boolean parseProfile(HttpRawResponse httpRawResponse, AppConfig settings) throws NoSuchElementException {
        Document doc = httpRawResponse.getAsDocumentForUTF8();
        // getLeftDiv throws when the column is absent, ending the parse before anything is stored
        // on the item.
        Element leftDiv = getLeftDiv(doc);
        Elements navTabsdiv = leftDiv.select(AppSettings.
                getInstance(getRRContext()).getProfileTags().navTabsSelector);
        // The id is the value of the first input in the nav tabs that has one, or an empty string
        // if none does.
        String id = navTabsdiv.select("input").attr("value");
        getItem().setId(id);
        try {
            //logged in block
            Elements loginInfoBox = leftDiv.select("div.login").parents().first().select(">div");
            try {
                Element loginItem = loginInfoBox.get(2);
                Elements onlineBlock = loginItem.getAllElements();
                String classOnline = AppSettings.
                        getInstance(getRRContext()).getProfileTags().onlineClass;
                String classOffline = AppSettings.
                        getInstance(getRRContext()).getProfileTags().offlineClass;
                boolean isOnline = onlineBlock.hasClass(classOnline);
                boolean isOffline = onlineBlock.hasClass(classOffline);
                assert isOnline != isOffline;//xor
                getItem().setOnline(isOnline);
                String from;
                // In the offline layout, child 1 holds the last-login text and child 2 the origin.
                // In the online layout the origin is child 1 and no last login is set.
                if (isOffline) {
                    String lastLoginText = loginItem.child(1).text();
                    getItem().setLasLogin(lastLoginText);
                    from = loginItem.child(2).text();
                } else {
                    from = loginItem.child(1).text();
                }
                getItem().setAccountFrom(from);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            logParsingErrorElement(e, 10);
        }

        // This runs outside any try, so an avatar failure (see getUserAvatarImgSrc) aborts the
        // rest of the parse.
        getItem().setUserAvatarSrc(getUserAvatarImgSrc(leftDiv));
        Element rightDiv = getRightDiv(doc);
        // Unlike the description and looking parts, info parsing is not guarded, and getRightDiv
        // can throw here after the id, login data and avatar are already stored.
        parseProfileInfoFragmentData(rightDiv);
        try {
            parseProfileDataFragmentData(leftDiv);
        } catch (Exception e) {
            logParsingErrorElement(e, -2);
        }
        try {
            parseProfileLookingFragmentData(leftDiv);
        } catch (Exception e) {
            logParsingErrorElement(e, -3);
        }

        // Each module costs a network round trip on the current thread before done is reported.
        // Module failures are only logged, so the profile is still reported as parsed without that
        // module.
        parseModule(ProfileItem.ModuleIds.PICTURES, settings);
        parseModule(ProfileItem.ModuleIds.FILMS, settings);
        return true;
    }

    private void logParsingErrorElement(Exception e, int profileItemType) {
        // profileItemType is only a tag in the log: 10 marks the login block, -2 the description
        // and -3 the looking section.
        getLogger().error("Parsing profile element {} failed: {}", profileItemType, e.getMessage());
    }


    private String getLastLogin(Element ru) {
        Elements loginDiv = ru.select("span.offline");
        return null;
    }

    private Element getLeftDiv(Document doc) throws NoSuchElementException {
        Elements leftDivs = doc.select(AppSettings.
                getInstance(getRRContext()).getProfileTags().leftDivSelector);
        if (leftDivs.isEmpty()) {
            throw new NoSuchElementException("No left user div in parse profile");
        }
        return leftDivs.first();
    }

    private Element getRightDiv(Document doc) throws NoSuchElementException {
        Elements rightDivs = doc.select(AppSettings.
                getInstance(getRRContext()).getProfileTags().rightDivSelector);
        if (rightDivs.isEmpty()) {
            throw new NoSuchElementException("No right user div in parse profile");
        }
        return rightDivs.first();
    }

    private void parseModule(int moduleId, AppConfig settings) {
        try {
            List<ProfileElement> profileItems = parseLinkPage(moduleId, settings);
            if (profileItems != null) {
                getItem().addProfileElementList(moduleId, profileItems);
            }
        } catch (NoSuchElementException nse) {
            // A NoSuchElementException (no module nav element) is logged as a warning. Any other
            // failure, including a null document or a malformed link name, is printed, and that
            // module is skipped whole.
            getLogger().warn(nse.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ProfileElement> parseLinkPage(int moduleId, AppConfig settings) throws InstantiationException, NoSuchElementException, KeyManagementException, NoSuchAlgorithmException, IOException {
        HttpClient httpClient = getHttpClient(settings);
        httpClient.setNoSocketCloseTimeOut();
        String url = ProfileItem.getUrlFromItemId(moduleId);
        // Every module is posted with the MODULES task query; only the url, derived from moduleId,
        // tells pictures from films.
        HttpRawResponse post = httpClient.postGetAsHttpRaw(url, getItem().getTaskQuery(Profile.ProfileTasks.MODULES));
        Document doc = post.getAsDocumentForUTF8();
        if (doc != null) {
            String itemSelect = ProfileItem.getSelectDivFromItemId(getRRContext(), moduleId);
            Elements q1 = doc.select(itemSelect);
            if (q1.isEmpty()) {
                throw new NoSuchElementException("Can't find album nav item element!");
            }
            Elements navAlbumLinks = q1.select(AppSettings.
                    getInstance(getRRContext()).getProfileTags().navAlbumLinksSelector);
            List<ProfileElement> profileItemsList = new ArrayList<>();
            ProfileItem pi;
            for (Element aElement : navAlbumLinks) {
                // Links whose href is exactly "#" are skipped. Every other link becomes a
                // ProfileItem created from the parent item.
                if (!aElement.attr("href").equals("#")) {
                    pi = buildItem(new ProfileItem(getItem()), aElement);
                    profileItemsList.add(pi);
                }
            }
            return profileItemsList;
        } else {
            throw new ResponseException("Didn't Generator document for url: " + url);
        }
    }

    private ProfileItem buildItem(ProfileItem profileItem, Element aElement) {
        String fullName = aElement.text();
        // The size is the text between the last OPEN_BRACKET and the last CLOSE_BRACKET. A missing
        // open bracket makes the start 0; a missing close bracket gives an end of -1, and
        // substring throws, which drops the whole module.
        String size = fullName.substring(fullName.lastIndexOf(CommonValues.OPEN_BRACKET) + 1, fullName.lastIndexOf(CommonValues.CLOSE_BRACKET));
        String onClick = aElement.attr("href");
        Elements img = aElement.select("img");
        String s = null;
        if (img != null && !img.isEmpty()) {
            s = img.first().attr("src");
        }
        int indexOfQ = onClick.indexOf(ByteSymbols.APOSTROPHE_STRING);
        int nextIndexQ = onClick.indexOf(ByteSymbols.APOSTROPHE_STRING, indexOfQ + 1);
        // For javascript hrefs, only the text between the first two APOSTROPHE_STRING marks is
        // kept, e.g. javascript:show('a1') becomes a1. Other hrefs stay whole, and the indexes
        // computed above go unused.
        if (onClick.contains("javascript")) {
            onClick = onClick.substring(indexOfQ + 1, nextIndexQ);
        }
        profileItem.setHref(onClick);
        // The access level takes the href value, falling back to the image src only when the href
        // is empty.
        profileItem.setAccessLevel(onClick != null && !onClick.isEmpty() ? onClick : s);
        profileItem.setAlbumPartId(onClick, true);
        profileItem.setSize(size);
        profileItem.setName(fullName);
        return profileItem;
    }

    @Override
    public String getCookies() {
        return getIOnItemTask().getCookies();
    }

    @Override
    public Context getRRContext() {
        return getIOnItemTask().getContext();
    }

    public HttpClient getHttpClient(AppConfig settings) {
        // A new client is built on each call, carrying the listener's current cookies and the
        // given settings.
        return HttpClient.getDefaultRetryTimeoutClient(getCookies(), settings);
    }
}
