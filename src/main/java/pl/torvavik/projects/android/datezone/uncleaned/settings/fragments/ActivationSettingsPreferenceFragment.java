/*
 * Builds a settings screen where the user picks a feature packet, types an unlock code and
 * activates it, shows which packets are already active for the user and for the device, and offers
 * a purchase dialog. Creation loads the preference XML, looks up its entries, wires click and
 * change listeners, and resets the packet list to 0. It then marks every feature summary as not
 * activated, so the two validate passes only need to overwrite the active ones. Results come back
 * through the ActivationListener callback onActivationDone, which stores them, reports the
 * response through afterCheck and validates again. The shared-preference listener is bound on
 * create and resume, unbound on pause, and unbound by actDefault while it edits preferences.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.network.NetworkUtils;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.ToolbarMenu;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.adapters.PacketAdapter;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.android.payments.paypal.IOnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalInit;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.android.preferences.IntListPreference;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.device.AndroidDevice;
import pl.torvavik.os.device.DeviceInfo;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ActivationListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * The fields packetType and activationCode are written by the shared-preference listener and
 * decide, in actDefault, which of the packet list, the unlock code field and the activate button
 * are enabled.
 */
public class ActivationSettingsPreferenceFragment extends SessionPreferenceFragment
        implements ActivationListener, LinerListener {
    public static final int DEFAULT_PACKET_TYPE = 1;
    /**
     * Text of the unlock code field; null or the empty message string counts as no code, and it is
     * set to null whenever packet 0 is chosen.
     */
    private String activationCode;
    private CharSequence activateButtonKey;
    private Preference activatePreference;

    private String userLogin;
    private String unlockCodeKey;
    private String packetListKey;
    private EditTextPreference unlockCodePreference;
    private IntListPreference packetListPreference;
    private Preference mailAccessPreference;
    private Preference accountingAccessPreference;
    private Preference saveSearchAccessPreference;
    private Preference advertsPreference;
    private Preference emojiPreference;
    private Preference saveContentPreference;
    /**
     * Selected packet id from the list preference; 0 means nothing is chosen, and 200 routes the
     * activation to the device instead of the user.
     */
    private @Validatable.ResultCode
    int packetType;
    /**
     * Holds the same resource string as unlockCodeKey; the change listener compares incoming keys
     * against this copy.
     */
    private String unlockCodeListenerKey;
    /**
     * Created on the first tap of the toolbar item, then reused on later taps and dismissed when
     * the fragment pauses.
     */
    private ExtendedDialog myPacketsDialog;

    private OnPreferenceClickListener activateClickListener =
            new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Locks the packet list, code field and button and shows the checking texts
                    // first, so the inputs cannot change while the request is pending.
                    check();
                    // By default the request is made for the logged-in user's login and checked
                    // against that user's current activation map.
                    String login = userLogin;
                    Map<Integer, ? extends Validatable> old_activation_map =
                            getCurrentUser().getActivation().getActivationMap();
                    // Packet 200 is activated per device: the login becomes the device id and the
                    // old map comes from the application's activation, not the user's.
                    switch (packetType) {
                        case 200:
                            login = NetworkUtils.getDeviceId(getActivity());
                            ActivationRepository<DeviceInfo> appActivationViaLicense =
                                    getSettings().getApplicationSafe().getAppActivation();
                            old_activation_map = appActivationViaLicense.getActivationMap();
                            break;
                        default:
                            break;
                    }
                    // Passes this fragment as the ActivationListener, together with the previous
                    // map, the packet id, the typed code and the chosen login.
                    getSettings().activateUserPacket(
                            ActivationSettingsPreferenceFragment.this,
                            old_activation_map,
                            packetType,
                            activationCode,
                            login
                    );
                    // Logs the request with the packet's text form and the same login that was
                    // sent, so for packet 200 the event carries the device id.
                    getEventsInterface(
                            getSettings().getContext()
                    ).sendActivationEvent(
                            "ActivationRequest",
                            Packet.toString(packetType),
                            login);
                    return true;
                }
            };
    /**
     * Keeps activationCode and packetType in step with the stored preferences and refreshes the
     * enabled states after every change.
     */
    private OnSharedPreferenceChangeListener preferenceChangeListener =
            new OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(
                        SharedPreferences sharedPreferences, String key) {

                    // The key is checked for null before equals, because the framework can notify
                    // with a null key when preferences are cleared.
                    if (key!=null && key.equals(unlockCodeListenerKey)) {
                        activationCode = sharedPreferences.getString(key, "");
                    } else if ((key != null && key.equals(packetListKey))) {
                        packetType = sharedPreferences.getInt(key, 0);
                        // Going back to packet 0 drops any typed code, so actDefault disables the
                        // activate button; with packetType 0 and code null it enables only the
                        // packet list.
                        if (packetType == 0) {
                            activationCode = null;
                        }
                    }
                    // Runs for every key, not only the two handled above, so any stored preference
                    // change re-applies the enabled states.
                    actDefault(getSettings());
                }
            };

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // Kept for the analytics events sent by the click listeners and afterCheck.
        userLogin = getCurrentUser().getBaseData().getLogin();

        // Must run before any findPreference call below, since those look up entries declared in
        // this XML.
        addPreferencesFromResource(R.xml.activation_prefrence);
        // A buy entry built in code rather than in XML, with a dialog for choosing a payment
        // method.
        Preference buyPreference = new Preference(getActivity());

        buyPreference.setEnabled(false);
        buyPreference.setTitle(getString(R.string.buy_package_preference_title));
        buyPreference.setSummary(getString(R.string.buy_package_preference_summary));
        buyPreference.setOnPreferenceClickListener(
                new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ExtendedDialog dialog = ExtendedDialog
                                .createThemedDialog(
                                preference.getContext(),
                                getSessionManager(),
                                getString(R.string.buy_package_dialog_title));
                        // The order of the three method names must match the position constants in
                        // the listener below.
                        NoDefaultSpinner spinner = dialog.addSpinner(
                                new String[] {"SMS","PayPal","BitPay"
                                },
                                getString(R.string.buy_package_select_payment_method_text)
                        );
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // const
                            public final static int SMS_POSITION = 0;
                            public final static int PAYPAL_POSITION = 1;
                            public final static int BITPAY_POSITION = 2;

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The parent is always the spinner created above, so the cast
                                // holds; its original adapter is handed to each guide.
                                NoDefaultSpinner nDSpinner = (NoDefaultSpinner)parent;
                                SpinnerAdapter orgAdapter = nDSpinner.getAsISSinnerItemAdapter();

                                switch (position) {
                                    case SMS_POSITION:
                                        createSMSGuide(
                                                parent,
                                                orgAdapter,
                                                getSessionManager());
                                        break;
                                    case PAYPAL_POSITION:
                                        createPayPalGuide(
                                                parent,
                                                orgAdapter,
                                                getSessionManager());
                                        break;
                                    case BITPAY_POSITION:
                                        createBitPayGuide(
                                                parent,
                                                orgAdapter,
                                                getSessionManager());
                                        break;
                                }
                            }

                            private void createSMSGuide(AdapterView<?> parent, SpinnerAdapter spinnerItemAdapter, SessionManager2 sessionManager2) {

                            }

                            private void createPayPalGuide(
                                    final AdapterView<?> parent,
                                    SpinnerAdapter spinnerItemAdapter,
                                    SessionManager2 sessionManager2) {

                                // The method spinner stays disabled while a guide is shown; the
                                // guide's onNothingSelected enables it again.
                                parent.setEnabled(false);

                                // Holds the package spinner and the payment view, placed directly
                                // below the method spinner.
                                final RelativeLayout relativeLayout = new RelativeLayout(
                                        parent.getContext());

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // The BELOW rule only takes effect if the method spinner's parent
                                // is a RelativeLayout.
                                params.addRule(RelativeLayout.BELOW, parent.getId());

                                relativeLayout.setLayoutParams(params);

                                // getAdapter
                                SpinnerItemAdapter<BaseSpinnerItem> sPacketAdapter =
                                        SpinnerItemAdapter.getAdapterForBaseItemArray(
                                                parent.getContext(),
                                                Packet.getEntries()
                                        );

                                // Lists the same entries as the activation packet list, each shown
                                // as a BaseSpinnerItem.
                                final NoDefaultSpinner sPackageSpinner = new NoDefaultSpinner(parent.getContext());
                                // set data
                                sPackageSpinner.setAdapter(sPacketAdapter);
                                // set prompt
                                sPackageSpinner.setPrompt(
                                        getString(R.string.buy_package_dialog_select_package_prompt));
                                // register spinner item selected callback
                                sPackageSpinner.setOnItemSelectedListener(
                                        new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(
                                                AdapterView<?> parent, View view, int position, long id) {

                                            // Looks up the chosen item in the package spinner's
                                            // own adapter list by position; the parent argument
                                            // here is that spinner, not the outer method spinner.
                                            BaseSpinnerItem selectedItem = (BaseSpinnerItem) sPackageSpinner
                                                    .getAsISSinnerItemAdapter()
                                                    .getSpinnerItems().get(position);
                                            String itemText = selectedItem.getItemText();
                                            // Starts a payment described by the chosen item's
                                            // text, drawn inside relativeLayout, with results
                                            // reported to payPalCallbacks.
                                            PayPalInstance.createPayment("merchant@payments.example","PLN","1",1,
                                                    "0.23", itemText, relativeLayout, payPalCallbacks);
                                            ((PayPalPaymentCallbacks)payPalCallbacks)
                                                    .setParentView(relativeLayout);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                            // Tears the guide down and hands control back to the
                                            // method spinner.
                                            relativeLayout.removeAllViews();


                                            // The parent must be read before removeView, since the
                                            // layout has no parent once it is removed.
                                            ViewParent layoutParent = relativeLayout.getParent();
                                            ((ViewGroup)layoutParent).removeView(relativeLayout);
                                            // Finds the method spinner by the dialog's default
                                            // adapter view id, re-enables it and sets its
                                            // selection to -1.
                                            NoDefaultSpinner spinner = (NoDefaultSpinner) ((ViewGroup)layoutParent)
                                                    .findViewById(
                                                            ExtendedDialog.DEFAULT_ADAPTER_VIEW_ID);
                                            spinner.setEnabled(true);
                                            spinner.setSelection(-1);

                                        }
                                    }
                                );

                                relativeLayout.addView(sPackageSpinner);

                                // Adds the guide to the same container as the method spinner, so
                                // the BELOW rule places it under that spinner.
                                ViewParent parentAdapter = parent.getParent();
                                ((ViewGroup) parentAdapter).addView(relativeLayout);
                            }

                            private void createBitPayGuide(final AdapterView<?> parent, SpinnerAdapter spinnerItemAdapter, SessionManager2 sessionManager2) {

                                // Builds the same guide as createPayPalGuide: method spinner
                                // disabled, a package spinner in a layout below it, and teardown
                                // in onNothingSelected.
                                parent.setEnabled(false);

                                final RelativeLayout relativeLayout = new RelativeLayout(
                                        parent.getContext());

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                params.addRule(RelativeLayout.BELOW, parent.getId());

                                relativeLayout.setLayoutParams(params);

                                // getAdapter
                                SpinnerItemAdapter<BaseSpinnerItem> sPacketAdapter =
                                        SpinnerItemAdapter.getAdapterForBaseItemArray(
                                                parent.getContext(),
                                                Packet.getEntries()
                                        );

                                final NoDefaultSpinner sPackageSpinner = new NoDefaultSpinner(parent.getContext());
                                // set data
                                sPackageSpinner.setAdapter(sPacketAdapter);
                                // set prompt
                                sPackageSpinner.setPrompt(
                                        getString(R.string.buy_package_dialog_select_package_prompt));
                                // register spinner item selected callback
                                sPackageSpinner.setOnItemSelectedListener(
                                        new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(
                                                    AdapterView<?> parent, View view, int position, long id) {

                                                // Looks up the chosen item by position in the
                                                // package spinner's own adapter list.
                                                BaseSpinnerItem selectedItem = (BaseSpinnerItem) sPackageSpinner
                                                        .getAsISSinnerItemAdapter()
                                                        .getSpinnerItems().get(position);
                                                selectedItem.getItemText();

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                                relativeLayout.removeAllViews();


                                                // The parent is read before removeView, since it is
                                                // gone after removal.
                                                ViewParent layoutParent = relativeLayout.getParent();
                                                ((ViewGroup)layoutParent).removeView(relativeLayout);
                                                NoDefaultSpinner spinner = (NoDefaultSpinner) ((ViewGroup)layoutParent)
                                                        .findViewById(
                                                                ExtendedDialog.DEFAULT_ADAPTER_VIEW_ID);
                                                spinner.setEnabled(true);
                                                spinner.setSelection(-1);

                                            }
                                        }
                                );

                                relativeLayout.addView(sPackageSpinner);

                                ViewParent parentAdapter = parent.getParent();
                                ((ViewGroup) parentAdapter).addView(relativeLayout);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Shows the dialog only if it exists and is not already on screen.
                        if(dialog!=null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        return true;
                    }
                });

        // Opens the packet comparison page in a browser and logs that help was opened.
        Preference buyTablePreference = new Preference(getActivity());

        buyTablePreference.setEnabled(true);
        buyTablePreference.setTitle(getString(R.string.buy_package_table_preference_title));
        buyTablePreference.setSummary(getString(R.string.buy_package_table_preference_summary));
        buyTablePreference.setOnPreferenceClickListener(
                new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        UtilsIntent.openURL(
                                getActivity(),
                                URLS.Torvavik.DatezoneMobiAddresses.PACKET_TABLE_URL);

                        getEventsInterface(getActivity()).sendActivationEvent(
                                "ActivationHelpOpened",
                                "PacketTable",
                                (userLogin));
                        return true;
                    }
                });

        // The category must exist in the XML; the cast fails if that key names another preference
        // type.
        final PreferenceCategory buyPreferenceCat = (PreferenceCategory)
                getPreferenceScreen().findPreference(
                getString(
                        R.string.
                                activationBuyPrefCategory_key
                ));
        buyPreferenceCat.addPreference(buyPreference);
        buyPreferenceCat.addPreference(buyTablePreference);

        packetListKey = getString(R.string.lpActivationPacket_key);
        activateButtonKey = getString(R.string.pBtnActivate_key);
        unlockCodeKey = getString(R.string.etActivationUnlockCode_key);
        // The change listener matches against this copy of the unlock code key.
        unlockCodeListenerKey =
                getString(R.string.etActivationUnlockCode_key);

        String catKey = getString(R.string.activationPrefCategory_key);
        // All three controls are looked up inside the activation category, so their keys must be
        // declared in that category in the XML.
        PreferenceCategory pc = (PreferenceCategory) findPreference(catKey);
        activatePreference = pc.findPreference(activateButtonKey);
        unlockCodePreference = (EditTextPreference) pc.findPreference(unlockCodeKey);
        packetListPreference = (IntListPreference) pc.findPreference(packetListKey);

        // Fills the list with the packet values and labels before any value is set on it.
        setupPackagesListPreference(packetListPreference,getSessionManager());

        // The activate button is the only entry point for activateClickListener.
        activatePreference.setOnPreferenceClickListener(activateClickListener);


        String limitUserCatKey = getString(R.string.activationUserLimitPrefCategory_key);
        // Each feature entry is looked up in the user-limit category; these summaries are reset by
        // setDefaultNotActivated and updated by validateUserPackets.
        PreferenceCategory pcUserLimit = (PreferenceCategory) findPreference(limitUserCatKey);
        mailAccessPreference = pcUserLimit.findPreference(
                getString(R.string.mailAccess_key));
        saveSearchAccessPreference = pcUserLimit.findPreference(
                getString(R.string.saveSearchAccess_key));
        accountingAccessPreference = pcUserLimit.findPreference(
                getString(R.string.accountingAccess_key));
        advertsPreference = pcUserLimit.findPreference(
                getString(R.string.advertsPreference_key));
        emojiPreference = pcUserLimit.findPreference(
                getString(R.string.emojiPreference_key));
        saveContentPreference = pcUserLimit.findPreference(
                getString(R.string.saveContentPreference_key));


        String limitAppCatKey = getString(R.string.activationAppLimitPrefCategory_key);
        PreferenceCategory pcAppLimit = (PreferenceCategory) findPreference(limitAppCatKey);
        // Replaces the entry found in the user-limit category, so from here on
        // accountingAccessPreference refers to the entry in the app-limit category, which
        // validateAppPackets updates.
        accountingAccessPreference = pcAppLimit.findPreference(
                getString(R.string.accountingAccess_key));


        ActivationRepository activation =
                getCurrentUser().getActivation();


        // Binds before the list is reset, so setValue(0) reaches preferenceChangeListener and
        // clears packetType and activationCode.
        getSettings().bindCurrentListener(getPreferenceManager(), preferenceChangeListener);

        packetListPreference.setValue(0);



        // Applies the enabled states directly, in case setValue(0) produces no change event, for
        // example when 0 was already stored.
        actDefault(getSettings());

        // Every summary is set to its not-activated text first; the validate passes then switch
        // only the active packets to their activated text.
        setDefaultNotActivated();
        validateUserPackets(activation);

        // Validation is done twice, first for the user's own packets and then for the application
        // activation, where packet 200 lives.
        activation = getSettings().getApplicationSafe().getAppActivation();

        validateAppPackets(activation);


        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            setLongSubAndTitle(
                    R.string.activationSettingsFragment_title_p1,
                    R.string.activationSettingsFragment_title_p2
            );
            ToolbarMenu menu =toolbar.getMenu();
            if(menu != null) {
                final Activity activity = getActivity();
                final Resources resources = activity.getResources();
                // Adds a toolbar item that opens a dialog listing the packets.
                final MenuItem myPackets = menu.add(
                        1,
                        resources.getString(R.string.my_packets_show),
                        R.drawable.info_draw_32,
                        true);

                myPackets.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The dialog is built once and kept; later taps reuse it.
                        if(myPacketsDialog == null) {
                            myPacketsDialog = ExtendedDialog.createThemedDialog(activity,
                                    getSessionManager(),
                                    resources.getString(R.string.my_packets),
                                    resources.getString(R.string.my_packets_description))
                                    .setCancelableAll(true);
                        }
                        if(myPacketsDialog != null) {
                            myPacketsDialog.setDismissButton(resources.getString(R.string.close));
                            ListView listView = myPacketsDialog.addListViewIfNone();
                            myPacketsDialog.disableDisallowInterceptOnList(true);
                            ListAdapter adapterView = listView.getAdapter();
                            // On the first open the list gets a new PacketAdapter; later opens
                            // refresh the existing adapter with the user's current activation.
                            if(adapterView == null) {
                                PacketAdapter packetAdapter = new PacketAdapter(getSessionManager());
                                listView.setAdapter(packetAdapter);
                            } else {
                               PacketAdapter pa = (PacketAdapter)myPacketsDialog
                                       .getUnwrappedAdapterFromAdapterView();
                                pa.update(getCurrentUser().getActivation());
                            }
                            if(!myPacketsDialog.isShowing()) {
                                myPacketsDialog.show();
                            }
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * With a fragment view, posts the restart after delay ms on that view and returns whether the
     * post was accepted; with no view, restarts immediately with the activity, or with null if pf
     * is null, and returns that call's result.
     */
    private boolean tryRestart(final PreferenceFragment pf, long delay) {
        final View view = pf != null ? pf.getView() : null;
        if (view != null) {
            return view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SessionManager.restartViaInstrumentation(view.getContext());
                }
            }, delay);
        } else {
            return SessionManager.restartViaInstrumentation(pf!=null ? pf.getActivity() : null);
        }
    }

    /**
     * Values and entries are parallel arrays from Packet, so entry i is shown for value i; the
     * session manager argument is not used.
     */
    private void setupPackagesListPreference(IntListPreference inListPreference,
                                             SessionManager2 sessionManager) {
        CharSequence[] slPacketValues = Packet.getValues();
        CharSequence[] slPacketEntries = Packet.getEntries();

        inListPreference.setEntryValues(slPacketValues);
        inListPreference.setEntries(slPacketEntries);
    }

    /**
     * Closes the packets dialog only when it exists and is showing; called on pause.
     */
    private void dismissDialog() {
        if(this.myPacketsDialog != null && this.myPacketsDialog.isShowing()) {
            this.myPacketsDialog.dismiss();
        }
    }

    /**
     * Gives each feature entry its not-activated summary and a click that opens that feature's
     * packet page and logs an ActivationHelpOpened event tagged with the feature.
     */
    private void setDefaultNotActivated() {

        accountingAccessPreference.setSummary(
                getString(R.string.accountingAccess_not_activated_summary));
        // Click listeners set here stay in place after a validate pass, which changes only the
        // summaries.
        accountingAccessPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(getActivity(), URLS.Torvavik.
                        DatezoneMobiAddresses.ACCOUNTING_PACKET_URL);
                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "Accounting",
                        userLogin);

                return true;
            }
        });

        mailAccessPreference.setSummary(
                getString( R.string.mailAccess_not_activated_summary));
        mailAccessPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(getActivity(), URLS.Torvavik.
                        DatezoneMobiAddresses.MAIL_PACKET_URL);
                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "Mail",
                        userLogin);

                return true;
            }
        });


        saveSearchAccessPreference.setSummary(
                getString( R.string.saveSearchAccess_not_activated_summary));
        saveSearchAccessPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(getActivity(), URLS.Torvavik.
                        DatezoneMobiAddresses.SEARCH_PACKET_URL);

                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "Search",
                        userLogin);

                return true;
            }
        });


        advertsPreference.setSummary(getString(R.string.advertsPreference_not_activated_summary));
        advertsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(getActivity(), URLS.Torvavik.
                        DatezoneMobiAddresses.ADVERTS_PACKET_URL);

                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "Adverts",
                        userLogin);

                return true;
            }
        });

        emojiPreference.setSummary(getString(R.string.emojiPreference_not_activated_summary));

        emojiPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(getActivity(), URLS.Torvavik.
                        DatezoneMobiAddresses.EMOJI_PACKET_URL);

                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "Emoji",
                        userLogin);

                return true;
            }
        });


        saveContentPreference.setSummary(getString(
                R.string.saveContentPreference_not_activated_summary));

        saveContentPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                UtilsIntent.openURL(
                        getActivity(),
                        URLS.Torvavik.DatezoneMobiAddresses.SAVE_CONTENT_PACKET_URL);

                getEventsInterface(getActivity()).sendActivationEvent(
                        "ActivationHelpOpened",
                        "SaveContent",
                        userLogin);

                return true;
            }
        });
    }

    /**
     * Walks the user's valid packets one at a time: each one found gets its feature summary set
     * and is marked validated, then the method calls itself again.
     */
    private void validateUserPackets(ActivationRepository activation) {
        // The recursion ends only when firstValidPacket returns null, so it relies on marking
        // packets validated so that firstValidPacket stops returning them.
        Validatable packet = activation.firstValidPacket();
        if (packet != null) {
            // Each known id switches one feature summary to its activated text; ids not listed are
            // still marked validated but change no summary.
            switch (packet.getId()) {
                case 310:
                    mailAccessPreference.setSummary(
                            getString(R.string.mailAccess_activated_summary));
                    break;
                case 311:
                    emojiPreference.setSummary(
                            getString(R.string.emojiPreference_activated_summary));
                    break;
                case 320:
                    saveSearchAccessPreference.setSummary(
                            getString(R.string.saveSearchAccess_activated_summary));
                    break;
                case 330:
                    advertsPreference.setSummary(
                            getString(R.string.advertsPreference_activated_summary));
                    break;
                case 340:
                    saveContentPreference.setSummary(
                            getString(R.string.saveContentPreference_activated_summary));
                    break;
            }
            packet.validated(true);
            validateUserPackets(activation);
        } else {
            // Once no valid packet is left, the repository's invalidateAllPackets is called before
            // returning.
            activation.invalidateAllPackets();
        }
    }

    /**
     * Runs the same recursive pass over the application activation; only id 200 changes a summary,
     * the accounting entry.
     */
    private void validateAppPackets(ActivationRepository activation) {
        Validatable packet = activation.firstValidPacket();
        if (packet != null) {
            switch (packet.getId()) {
                case 200:
                    accountingAccessPreference.setSummary(
                            getString(R.string.accountingAccess_activated_summary));
                    break;
            }
            packet.validated(true);
            validateAppPackets(activation);
        } else {
            activation.invalidateAllPackets();
        }
    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings()
                .bindCurrentListener(getPreferenceManager(), preferenceChangeListener);
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        dismissDialog();
        getSettings().unBindCurrentListener(getPreferenceManager());
    }

    @Override
    public void onActivationDone(ActivationRepository inActivation) {
        // Any activation that contains packet 200 is treated as an application activation: stored
        // on the application, saved with the device, and validated with validateAppPackets.
        boolean applicationActivation = inActivation.isInPacket(
                200
        );
        if (applicationActivation) {
            getSettings().getApplicationSafe().setAppActivation(inActivation);
            AndroidDevice device = (AndroidDevice) getSettings().getDeviceSafe();
            // Saved per app variant and version through the application context.
            AndroidDevice.saveActivation(getSettings().getContext(),
                    getSettings().getVariantWithVersion(),
                    inActivation);
            afterPostAppActivation(inActivation);
        } else {
            try {
                // A user activation is saved through the session manager; if this throws
                // InstantiationException, the trace is printed and neither afterCheck nor
                // validation runs.
                getCurrentUser().getActivation()
                        .saveActivation(getSessionManager(), inActivation);
                afterPostUserActivation(inActivation);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules a restart 10000 ms (10 s) later, or runs it at once if it cannot be posted, and
     * reports a system error whose text says which of the two happened.
     */
    private void restartWithError(PreferenceFragment pf) {
        boolean posted = tryRestart(pf, 10000L);
        onError(MessageManager.system.createMessageById(
                -1,
                "Error: BootThread not initialized. Restarting app " +
                        (posted ? "in 10 second!" : "immediate!")));
    }

    private void afterPostAppActivation(ActivationRepository inActivation) {
        afterCheck(inActivation);
        validateAppPackets(inActivation);
    }

    private void afterPostUserActivation(ActivationRepository inActivation) {
        afterCheck(inActivation);
        validateUserPackets(inActivation);
    }

    /**
     * Sets which controls are enabled from packetType and activationCode; does nothing when
     * settings is null.
     */
    private void actDefault(AppConfig settings) {
        if (settings != null) {
            // Unbinds first because setText(null) writes the preference, which would otherwise
            // call the change listener and run this method again.
            settings.unBindCurrentListener(getPreferenceManager());

            Context appContext = settings.getContext();
            Resources resources = appContext.getResources();
            // For example, packetType 5 with code "abc": the first branch locks the list and
            // enables the code field, then the code check enables activate and locks the code
            // field again.
            if (packetType != 0) {
                unlockCodePreference.setEnabled(true);
                packetListPreference.setEnabled(false);
            } else {
                packetListPreference.setEnabled(true);
                unlockCodePreference.setSummary(resources.getString(
                        R.string.etActivationUnlockCode_summary));
                unlockCodePreference.setText(null);
                activatePreference.setTitle(
                        resources.getString(R.string.pBtnActivate_activate_title));
                activatePreference.setSummary(null);
                activatePreference.setEnabled(false);
            }
            // With packetType nonzero and no code, only the unlock code field ends up enabled;
            // with packetType 0 and no code, only the packet list is enabled and the code field is
            // cleared.
            if (activationCode != null && !activationCode.equals(MessageManager.emptyString)) {
                activatePreference.setEnabled(true);
                unlockCodePreference.setEnabled(false);
            } else {
                activatePreference.setEnabled(false);
                activatePreference.setTitle(
                        resources.getString(R.string.pBtnActivate_activate_title));
                if (packetListPreference.isEnabled()) {
                    unlockCodePreference.setEnabled(false);
                    unlockCodePreference.setText(null);
                    unlockCodePreference.setSummary(
                            resources.getString(R.string.etActivationUnlockCode_summary));
                    activatePreference.setEnabled(false);
                } else {
                    unlockCodePreference.setEnabled(true);
                }
            }
            // Binds the listener again once every preference edit above is done.
            settings.bindCurrentListener(getPreferenceManager(),
                    preferenceChangeListener);
        }
    }

    /**
     * Turns the last response code into a user message, an event tag and a message code, then
     * shows and reports them.
     */
    private void afterCheck(ActivationRepository inActivation) {
        if (inActivation.getRequestType() == 1) {
        }
        // The message code stays -1 except for response 1, which gives 1, and response 2, which
        // gives 0.
        int msgCode = -1;
        String message;
        String details;

        // For example, response -2 gives the CodeUsedByOtherUser tag with code -1; any code not
        // listed falls to ActivationError.
        switch (inActivation.getLastResponseCode()) {
            case 1:
                msgCode = 1;
                message = "Aktywowano pakiet stosowny do podanego kodu aktywacyjnego.";
                details = "PacketActivated";
                break;
            case -1:
                message = "Podany kod jest niepoprawny.";
                details = "WrongCode";
                break;
            case -96:
                message = "Podano b\u0142\u0119dny pakiet! Skontaktuj si\u0119 z wydawc\u0105 aplikacji.";
                details = "WrongPacketSet";
                break;
            case -2:
                message = "Podany kod zosta\u0142 zarejestrowany przez innego u\u017cytkownika.";
                details = "CodeUsedByOtherUser";
                break;
            case 2:
                msgCode = 0;
                message = "Pakiet stosowny do kodu jest ju\u017c aktywowany na twoim koncie.";
                details = "PacketAlreadyActivated";
                break;
            default:
                message = "Wyst\u0105pi\u0142 b\u0142\u0105d! Pon\u00f3w lub skontaktuj si\u0119 z wydawc\u0105 aplikacji.";
                details = "ActivationError";
                break;
        }

        // The tag is sent as a string, not the message text, in the ActivationResponse event.
        getEventsInterface(getActivity()).sendActivationEvent(
                "ActivationResponse", details, userLogin);

        // The message replaces the checking state shown on the activate button and is also passed
        // to onError.
        activatePreference.setSummary(message);
        onError(MessageManager.system.createMessageById(msgCode, message));
    }

    /**
     * Puts the form into its checking state; actDefault or afterCheck later replace these texts.
     */
    private void check() {
        packetListPreference.setEnabled(false);
        unlockCodePreference.setEnabled(false);
        unlockCodePreference.setSummary(
                getString(R.string.etActivationUnlockCode_summary_checking));
        activatePreference.setEnabled(false);
        activatePreference.setTitle(
                getString(R.string.pBtnActivate_cheking_title));
    }

    @Override
    public Context getActivationContext() {
        return getActivity();
    }

    @Override
    public String onLinerShow(Liner liner) {
        return "OK";
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        packetListPreference.setValue(0);
        return true;

    }

    private String collectEmail(View mainView) {
        return "";
    }


    /**
     * Shared by every PayPal guide; setParentView is called each time a package is picked, so it
     * points to the most recent guide.
     */
    IOnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {
        {
            setEnabled(true);
        }

        @Override
        public void paymentSucceeded(final String payKey) {
            final View mainView = getParentView();
            try {
                final HttpClient client = HttpClient.getClient(getSettings());
                // The key store is set up with the view's context, or with null if no parent view
                // has been set.
                client.initializeKeyStore(mainView != null ? mainView.getContext() : null);

                // Both pairs are built with getPairUnEncoded and joined into one query.
                final String payKeyPair =
                        UtilsHttp.getPairUnEncoded("paypal_key", payKey);

                final String emailPair =
                        UtilsHttp.getPairUnEncoded("email", collectEmail(mainView));

                final String query = UtilsHttp.joinPairs(payKeyPair, emailPair);

                final HttpRawResponse post = client.postGetAsHttpRaw(
                        URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, query);

                // The response body is parsed as a JSON object into a string map.
                final HashMap<String, String> jsonMap = JsonMap.get(new JSONObject(post.getBody()));

                    // A reply without a status key makes equals run on null; that exception, like
                    // a failed post or bad JSON, ends in the catch below.
                    if (jsonMap.get("status").equals("66")) {
                        mainView.post(new Runnable() {

                            @Override
                            public void run() {
                                onCodeGenerated(jsonMap);
                            }

                        });
                    } else {
                        mainView.post(new Runnable() {

                            @Override
                            public void run() {

                            }

                        });
                    }
            } catch (Exception e) {
                e.printStackTrace();
                mainView.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }




        @Override
        public void paymentCanceled() {
            // Do Nothing
        }

        @Override
        public void paymentFailed(final String errorID,String errorMessage) {
            final View parentView = getParentView();
            switch (errorID) {
                case "-1":
                case "10802":
                    // Error ids "-1" and "10802" rebuild the checkout button on the UI thread;
                    // other ids are ignored.
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            // recreate payment view
                            View viewById = parentView.findViewById(PayPalInit.checkoutButtonViewId);
                            ViewGroup buttonView = (ViewGroup)parentView
                                    .findViewById(R.id.rlPaymentButtonParentView);
                            // The old checkout button is removed and the payment added again only
                            // when both views are found under the parent view.
                            if(viewById!=null && buttonView!=null) {
                                buttonView.removeView(viewById);
                                addPayPalPayment(parentView);
                            }
                        }

                        private void addPayPalPayment(View mainView) {
                        }
                    });
                    break;
            }
        }

    };
    private void onCodeGenerated(HashMap<String, String> jsonMap) {
    }



    @Override
    public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {

    }

    /**
     * Stores the message under id 10, then calls handleMessage directly, which runs on this thread
     * rather than going through a message queue.
     */
    public void onError(MessageManager.DefaultMessage inErrorForSender) {
        MessageManager.system.addNew(10, inErrorForSender);
        Message msg = new Message();
        msg.what = 10;
        msg.obj = this;
        new InformHandler(getActivity()).handleMessage(msg);
    }




}
