/*
 * Shows a user's virtual-currency account: when the view is created it fills a period spinner,
 * colours the tier labels by account level, colours two tables and wires a button that fetches
 * registered events. Pressing the button clears the events table, writes a header row, builds a
 * query from the account and the chosen number of days, and starts a raw HTTP request. The
 * response is flattened into a string map, and for each configured callback name a JSON array of
 * events is read. Each event becomes a table row while its amount is summed, and a footer row
 * shows the total. Server state codes map to letters through getStatusDesignation, and
 * getStatusColor maps those letters to colours.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.NoDefaultSpinner;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.tiers.VirtualCurrencyTierInfo;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Fragment zarejestrowanych zdarzeń wirtualnego konta użytkownika
 */
public class VirtualCurrencyRegisteredEventsFragment extends VirtualCurrencyFragment {

    /**
     * Metoda onCreateView fragmentu
     *
     * @param inflater           inflater widoków
     * @param container          kontener widoków
     * @param savedInstanceState zapakowane dane instancji
     * @return zwraca utworzony widok
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.registered_vcurrency_events_fragment_layout,container,false);
        return view;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        //nie pozwalaj na focus
        if (view == null) {
            getLogger().warn("Null resources view in {}", StackTraceInfo.getCurrentMethodName());
        } else {
            // Only the root is made non-clickable, non-focusable and disabled; setEnabled on a
            // ViewGroup does not cascade, so children such as the button below stay usable.
            view.setClickable(false);
            view.setFocusable(false);
            view.setEnabled(false);
        }
        //zasoby widoku
        Resources resources = view != null ? view.getContext().getResources() : null;
        LinearLayout llSpDaysHolder = view != null ?
                (LinearLayout)view.findViewById(R.id.llPeriodDaysSpinnerHolder) :
                null;
        // The holder is filled only while empty, so running this again on the same view does not
        // add a second spinner.
        if(llSpDaysHolder!=null && llSpDaysHolder.getChildCount() == 0) {
            Context context = llSpDaysHolder.getContext();
            NoDefaultSpinner PeriodDaysSpinner = new NoDefaultSpinner(context);
            SpinnerItemAdapter<BaseSpinnerItem> spinnerAdapter = SpinnerItemAdapter.getAdapterForBaseItemArray(context, R.array.period_days);
            spinnerAdapter.setSettings(tryGetSettingsNotThrow());
            PeriodDaysSpinner.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            PeriodDaysSpinner.setAdapter(spinnerAdapter);
            // resources is non-null here because a non-null holder implies a non-null view.
            PeriodDaysSpinner.setPrompt(resources.getString(R.string.select_period));
            llSpDaysHolder.addView(PeriodDaysSpinner);
        }
        //stan konta
        TextView tier_value = view != null ?
                (TextView)view.findViewById(R.id.tv_my_vc_account_tier_value) :
                null;
        TextView tier_benefits_value = view != null ?
                (TextView)view.findViewById(R.id.tv_my_vc_account_tier_benefits_val) :
                null;
        //set up
        if(tier_value!=null && hasVirtualCurrencyAccountSet()) {
            // The level selects four resource ids from VirtualCurrencyTierInfo: text colour,
            // background colour, level name and benefits text.
            int level = getVirtualCurrencyAccount().getLevel();
            // Fallbacks used when resources is null: -1 as an ARGB int is opaque white text,
            // 0x00000000 is a fully transparent background, and the labels get empty text.
            int text_color = -1;
            int bg_color = 0x00000000;
            String level_name = ByteSymbols.EMPTY;
            if(resources!=null) {
                text_color = resources.getColor(VirtualCurrencyTierInfo.getTextColor(level));
                bg_color = resources.getColor(VirtualCurrencyTierInfo.getBgColor(level));
                level_name = resources.getString(VirtualCurrencyTierInfo.getLevelName(level));
            }
            tier_value.setBackgroundColor(bg_color);
            tier_value.setTextColor(text_color);
            tier_value.setText(level_name);
            String benefits = ByteSymbols.EMPTY;
            if(resources!=null) {
                benefits = resources.getString(VirtualCurrencyTierInfo.getBenefitsResId(level));
            }
            // The benefits label reuses the tier label's colours so both read as one tier badge.
            tier_benefits_value.setBackgroundColor(bg_color);
            tier_benefits_value.setTextColor(text_color);
            tier_benefits_value.setText(benefits);
        }
        TableLayout tlReservationTable =
                 view != null ?
                    (TableLayout)view.findViewById(R.id.tlVirtualCurrencyAccountGatherTable) :
                    null;
        // Both tables get the app settings' colours as soon as the view is set up, before any rows
        // are fetched.
        UtilsGraphics.traversalColorizeTabLayout(tlReservationTable,true,getSettings());
        TableLayout tlGatheringEvents =
                 view != null ?
                        (TableLayout)view.findViewById(R.id.tlVirtualCurrencyAccountGatheringEventsTable) :
                        null;
        UtilsGraphics.traversalColorizeTabLayout(tlGatheringEvents,true,getSettings());
        ThinButton btGetRegisteredEvents = view != null ?
                (ThinButton)view.findViewById(R.id.btGetRegisteredEvents) :
                null;
        if(btGetRegisteredEvents!=null) {
            // The button background comes from the primary colour in the app settings.
            btGetRegisteredEvents.setBackgroundDrawable(getSettings().getPrimColor().getDrawable());
            // Copied into a final local so the anonymous listener and the nested response callback
            // can capture it.
            final TableLayout layout = tlGatheringEvents;
            btGetRegisteredEvents.setOnClickListener(new View.OnClickListener() {

                // A static field in an anonymous class is legal only as a compile-time constant;
                // the same value tags the request and is matched when the response arrives.
                public static final int REQUEST_CODE = 0x01;
                @Override
                public void onClick(final View v) {
                    /** zablokuj przycisk**/
                    v.setEnabled(false);
                    // Clearing and then adding the header means each press rebuilds the table from
                    // scratch rather than appending to earlier results.
                    layout.removeAllViews();
                    addHeader(layout,getSettings());
                    /** wyślij żądanie danych użytkownika **/
                    Account account = getVirtualCurrencyAccount();
                    // Reads the spinner choice, falling back to 7 days.
                    int period_days = getPeriod(v);
                    VirtualCurrencyAccountUser user = VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(account,null);
                    // The query combines the account user's data with the action string "gre" and
                    // the period in days.
                    String query =  user.getQuery("gre", period_days);
                    GetRawSerializableResponse callback = new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawResponseCallback() {
                        @Override
                        public String getCookies() {
                            return null;
                        }

                        @Override
                        public AppConfig getSettings() {
                            return tryGetSettingsNotThrow();
                        }

                        @Override
                        public PriorityExecutor getExecutorProcessor() {
                            // Uses the shared priority executor from PoolApp, looked up with the
                            // activity context returned by getRRContext.
                            return PoolApp.pEx(getRRContext());
                        }

                        @Override
                        public void onRawResponseSerializable(int requestCode,
                                                              HttpRawResponse response,
                                                              Serializable data) {
                            // Only REQUEST_CODE is handled; any other code skips parsing but still
                            // reaches the re-enable below.
                            switch (requestCode) {
                                case REQUEST_CODE: {
                                    try {
                                        // Nested JSON values appear in the flat map under
                                        // composite keys built by UtilsJSON.concatAsComplexKey.
                                        HashMap<String, String> resArrayMap = JsonMap.tryGetFromHttpRawResponse(response);
                                        String result = resArrayMap.get("result");
                                        // "OK" only when "result" has no plain string value but
                                        // exists as a complex field, i.e. it is an object or
                                        // array. A plain value such as "result":"denied" gives
                                        // "error", and so does a missing "result".
                                        String status = result == null && UtilsJSON.hasComplexField(resArrayMap,"result") ? "OK" : "error";
                                        switch (status) {
                                            case "error":
                                                // Thrown into the catch below, which routes it to
                                                // onError.
                                                throw new LocalizedException(resArrayMap);
                                            case "OK":
                                            default: {
                                                int total_amount = 0;
                                                if (URLS.Torvavik.CallbackNames.CALLBACK_NAMES != null) {
                                                    // For each name, the array stored under the
                                                    // composite key of "result" and that name is read. A
                                                    // missing key gives whatever getAsArray returns for
                                                    // null; a null array makes addAmount add nothing and
                                                    // return 0.
                                                    for (String action_times : URLS.Torvavik.CallbackNames.CALLBACK_NAMES) {
                                                        String arrayAsText = resArrayMap.get(UtilsJSON.concatAsComplexKey("result", action_times));
                                                        JSONArray callbackArray = UtilsJSON.getAsArray(arrayAsText);
                                                        total_amount += addAmount(callbackArray,layout);
                                                    }
                                                }
                                                // The footer is added even when no rows were found,
                                                // showing a total of 0.
                                                addFooter(layout,total_amount);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Resolves to the onError of this anonymous callback,
                                        // which reports the exception and re-enables the button.
                                        onError(REQUEST_CODE,data, e);
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            // Re-enables after every path, including a request code that matched
                            // no case.
                            v.setEnabled(true);
                        }

                        @Override
                        public Context getRRContext() {
                            // getActivity returns null while the fragment is not attached to an
                            // activity.
                            return getActivity();
                        }

                        @Override
                        public void onError(int requestCode,
                                            Serializable state,
                                            Exception e) {
                            trySendExceptionViaInformHandler(29, e);
                            // Re-enabling on failure lets the user retry.
                            v.setEnabled(true);
                        }
                    }, account, URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL, query, REQUEST_CODE);
                    // Starts the request; its outcome comes back through onRawResponseSerializable
                    // or onError.
                    callback.executeSelfOnProcessor();
                }
            });
        }
    }

    /**
     * Metoda zwraca okres czasu wybraty z comboboxa
     *
     * @param v widok przycisku
     * @return zwraca podaną liczbę dni
     */
    private int getPeriod(View v) {
        // Seven days is used when no spinner is found, the found view is not a NoDefaultSpinner,
        // or nothing is selected.
        int def_value = 7;
        // Searches from the root view by a fixed spinner id, so it finds whichever view in the
        // whole hierarchy carries that id.
        View spinnerView = v.getRootView().findViewById(NoDefaultSpinner.NODEF_SPINNER_VIEW_DEFAULT_ID);
        // isAssignableFrom also accepts subclasses of NoDefaultSpinner.
        if(spinnerView!=null && NoDefaultSpinner.class.isAssignableFrom(spinnerView.getClass())) {
            NoDefaultSpinner spinner = (NoDefaultSpinner)spinnerView;
            BaseSpinnerItem item = (BaseSpinnerItem)spinner.getSelectedItem();
            // A selected item whose value is "30" gives 30; with no selection null is passed
            // together with the default 7.
            return UtilsInt.string2Int((item!=null ? item.getValue() : null),def_value,true);
        }
        return def_value;
    }

    /**
     * Metoda wołana przez pop up fragment podczas wyświetlania go
     * Umożliwia nadanie opcji confirmacji dialogu pop up
     *
     * @param liner liner wykonujący pop up
     * @return zwraca napis
     */
    @Override
    public String onLinerShow(Liner liner) {
        // With a liner, the confirm label is the localized "OK" string taken from the liner's own
        // context; without one, the choice is left to the superclass.
        return liner !=null ? liner.getView().getContext().getResources().getString(R.string.OK) : super.onLinerShow(liner);
    }

    /**
     * Metoda dodaje stopę dodanych wierszy sumy
     *
     * @param layout       layout
     * @param total_amount całkowita wartość
     */
    private void addFooter(final TableLayout layout, int total_amount) {
        // When the layout is null the label stays null, and addEntry then adds nothing because it
        // finds no context.
        Resources res = layout!= null ? layout.getContext().getResources() : null;
        String total_amount_text = res!=null ? res.getString(R.string.total_amount_text): null;
        // A total of 150 is shown as "150 DZ" with an empty time column. Status "-2" maps to the
        // empty designation, which getStatusColor paints white255.
        addEntry(layout,total_amount_text, String.valueOf(total_amount) + ByteSymbols.SPACE_STRING + "DZ", ByteSymbols.EMPTY,getStatusDesignation("-2"));
    }

    /**
     * Metoda dodaje nagłówek do layoutu
     * @param layout tabela
     * @param settings konfiguracja zastosowania
     */
    private void addHeader(final TableLayout layout, AppConfig settings) {
        Resources resources = layout!=null ? layout.getContext().getResources() : null;
        if(resources!=null) {
            String action = resources.getString(R.string.action_text);
            String amount = resources.getString(R.string.value_text);
            String time = resources.getString(R.string.time_text);
            String status = resources.getString(R.string.status_text);
            // The header row uses the same addEntry path as data rows, so its four columns line up
            // with them.
            addEntry(layout,action,amount,time,status);
            // Runs after addEntry so the header row is already in the table when colours are
            // applied.
            UtilsGraphics.traversalColorizeTabLayout(layout,true,settings);
        } else {
            getLogger().warn("Null resources in {}",StackTraceInfo.getCurrentMethodName());
        }
    }

    /**
     * Metoda dodająca wiersze do tabeli
     *
     * @param armArray tablica zdarzeń
     * @return całkowita wartosc akcji wykonanych
     */
    private int addAmount(JSONArray armArray, final TableLayout layout) {
        // Returns the sum of all parsed amounts; a null array gives 0 and adds no rows.
        int total_amount = 0;
        if(armArray!=null) {
            try {
                // A JSONException while converting discards the whole array, so none of its events
                // are shown or counted.
                List<JSONObject> jobjList = ConversionsJson.getJSONObjectListFromJSONArray(armArray);
                for(JSONObject jobj : jobjList) {
                    // Each event is handled on its own: a NumberFormatException skips only that
                    // event, with no row added and nothing counted.
                    String amount = "0";
                    try {
                        HashMap<String,String> actionTime = JsonMap.get(jobj);
                        String action = actionTime.get("action");
                        amount = actionTime.get("amount");
                        String tstampValue = actionTime.get("tstamp");
                        long time =
                                0;
                        try {
                            // First the value is tried as a formatted date; on ParseException it
                            // is retried as a Unix-seconds number converted to milliseconds.
                            time =  UtilsTime.getViaSDFUnix(tstampValue).getTime();
                        } catch (ParseException e1) {
                            getLogger().warn(e1.getMessage());
                            try {
                                time = UtilsTime.unixToMillis(Long.parseLong(tstampValue));
                            } catch (NumberFormatException e2) {
                                getLogger().warn(e2.getMessage());
                            }
                        } finally {
                            // Only a parsed time is reformatted for display; otherwise the raw
                            // string from the server is shown as received.
                            if(time!=0) {
                                tstampValue = UtilsTime.getDDmmYY_HHmm(time);
                            }
                        }
                        // Fractions are cut off before summing: "12.75" becomes "12", and "-3.5"
                        // becomes "-3".
                        if(amount.contains(ByteSymbols.DOT_STRING)) {
                            amount = UtilsManipulation.split(amount,ByteSymbols.DOT_STRING)[0];
                        }
                        // A non-numeric amount throws here, before addEntry, so its row is never
                        // added.
                        total_amount += Integer.parseInt(amount);
                        // A missing "state" is mapped the same as "0".
                        String status = getStatusDesignation(actionTime.get("state"));
                        addEntry(layout,action,amount,tstampValue,status);
                    } catch(NumberFormatException pe) {
                        getLogger().warn(pe.getMessage());
                    }
                }
            } catch (JSONException e) {
                getLogger().warn(e.getMessage());
            }
        }
        return total_amount;
    }

    /**
     * Metoda przemapowywuje nazwy statusów na ich reprezentacje znakowe.
     *
     * @param status stan z serwera
     *
     * @return zwraca reprezentację znakową stanu
     */
    @VirtualCurrencyAccount.StatusDesignation
    private String getStatusDesignation(@VirtualCurrencyAccount.Status String status) {
        // "-1" gives "R", "0" or null gives "P", "1" gives "C", and "-2" gives the empty
        // designation used by the footer; any other value, e.g. "5", keeps the default "P".
        String mapped_status = "P";
        if(status==null) {
            status = "0";
        }
        switch(status) {
            case "-1": {
                mapped_status = "R";
                break;
            }
            case "0": {
                mapped_status = "P";
                break;
            }
            case "1": {
                mapped_status = "C";
                break;
            }
            case "-2":
                mapped_status = "";
                break;
        }
        return mapped_status;
    }

    /**
     * Metoda mapująca reprezentację znakową statusu na kolor
     *
     * @param designation reprezentacja znakowa statusu
     * @return zwraca zindeksowany kolor
     */
    @ColorRes
    private int getStatusColor(@VirtualCurrencyAccount.StatusDesignation String designation) {
        // null or any unlisted designation ends up orange4, the same as "P"; "R" is red, "C"
        // green, and the empty footer designation white255.
        if(designation== null) {
            designation = "P";
        }
        int color = R.color.orange4;
        switch(designation) {
            case "R":
                color = R.color.red;
                break;
            case "P":
                color = R.color.orange4;
                break;
            case "C":
                color = R.color.green;
                break;
            case "":
                color = R.color.white255;
                break;
        }
        return color;
    }

    /**
     * Metoda dodaje  wiersz do tabeli w interfejsie
     *
     * @param layout kontrolka
     * @param action akcja
     * @param amount wartosc
     * @param time czas
     * @param status status w postaci znakowej
     */
    private void addEntry(final TableLayout layout,
                          String action, String amount, String time,
                          @VirtualCurrencyAccount.StatusDesignation String status) {
        Context context = layout!=null ? layout.getContext() : null;
        // Without a layout nothing is added; callers rely on this instead of checking for null
        // themselves.
        if(context!=null) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            // The row is attached to the table first and then filled with four cells in order:
            // action, amount, time, status.
            layout.addView(row);
            /**dodaj kolumnę 1**/
            TextView text = new TextView(context);
            text.setText(action);
            text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            row.addView(text);
            /**dodaj kolumnę 2**/
            TextView dateTime = new TextView(context);
            dateTime.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            // Despite the variable name, the second column shows the amount.
            dateTime.setText(amount);
            row.addView(dateTime);
            /**dodaj kolumnę 3**/
            text = new TextView(context);
            text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            text.setText(time);
            row.addView(text);
            /**dodaj kolumnę 4**/
            text = new TextView(context);
            text.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            text.setText(status);
            // Only the status column is coloured, by the resource chosen in getStatusColor for its
            // designation.
            text.setTextColor(context.getResources().getColor(getStatusColor(status)));
            row.addView(text);
        }
    }

    /**
     * Metoda zwraca znak czy pokazać przycisk wymuszający uaktualnienie konta
     *
     * @return zwraca true  to pokaż
     */
    @Override
    public boolean showForceUpdateButton() {
        // Always false, so this fragment never offers the force-update button.
        return false;
    }

    /**
     * Metoda umozliwia podanie tytułu aktywności
     *
     * @return zwraca tytuł ustawiony przez fragment
     */
    @Override
    public String onGetTitle(Context context) {
        // Without a context there is no title and null is returned.
        return context != null ?
                context.getResources().getString(R.string.registered_virtual_currency_account_events_fragment_title) :
                  null;
    }

}
