/*
 * Shows a checklist screen that walks the user through registering an external virtual-currency
 * account, binding it to the current session user, checking gathered ad clicks and watching a
 * rewarded video. After the view is created, onBindAccount finds the checklist controls, disables
 * the later steps, and wires the first three buttons to the shared accountClickListener. When the
 * account is already set, onBindAccount replays the "has account" and "bind" clicks so the
 * checklist jumps forward. Binding an unset account puts the Account into bind mode and opens the
 * preference screen, and onGuardResumeSuccess rebinds the view while bind mode is on.
 * testRewardedVideo is static: it arms a given button to load a rewarded video and credits the
 * account when a reward arrives.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONObject;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.rewarded.OnRewardedVideoCallbacks;
import pl.torvavik.os.android.preferences.activities.VirtualCurrencyAccountPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountPreferenceFragment;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Interfejs użytkownika 'integracji' konta z walutą.
 */

public class VirtualCurrencyIntegrationFragment extends VirtualCurrencyFragment {


    /**
     * Inflates the checklist layout without attaching it to the container, because the fragment
     * system attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.integration_vcurrency_fragment_layout,
                container,false);
    }






    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

        // Applies the app's colour settings across the whole table of checklist rows before any
        // row state is set.
        TableLayout tableLayoutGather = (TableLayout)
                view.findViewById(R.id.tlVirtualCurrencyAccountIntegrationCheckup);
        UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather,true,getSettings());

        // The same Account instance is used for the initial binding and passed on, so both steps
        // see one state.
        Account virtualCurrencyAccount = getVirtualCurrencyAccount();
        onBindAccount(view, virtualCurrencyAccount);
        rewardUser(virtualCurrencyAccount);
    }

    private void rewardUser(Account virtualCurrencyAccount) {
    }

    /**
     * Needs a non-null account, since it is dereferenced without a check. The view can be null
     * when this is called from onGuardResumeSuccess through getView(), so all work is skipped in
     * that case.
     */
    private void onBindAccount(View view, Account virtualCurrencyAccount) {
        if(view != null) {
        TextView tvRegisterAccState = (TextView) view
                .findViewById(R.id.tvRegisterAccountState);

        TextView tvBindAccState = (TextView) view
                .findViewById(R.id.tvBindAccountState);

        TextView tvGatherCurrencyCounter = (TextView) view
                .findViewById(R.id.tvGatherCurrencyState);

        Button btCreateVirtualC = (Button) view
                .findViewById(R.id.btCreateVCurrencyAccount);
        Button btHasVirtualC = (Button) view
                .findViewById(R.id.btHasAlreadyVCurrencyAccount);
        Button btBindVirtualC = (Button) view
                .findViewById(R.id.btBindVCurrencyAccount);
        Button btGetRegisteredClicks = (Button) view
                .findViewById(R.id.btCheckRegisteredCurrencyAccountClicks);
        Button btTestRewardedVideo = (Button) view
                .findViewById(R.id.btTestRewardedVideo);
        // The later steps start disabled and are only enabled by the listener, by bind mode, or by
        // testRewardedVideo. The registered-clicks and test-video buttons get no listener here.
        btBindVirtualC.setEnabled(false);
        btGetRegisteredClicks.setEnabled(false);
        btTestRewardedVideo.setEnabled(false);
        btCreateVirtualC.setOnClickListener(accountClickListener);
        btHasVirtualC.setOnClickListener(accountClickListener);
        btBindVirtualC.setOnClickListener(accountClickListener);

        // The order of the replayed clicks matters. The "has account" click hides the registration
        // buttons and enables bind. The bind click then finds the account set, so it marks the
        // bind step done and may arm the video button.
        if (virtualCurrencyAccount.isAccountSet()) {
            accountClickListener.onClick(btHasVirtualC);
            accountClickListener.onClick(btBindVirtualC);
        } else if (virtualCurrencyAccount.isInBindMode()) {
            btBindVirtualC.setEnabled(true);
        }
        }
    }

