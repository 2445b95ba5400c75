/*
 * Handles the raw HTTP response for a profile's friends or groups listing. The UTF-8 HTML is
 * parsed into ProfileData entries (title, avatar src, online state), which are stored on the item
 * under the listing type that matches the task code. A non-empty list is reported as done. A null
 * response, a non-200 status or an empty list is reported as a task error carrying a
 * NoSuchElementException, whose message comes from the page's card header when one exists.
 * Overriding onRawResponse replaces the base behaviour of forwarding the raw response to the
 * listener.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

public class GetFriendsOrGroupsItemTask extends RawItemTask<ProfileItem2> {


    public GetFriendsOrGroupsItemTask(final int profileTaskCode,
                                      ProfileItem2 profile,
                                      ExecutorTaskListener<ProfileItem2> iOnProfileTask,
                                      @TaskPriority int priority) {
        super(profileTaskCode, profile, iOnProfileTask, priority);
    }

    public GetFriendsOrGroupsItemTask(final int profileTaskCode,
                               Profile profile,
                               ExecutorTaskListener<ProfileItem2> iOnProfileTask) {
        super(profileTaskCode, profile, iOnProfileTask);
    }

    @Override
    public void onRawResponse(int code, HttpRawResponse httpRawResponse) {
        // The code argument is ignored: the task code stored on the task picks the listing type.
        // parse's boolean result is dropped, because success and failure both reach the listener
        // through informTaskDone or informTaskError.
        parse(httpRawResponse);
    }

    private boolean parse(final HttpRawResponse httpRawResponse) {
        String msg = "HttpRawRespons null or respons code not ok: ";
        if (httpRawResponse != null && httpRawResponse.getStatusCode() == 200) {
            ArrayList<ProfileData> list = getList(httpRawResponse);
            if (list.size() > 0) {
                // A task code other than GROUPS or FRIENDS stores nothing but is still reported as
                // done.
                switch (getItemTaskCode()) {
                    case Profile.ProfileTasks.GROUPS:
                        getItem().setListingItemsForType(Profile.ListingTypes.GROUPS, list);
                        break;
                    case Profile.ProfileTasks.FRIENDS:
                        getItem().setListingItemsForType(Profile.ListingTypes.FRIENDS, list);
                        break;
                }
                informTaskDone(getItemTaskCode());
                return true;
            } else {
                // With an empty list, the message is replaced by the card header text or the
                // fallback prefix, so the default status message is used only for a null or
                // non-200 response.
                msg = checkWhynoElement(httpRawResponse.getAsDocumentForUTF8());
            }
        }
        // The task code is appended only when the message contains the character "0". Neither
        // built-in message does, so this happens only for header text such as "0 ...", which
        // becomes that text followed by the code.
        informTaskError(getItemTaskCode(), new NoSuchElementException(msg + (msg.contains("0") ? getItemTaskCode() : "")));
        return false;
    }

    private String checkWhynoElement(Document doc) {
        final String toCheck = "div.card-header";
        Elements div = null;
        if (doc != null) {
            div = doc.select(toCheck);
        }
        // Elements.text joins the text of every matching header with spaces. A null document or no
        // header gives the fallback prefix.
        return div != null && div.size() > 0 ? div.text() : "Brak elementu typu: ";
    }

    private ArrayList<ProfileData> getList(HttpRawResponse httpRawResponse) {
        Document doc = httpRawResponse.getAsDocumentForUTF8();
        ArrayList<ProfileData> friendList = new ArrayList<ProfileData>();
        if (doc == null) {
            return friendList;
        }
        Elements page = doc.select("ul.media-list.media-users");
        // Only the last matching list is read: with two ul.media-list.media-users on the page,
        // only the second one's li items count. With no match, the empty selection makes the loop
        // run zero times.
        Elements divs = page.size() > 0 ? page.last().select("li") : page;
        for (Element el : divs) {
            Elements ulElement = el.select("a");
            // Elements.attr returns the value from the first matched element that has the
            // attribute, or an empty string, so an entry without a link gets an empty title rather
            // than null.
            String title = ulElement.attr("title");
            //avatar
            Elements imgElement = el.select("img");
            String imgSrc = imgElement.attr("src");
            //true if online
            boolean isOnline = el.select("div>span").hasClass("sf-gallery-online-search");
            ProfileData sp = new ProfileData(title, imgSrc, isOnline ? ProfileData.OnlineState.ONLINE : ProfileData.OnlineState.RED_NEGATIVE);
            friendList.add(sp);
        }
        return friendList;
    }
}
