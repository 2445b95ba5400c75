/*
 * Builds the known-issues screen from a server response. When creation succeeds it shows a
 * please-wait progress message, builds a query from the session manager and sends an HTTP request
 * on the app's priority executor. A raw response goes to buildKnownIssues, which turns the
 * response's result map into a localized message and splits that text into keyed entries. Each
 * entry becomes one group of an expandable list, which is added to the content layout before the
 * progress message is hidden. Request errors go to the inform handler instead.
 */
package pl.torvavik.projects.android.common.activities.errors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.DataExpandableListView;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.HttpRequestRunnable;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.network.HelperQuery;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;

public class KnownIssuesMainViewActivity extends BaseDatezoneActivity {

    @Override
    protected void onGuardCreateSuccess (@Nullable Bundle savedInstanceState) {
        // The base setup runs first. The layout is then set with a progress message, and only the
        // raw-response path in buildKnownIssues hides it.
        super.onGuardCreateSuccess(savedInstanceState);
        getMainView(R.layout.default_nonscrollable_main_view_content_layout)
                .postSetProgress(R.string.please_wait_fetching_data);
        // pobierz gksQuery
        String gksQuery = HelperQuery.getSessionManagerQuery(getSessionManager(), "gks");
        // The anonymous callback ties the request to this activity: its context and settings come
        // from here, and results come back through onRawResponse or onError. It also sends a fixed
        // cookie string with the request.
        HttpRequestRunnable getKnownIssues =
                new HttpRequestRunnable(
                        new HttpRequestRunnable.RequestCallback() {
                            @Override
                            public PriorityExecutor getExecutorProcessor() {
                                return PoolApp.pEx(getRRContext());
                            }

                            @Override
                            public void onRawResponse (int code, HttpRawResponse response) {
                                // Every raw response is handed on whatever its code is, so
                                // buildKnownIssues must cope with a body that has no usable
                                // message.
                                buildKnownIssues(response);
                            }

                            @Override
                            public void onError (int code, Exception e) {
                                sendExceptionViaInformHandler(34, e);
                            }

                            @Override
                            public String getCookies () {
                                return "XDEBUG_SESSION=PHPSTORM";
                            }

                            @Override
                            public Context getRRContext () {
                                return getActivity();
                            }

                            @Override
                            public AppConfig getSettings () {
                                return KnownIssuesMainViewActivity.this.getSettings();
                            }
                        },
                        URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL, gksQuery);
        getKnownIssues.executeSelfOnProcessor();
        setHeadsAsUpLeft(true);
        setTitle(R.string.known_issues_title, 12);
    }

    /**
     * Reads the result map from the JSON response, picks the user message for the content
     * language, splits its text with the version-log pattern and pairs up the pieces as key and
     * value. It then shows them as an expandable list inside llContent.
     */
    private void buildKnownIssues (IHttpRawResponse response) {
        Map<String, String> map = JsonMap.get("result", response);
        IActivityLayout main = getMainView();
        // Without a main view nothing is built and the progress message stays as it is.
        if(main != null) {
            Context context = main.getContext();
            IUserMessage message = getSettings().getUserMessage(map, getSettings().getUserContentLangOrDefaultSupported());
            String title = message != null ? (message.getTitle()) : null;
            // When no message matches, the text is the bad-response string, and it goes through
            // the same split.
            String msg = message != null ? message.getMessage() : getResources().getString(R.string.bad_response_error);

            Pattern pRegExpression = VersionLogUtils.getVersionLogSplitPattern();
            // Only the pattern's source string is used, so String.split compiles it again as a
            // regular expression.
            String[] pieces = msg.split(pRegExpression.pattern());
            IndexedLinkedHashMap<String, TextView> mapViewLogEntries = new IndexedLinkedHashMap<>();
            List<String> pieceList = ArraysManipulation.asListImpl(pieces);
            if(pieceList != null && pieceList.size() > 0) {
                Iterator<String> iterator = pieceList.iterator();
                if(iterator != null) {
                    // The first piece is the text before the first separator match and is always
                    // dropped.
                    iterator.next();
                    String key;
                    // The remaining pieces are read in pairs, key then value. For example, pieces
                    // ["", "v2", "fix A", "v1", "fix B"] give two entries: v2 with text fix A, and
                    // v1 with text fix B.
                    while(iterator.hasNext()) {
                        key = iterator.next();
                        // An empty or null key is skipped on its own, so the piece after it is
                        // read as the next key rather than as its value.
                        if(key != null && !key.isEmpty()) {
                            TextView vLogEntry = new TextView(context);
                            vLogEntry.setTag(key);
                            // When a key is the last piece, its TextView gets null text.
                            String logValue = iterator.hasNext() ? iterator.next() : null;
                            vLogEntry.setText(logValue);
                            mapViewLogEntries.put(key, vLogEntry);
                        }
                    }
                }
            }
            Drawable d = getSettings().getTheme().getToolbarExDrawable().getDrawableMutableCopy();
            DataExpandableViewAdapter<String, TextView> deGAdapter = new DataExpandableViewAdapter<>(
                    context,
                    mapViewLogEntries)
                    .setGroupBackGround(d);

            DataExpandableListView deLv = new DataExpandableListView(context);
            deLv.setAdapter(deGAdapter);

            ViewGroup llContent = main.getGroupViewInContentView(R.id.llContent);
            ViewGroup.LayoutParams cLps = llContent.getLayoutParams();


            deLv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The first group opens expanded, and the list fills the content area and scrolls
            // vertically.
            deLv.expandGroup(0);
            deLv.setVerticalScrollBarEnabled(true);
            deLv.setVerticalFadingEdgeEnabled(false);
            llContent.addView(deLv);
            main.postHideProgress();
        }
    }
}
