/*
 * Shows the daily login events screen for the virtual-currency account. When the view is created,
 * the check button is tinted with the primary colour from settings and enabled only when the
 * account is set; otherwise a "not set" notice is shown. Tapping the button builds a "grul" query
 * for the captured account, appends a month pair, and submits the request to the account data
 * address on the activity's executor. Request failures are forwarded to the inform handler.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

public class VirtualCurrencyLoginEventsFragment extends VirtualCurrencyFragment {



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container, because the fragment system
        // attaches the returned view itself.
        return inflater.inflate(R.layout.daily_login_events_vcurrency_fragment_layout,
                container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Nothing is wired when no view was created.
        if (view != null) {
            final ThinButton tbCheckDailyLogins = (ThinButton) view
                    .findViewById(R.id.bt_check_daily_logins_events);
            tbCheckDailyLogins.setBackgroundDrawable(getSettings().getPrimColor().getDrawable());
            // The account is read once here and captured by the click listener, so every tap
            // builds its query from this instance.
            final Account virtualCurrencyAccount = getVirtualCurrencyAccount();
            boolean isAccountSet = isVirtualCurrencyAccountSet();
            // The button's enabled state and the notice's visibility come from the same flag, so
            // exactly one of them signals whether the account is set.
            tbCheckDailyLogins.setEnabled(isAccountSet);
            TextView tvAccountNotSet = (TextView) view.findViewById(R.id.virtual_currency_account_not_set);
            tvAccountNotSet.setVisibility(isAccountSet
                    ? View.GONE : View.VISIBLE);
            tbCheckDailyLogins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The query is rebuilt on every tap. The month pair is joined unencoded, and
                    // the same string serves as both the auth-code parameters and the request
                    // query.
                    String query = VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(virtualCurrencyAccount, null)
                            .getQuery("grul");
                    query = UtilsHttp.joinPairs(query, UtilsHttp.getPairUnEncoded("month", "4"));

                    (new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawResponseCallback() {
                        @Override
                        public PriorityExecutor getExecutorProcessor() {
                            // The executor is resolved from the callback's own context, which is
                            // the hosting activity at the time of the call.
                            return PoolApp.getProcessorForContext(getRRContext());
                        }

                        @Override
                        public void onRawResponseSerializable(int requestCode,
                                                              HttpRawResponse httpRawResponse,
                                                              Serializable serializable) {

                            // The result is read only when a map could be obtained from the raw
                            // response.
                            HashMap<String, String> map = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
                            if (map != null) {
                                String s = map.get("result");
                            }

                        }

                        @Override
                        public void onError(int requestCode, Serializable serializable, Exception e) {
                            trySendExceptionViaInformHandler(29,e);
                        }

                        @Override
                        public Context getRRContext() {
                            return getActivity();
                        }

                        @Override
                        public AppConfig getSettings() {
                            return tryGetSettingsNotThrow();
                        }

                        @Override
                        public String getCookies() {
                            return null;
                        }
                    },
                            new GetRawSerializableResponse.AuthCodeParams(query),
                            URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL,
                            query)).executeSelfOnProcessor();

                }
            });

        }
    }



    /**
     * Returns the localized title, or null when no context is given.
     */
    @Override
    public String onGetTitle(android.content.Context context) {
        return context != null
                ? context.getResources().getString(R.string.virtual_currency_daily_login_events_fragment_title)
                : null;
    }



}