    /**
     * A single listener is shared by the three account buttons and dispatches on the clicked
     * view's id. Each click first disables its button to stop repeated taps, and only the create
     * branch enables it again. The fragment helpers are resolved at click time, so the fragment
     * must still be attached when a click arrives.
     */
    View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setEnabled(false);
            // get root view ancestor if any
            View rootView = v.getRootView();
            String doneText = rootView.getResources().getString(R.string.done_text);
            // get ID
            int id = v.getId();
            Context context = v.getContext();
            // The user already has an account. Both registration choices are hidden, binding
            // becomes available, and the registration step is shown as done in the positive
            // colour.
            if (id == R.id.btHasAlreadyVCurrencyAccount) {
                v.setVisibility(View.GONE);
                View btCreatAccount = rootView.findViewById(R.id.btCreateVCurrencyAccount);
                btCreatAccount.setVisibility(View.GONE);
                rootView.findViewById(R.id.btBindVCurrencyAccount).setEnabled(true);
                TextView state = (TextView) rootView
                        .findViewById(R.id.tvRegisterAccountState);
                state.setText(doneText);
                state.setTextColor(context.getResources().getColor(R.color.green_positive));

            } else if (id == R.id.btCreateVCurrencyAccount) {

                // Opens the registration page in a browser and re-enables the button, so the page
                // can be opened again.
                UtilsIntent.openURL(context, "https://ecoins.space/index.php?a=register");
                v.setEnabled(true);
            } else if (id == R.id.btBindVCurrencyAccount) {

                SessionManager2 sessionManager = getFragmentSessionManager();

                Account virtualCurrencyAccount = getVirtualCurrencyAccount();

                // When the account is not set yet, bind mode is flagged on the Account before
                // leaving. onGuardResumeSuccess relies on that flag to rebind the view when the
                // user returns from the preference screen.
                boolean isSet = isVirtualCurrencyAccountSet();
                if (!isSet) {
                    virtualCurrencyAccount.setIsInBindMode(true);
                    // A code registered for the hosting activity's class is passed along when the
                    // preference screen is opened. The code needs getActivity(), so the fragment
                    // must be attached at this point.
                    int fragmentAroundRegisteredIndex = RegistrableActivity
                            .requestToGetActivityRegisteredCode(VirtualCurrencyIntegrationFragment
                                    .this.getActivity()
                                    .getClass(),
                                    VirtualCurrencyIntegrationFragment.this.getActivity());

                    sessionManager.openPreferenceActivityFragment(v.getContext(),
                            VirtualCurrencyAccountPreferenceActivity.class,
                            VirtualCurrencyAccountPreferenceFragment.class,
                            null,
                            fragmentAroundRegisteredIndex);
                } else {
                    // Clearing bind mode stops onGuardResumeSuccess from rebinding again. The bind
                    // button is then hidden and the bind step is marked done.
                    virtualCurrencyAccount.setIsInBindMode(false);
                    View btVcurrencyBindAccount =
                            rootView.findViewById(R.id.btBindVCurrencyAccount);
                    btVcurrencyBindAccount.setVisibility(View.GONE);

                    TextView state = (TextView) rootView
                            .findViewById(R.id.tvBindAccountState);
                    state.setText(doneText);
                    state.setTextColor(context.getResources().getColor(R.color.green_positive));
                    // check registered clicks
                    int count = virtualCurrencyAccount
                            .getCount("adClicked");
                    if (count > 0) {
                        TextView tvGatherCurrencyCounter = (TextView) rootView
                                .findViewById(R.id.tvGatherCurrencyCounter);
                        tvGatherCurrencyCounter.setText(
                                (getResources()
                                        .getString(R.string.clicked_clicks_label)
                                        + ByteSymbols.SPACE_STRING
                                        + count));
                        TextView tvGatherCurrencyState = (TextView) rootView
                                .findViewById(R.id.tvGatherCurrencyState);
                        tvGatherCurrencyState.setText(doneText);
                        tvGatherCurrencyState.setTextColor(context.getResources().getColor(R.color.green_positive));
                        rewardUser(virtualCurrencyAccount);
                        Button btTestRewardedVideo = (Button) rootView
                                .findViewById(R.id.btTestRewardedVideo);
                        testRewardedVideo(getAsIActivity(),
                                btTestRewardedVideo,
                                sessionManager,
                                true);
                    }
                }

            }
        }
    };


    /**
     * Shows and enables the registered-clicks button, and builds one request for the account's
     * "grc" query against the account data address. The request runs only when that button is
     * tapped.
     */
    private void getRegisteredClicks(TextView viewToBindValue,final Account virtualCurrencyAccount) {
        // get root view ancestor if any
        final View rootView = viewToBindValue.getRootView();
        View v = rootView.findViewById(R.id.btCheckRegisteredCurrencyAccountClicks);
        v.setEnabled(true);
        v.setVisibility(View.VISIBLE);
        final GetRawSerializableResponse getRawSerializableResponse
                = new GetRawSerializableResponse<>(
                new GetRawSerializableResponse.RawResponseCallback() {
                    @Override
                    public PriorityExecutor getExecutorProcessor() {
                        // The executor and the context both come from the hosting activity,
                        // resolved each time they are asked for.
                        return PoolApp.getProcessorForContext(VirtualCurrencyIntegrationFragment.this.getActivity());
                    }

                    @Override
                    public Context getRRContext() {
                        return VirtualCurrencyIntegrationFragment.this.getActivity();
                    }

                    @Override
                    public AppConfig getSettings() {
                        return tryGetSettingsNotThrow();
                    }

                    @Override
                    public String getCookies() {
                        return null;
                    }

                    @Override
                    public void onRawResponseSerializable(
                            int requestCode,
                            HttpRawResponse raw,
                            Serializable authCode) {
                        // A response that is not status 200, or that has no body, leaves the UI
                        // unchanged.
                        if (raw != null && raw.isStatus200() && raw.hasBody()) {
                            int value = 0;
                            try {
                                String body = raw.getBody();
                                JSONObject json = new JSONObject(body);
                                // The "result" string is split on COMMA_STRING, and each piece is
                                // split on COLON_STRING. For every piece whose key, with
                                // HYPHEN_STRING removed, contains "value", the number after the
                                // first separator is added to the total once QUOTE_STRING is
                                // stripped. For example, "a-value":"2","value":"3","name":"x"
                                // gives a total of 5.
                                String result = JsonMap.get(json).get("result");
                                String[] stringArray = result.split(ByteSymbols.COMMA_STRING);
                                for (String item : stringArray) {
                                    // A piece that fails to parse is skipped on its own, so one
                                    // bad entry does not discard the rest of the sum.
                                    try {
                                        String[] splitted = item.split(ByteSymbols.COLON_STRING);
                                        if (splitted != null && splitted.length > 1
                                                &&  splitted[0]
                                                .replace(ByteSymbols.HYPHEN_STRING, ByteSymbols.EMPTY)
                                                .contains("value")) {
                                            value += Integer.parseInt(splitted[1]
                                                    .replaceAll(ByteSymbols.QUOTE_STRING,
                                                            ByteSymbols.EMPTY));
                                        }
                                    } catch (Exception x) {

                                    }

                                }
                                // Shows the summed value after the registered-clicks label and
                                // marks this step done in the positive colour.
                                viewToBindValue.setText((getResources()
                                        .getString(R.string.registered_clicks_label)
                                        + ByteSymbols.SPACE_STRING
                                        + value));
                                viewToBindValue.setVisibility(View.VISIBLE);
                                TextView tvState = (TextView) rootView
                                        .findViewById(R.id.tvCheckRegisteredCurrencyCountState);
                                tvState.setTextColor(tvState
                                        .getContext()
                                        .getResources()
                                        .getColor(R.color.green_positive));
                                tvState.setText(tvState.getContext()
                                        .getResources()
                                        .getString(R.string.done_text));
                            } catch (Exception e) {
                                onError(requestCode,authCode,e);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(
                            int requestCode,
                            Serializable authCode,
                            Exception e) {
                    }


                },null,URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL,
                VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(virtualCurrencyAccount,null)
                        .getQuery("grc"));
        // The request object is built once, and every tap resubmits that same instance on its own
        // executor. Hiding the button on tap prevents a second submission while the first is in
        // flight.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                getRawSerializableResponse
                        .getRawSerializableProcessor()
                        .getExecutorProcessor()
                        .execute(getRawSerializableResponse);
            }
        });

    }

    /**
     * Re-reads the account from the session's current user, and rebinds the view only while bind
     * mode is on. That is the state left when the bind step opened the preference screen.
     */
    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        Account acc = getFragmentSessionManager()
                .getCurrentUser()
                .getVirtualCurrencyAccount();
        if(acc.isInBindMode()) {
            onBindAccount(getView(),acc);
        }
    }

    @Override
    public void onFragmentShow(int startShow) {
        super.onFragmentShow(startShow);
    }

    /**
     * Reads the current user's account once, when the button is wired, then enables the button and
     * attaches a click handler. On a tap, the handler swaps the button text to a loading message,
     * disables the button and loads a rewarded video through the app's ads interface. Every result
     * path restores the original text and re-enables the button in a finally block, so the button
     * recovers even if the UI update throws.
     */
    public static void testRewardedVideo(final IActivity activity,
                                         final Button checkRegisteredClicks,
                                         final SessionManager2 sessionManager,
                                         final boolean testRewarded) {

        final Account virtualCurrencyAccount = sessionManager.getCurrentUser()
                .getVirtualCurrencyAccount();

        checkRegisteredClicks.setEnabled(true);
        checkRegisteredClicks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // remember the button's text to restore it after loading
                Button btn = (v != null
                        && Button.class.isAssignableFrom(v.getClass())) ? (Button) v : null;
                CharSequence btnOrgText = btn != null ? btn.getText() : null;
                if (btn != null) {
                    btn.setText(pl.torvavik.base.common.R.string.is_loading_text);
                }

                v.setEnabled(false);

                AdsInterfaces anInterface = sessionManager
                        .getSettings()
                        .getAdsInterface();

                // The ad unit is looked up through getDelegateSafe under a fixed key.
                anInterface.loadRewardedVideo(
                        activity,
                        anInterface
                                .getDelegateSafe()
                                .getMoPubUnit("mopub_rw1"),
                        true,
                        new OnRewardedVideoCallbacks<IReward>() {

                            @Override
                            public void onRewardedVideoFinished() {
                                // A video that finishes without a grant is handled like a grant
                                // with no reward object, which counts as one.
                                super.onRewardedVideoFinished();
                                onRewardGranted(null);
                            }

                            @Override
                            public void onRewardGranted(IReward reward) {
                                super.onRewardGranted(reward);
                                try {
                                    // testRewarded only affects the UI: it marks the test-video
                                    // step done and hides the button. Crediting the account below
                                    // happens either way, and enabling the button in finally does
                                    // not make it visible again.
                                    if (testRewarded) {
                                        final View rootView = checkRegisteredClicks.getRootView();
                                        final android.content.Context context = rootView.getContext();
                                        TextView checkRegisteredClicksState = (TextView) rootView
                                                .findViewById(R.id.tvTestRewardedVideoState);
                                        if (checkRegisteredClicksState != null) {
                                            checkRegisteredClicksState.setTextColor(context
                                                    .getResources().getColor(R.color.green_positive));
                                            checkRegisteredClicksState.setText(context.getResources()
                                                    .getString(R.string.done_text));
                                        }
                                        checkRegisteredClicks.setVisibility(View.GONE);
                                    }
                                    // A missing reward counts as 1, and otherwise the reward's
                                    // amount is used. For example, an amount of 5 adds 5
                                    // "videoWatched" actions, but only when the account exists and
                                    // is set.
                                    int count = reward != null ? reward.getAmount() : 1;
                                    if (virtualCurrencyAccount != null && virtualCurrencyAccount.isAccountSet()) {
                                        virtualCurrencyAccount.addGatheringAction("videoWatched", count);
                                    }
                                } finally {
                                    if (btn != null && btnOrgText != null) {
                                        btn.setText(btnOrgText);
                                    }
                                    v.setEnabled(true);
                                }
                            }

                            @Override
                            public void onRewardedVideoFailed(int errCode) {
                                super.onRewardedVideoFailed(errCode);

                                try {
                                    // Error code 1 selects the no-fill message, and every other
                                    // code keeps the unknown-error message. The dialog can be
                                    // dismissed with its OK button or cancelled.
                                    int msgKey = R.string.video_request_error_unknown_text;

                                    switch (errCode) {
                                        case 1:
                                            msgKey = R.string.video_request_error_no_fill_text;
                                            break;

                                    }
                                    Resources resources = activity.getActivity().getResources();
                                    ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                            activity.asContext(),
                                            resources
                                                    .getString(R.string.video_request_error_dialog_title),
                                            resources.getString(msgKey));
                                    dialog.setDismissButton(resources
                                            .getString(R.string.OK))
                                            .setCancelableAll(true)
                                            .show();
                                } finally {
                                    if (btn != null && btnOrgText != null) {
                                        btn.setText(btnOrgText);
                                    }
                                    v.setEnabled(true);
                                }
                            }
                        });
            }
        });

    }


    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    /**
     * Returns the localized title, or null when no context is given.
     */
    @Override
    public String onGetTitle(Context context) {
        return context != null
                ? context
                .getResources()
                .getString(R.string.virtual_currency_integration_fragment_title)
                : null;
    }
}
