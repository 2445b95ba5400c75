/*
 * Turns a search results HTML page into ProfileData entries for the BaseSearchThread paging loop.
 * On the first page only, parseDocument reads the total count through getProfilesSearchResultCount
 * and records it with setResultCount. When that count is zero it returns a single marker entry
 * instead of parsing. Otherwise each item of the media list becomes one ProfileData, and hasNext
 * decides from the navigation block whether another page follows.
 */
package pl.torvavik.projects.android.datezone.threads;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.common.parsers.Parser;
import pl.torvavik.projects.android.datezone.parsers.DatezoneIHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

public class DatezoneSearchThread extends BaseSearchThread {
    /**
     * Any parser failure is logged and treated as the last page, so paging stops rather than the
     * thread failing.
     */
    @Override
    protected boolean hasNext(Document document) {
        boolean out;
        try {
            out = Parser.get().hasNext(document, DatezoneIHtmlParts.P_DEFAULT_NAWIGACJA);
        }
        catch (Exception e) {
            getLogger().error(e.getMessage());
            out = false;
        }
        return out;
    }
    /**
     * The count sits in the strong tag of the second dd element on the page. With fewer than two
     * dd elements, or text that is not an integer (an empty strong, for example), the result is 0.
     */
    @Override
    protected int getProfilesSearchResultCount(Document document) throws SearchTypeException {
        Elements elements = document.select("dd");
        if (elements.size() > 1) {
            Element result_count_element = elements.get(1);
            try {
                String count = result_count_element.select("strong").text(); // the <strong> child holds the count
                return Integer.parseInt(count);
            }
            catch (Exception m) {
                getLogger().warn(m.getMessage());
            }
        }
        return 0;
    }
    @Override
    protected ProfileData[] parseDocument(Document document) throws SearchTypeException {
        // The flag is cleared before counting, so the count and the zero check run once per
        // search, not once per page.
        if (isFirstSearch()) {
            setFirstSearch(false);
            int profiles_count = getProfilesSearchResultCount(document);
            setResultCount(profiles_count);
            if (profiles_count == 0) {
                // A zero count with a div.header present means the search ran and found nothing.
                // Without that header the page is not taken as a results page, and the caller gets
                // the error marker.
                Elements e = document.select("div.header");
                return !e.isEmpty() ?
                        new ProfileData[]{ ProfileData.NO_RESULTS } :
                        new ProfileData[]{ ProfileData.UNEXPECTED_ERROR };
            }
        }
        String description;
        Element element = null;
        ArrayList<ProfileData> searchProfiles = new ArrayList<ProfileData>();
        Elements listItems =  document.select("ul.media-list>li");
        if (!listItems.isEmpty()) {
            for (Element listItem : listItems) {
                description = ByteSymbols.EMPTY;
                // Items with no inner divs are skipped. The first div holds the profile link and
                // the online marker. The fourth div, when present, holds the description, which
                // otherwise stays empty.
                Elements elementsInside = listItem.select("div.media-body>div");
                if (!elementsInside.isEmpty()) {
                    if (elementsInside.size() > 3) {
                        description = elementsInside.get(3).text();
                    }
                    if (elementsInside.size() > 0) {
                        element = elementsInside.get(0);
                    }
                    String profileName = ByteSymbols.EMPTY;
                    if (element != null) {
                        // The name is the last path segment of the link, so an href of /users/abc
                        // gives abc.
                        profileName = UtilsManipulation.getLastSlashSegmentFromString(element.select("a").attr("href"));
                    }
                    Elements onlineCircles = null;
                    if (element != null) {
                        onlineCircles = element.select(IHtmlParts.SPAN_ONLINE_CIRCLE);
                    }
                    // Online flag: -1 when no circle is shown, 0 for a yellow circle, 1 for any
                    // other circle.
                    int online = -1;
                    if (onlineCircles != null && onlineCircles.size()>0) {
                        boolean isOffLine = onlineCircles.first().hasClass("yellow-circle");
                        online = isOffLine ? 0 : 1;
                    }
                    String avatarUrl = ByteSymbols.EMPTY;
                    Elements avatarLink = listItem.select("div.media-left>div>a>img");
                    if (avatarLink.size() > 0) {
                        avatarUrl = avatarLink.first().attr("src");
                    }
                    ProfileData sp = new ProfileData();
                    sp.setAvatarLink(avatarUrl);
                    sp.setProfileName(profileName);
                    sp.setDescription(description);
                    sp.setOnlineFlag(online);
                    searchProfiles.add(sp);
                }
            }
        }
        return searchProfiles.toArray(new ProfileData[searchProfiles.size()]);
    }

}
