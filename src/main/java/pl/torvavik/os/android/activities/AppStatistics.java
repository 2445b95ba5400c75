/*
 * Activity that shows app statistics in a table. On creation it adds one label/value row per entry
 * in statisticLabels, tagging each value cell with its label. The refresh button posts a request
 * through the PoolApp executor and stays disabled until a reply arrives. onRawResponse reads the
 * online and offline counts from the JSON and writes them, their sum and the app variant with
 * version into the cells found by tag. Both the response path and onError re-enable the button
 * through unblock().
 */
package pl.torvavik.os.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AppStatistics extends BaseDatezoneActivity implements GetRawResponse.RawResponseListener {
    /**
     * Each label is also the tag of its value cell, and buildStatisticS looks cells up by index
     * here. Reordering or editing an entry changes which cell gets which value. Index 1 never
     * receives one.
     */
    private String[] statisticLabels = {"Wersja aplikacji:", "używających aplikacji", "online:", "offline:", "razem:"};

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        MainView mv = new MainView(this, R.layout.statistic_layout).setToolbarExDrawable(peekSettings()).setProgressIndeterminateDrawable(peekSettings());
        mv.getToolBar();
        setContentView(mv);
        getTBAB().setSizedTitle("Statystyki aplikacji", 12L);

        setHeadsAsUpLeft(true);

        final ThinButton btRefresh = (ThinButton) findViewById(R.id.btRefresh);
        btRefresh.setBackground(getSettings().getPrimColor().copy(this));
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body "action=gc&state=3" is sent exactly as written.
                GetRawResponse getRawResponse = new GetRawResponse
                        (AppStatistics.this, URLS.Torvavik.ClientServiceAddresses.GET_STATISTICS_URL, "action=gc&state=3");

                getExecutorProcessor().execute(getRawResponse);
                // Disabled until unblock runs from onRawResponse or onError, so repeated taps do
                // not queue duplicate requests.
                btRefresh.setEnabled(false);
                btRefresh.setText("Pobieram dane...");
            }
        });

        TableLayout tlStatistics = (TableLayout) mv.findViewById(R.id.tlStatistiics);
        for (String sRow : statisticLabels) {
            TableLayout.LayoutParams tlParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams trParamLabel = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams trParamValue = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

            TextView tvLabel = new TextView(this);
            tvLabel.setLayoutParams(trParamLabel);
            tvLabel.setText(sRow);

            TextView tvValue = new TextView(this);
            // Labels containing ByteSymbols.COLON_STRING start with the placeholder "brak danych".
            // The others get only 5-pixel padding and no text.
            if (sRow.contains(ByteSymbols.COLON_STRING)) {
                tvValue.setText("brak danych");
            } else {
                tvValue.setPadding(5, 5, 5, 5);
            }
            tvValue.setLayoutParams(trParamValue);
            // This tag is the only link between a row and buildStatisticS.
            tvValue.setTag(sRow);

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(tlParam);
            tr.addView(tvLabel);
            tr.addView(tvValue);

            tlStatistics.addView(tr);
        }

    }

    @Override
    public void onRawResponse(int requestCode, HttpRawResponse rawResponse) {
        // Only HTTP 200 with a body is parsed. Any other reply leaves the cells as they were.
        if (rawResponse != null && rawResponse.getStatusCode() == 200 && rawResponse.hasBody()) {
            String body = rawResponse.getBody();
            try {
                JSONObject rootJSObject = new JSONObject(body);
                // The two key names differ only in the minus sign. If either object or its int
                // state_count is missing, JSONException is printed and nothing is updated.
                JSONObject onlineCounts = rootJSObject.getJSONObject("user_state_count-1");
                JSONObject offlineCounts = rootJSObject.getJSONObject("user_state_count1");
                int nActive = onlineCounts.getInt("state_count");
                int nInactive = offlineCounts.getInt("state_count");
                buildStatisticS(nActive, nInactive);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs after success, a non-200 reply and a parse failure alike, so the button never stays
        // disabled after a response.
        unblock();
    }

    private void buildStatisticS(int nActive, int nInactive) {
        View mainView = getRootView();
        // Each lookup is null-checked, so a missing view or tag skips that update silently.
        if (mainView != null) {
            TableLayout tlStatistics = (TableLayout) mainView.findViewById(R.id.tlStatistiics);
            if (tlStatistics != null) {
                TextView tvAppVer = (TextView) tlStatistics.findViewWithTag(statisticLabels[0]);
                if (tvAppVer != null) {
                    tvAppVer.setText(getSettings().getVariantWithVersion());
                }

                TextView tvActive = (TextView) tlStatistics.findViewWithTag(statisticLabels[2]);
                if (tvActive != null) {
                    tvActive.setText(String.valueOf(nActive));
                }

                TextView tvInActive = (TextView) tlStatistics.findViewWithTag(statisticLabels[3]);
                if (tvInActive != null) {
                    tvInActive.setText(String.valueOf(nInactive));
                }

                TextView tvSum = (TextView) tlStatistics.findViewWithTag(statisticLabels[4]);
                if (tvSum != null) {
                    // Plain int sum, e.g. 12 online and 30 offline show 42.
                    tvSum.setText(String.valueOf(nActive + nInactive));
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, Exception e) {
        unblock();
    }


    private void unblock() {
        ThinButton btRefresh = (ThinButton) getRootView().findViewById(R.id.btRefresh);
        btRefresh.setEnabled(true);
        // Restores the label from the itemRefresh_title string resource, replacing the in-progress
        // text.
        btRefresh.setText(R.string.itemRefresh_title);

    }

    @Override
    public String getCookies() {
        // No cookies are sent with the statistics request.
        return null;
    }

    @Override
    public Context getRRContext() {
        return this;
    }

    @Override
    public AppConfig getSettings() {
        return peekSettings();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(this);
    }
}
