/*
 * Handles a click on a form that is found through the clicked view's root view. It does one of two
 * things. When a code check is required, it reads the code and e-mail, builds a query and queues a
 * raw HTTP request whose callback hands the response or error to the holder listener. Otherwise it
 * builds a URL from four spinner selections and queues a GalleryResponse task on the holder's
 * executor. A visible, unchecked warning checkbox stops both paths. The holder supplies context,
 * executor and settings, and receives every result.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerItem;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponse;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

public class FetchRatesOnClickListener implements View.OnClickListener {

    /**
     * Most search pages added beside the ranking form, whose own page the pager adapter counts
     * too: with 4 added (five pages) a fifth search is refused.
     */
    private static final int MAX_ADDED_SEARCH_COUNT = 4;

    /**
     * Serves both as the source of context, executor and settings and as the receiver of results.
     * The request wrapper casts it to GetRawSerializableResponse.RawResponseCallback when
     * forwarding, so a holder used with code checking must also implement that interface.
     */
    private final GalleryResponse.OnGalleryHolderListener _httpRawResponseProcessor;
    /**
     * Chooses between the code-check request and the gallery request on each click. The
     * constructor always overwrites the initial true, and setRegCodeRequired changes it for later
     * clicks.
     */
    private boolean _checkAuthCode = true;

    public FetchRatesOnClickListener(GalleryResponse.OnGalleryHolderListener multipleRawResponseProcessorHolder, boolean authCodeRequired) {
        _httpRawResponseProcessor = multipleRawResponseProcessorHolder;
        _checkAuthCode = authCodeRequired;
    }

    /**
     * Resources come from the holder's context, not the clicked view's; getRequestCodeFromSpinner
     * reads its value arrays through this.
     */
    private Resources getResources() {
        return _httpRawResponseProcessor.getRRContext().getResources();
    }

    @Override
    public void onClick(View view) {
        View _rootView = view.getRootView();
        // The URL is built before any check, so all four spinners must be present in this root
        // view even when the click ends up refused or takes the code-check path, which ignores the
        // URL.
        String url = getRequestCodeFromSpinner(_rootView);

        Resources resources = _rootView.getContext().getResources();

        CheckBox cbWarning = (CheckBox) _rootView.findViewById(R.id.cbRanksWithNoLoginWarning);
        // The click is blocked only when the checkbox exists, is visible and is unchecked; a
        // missing or hidden checkbox lets the request through.
        if (cbWarning != null && cbWarning.getVisibility() == View.VISIBLE
                && !cbWarning.isChecked()) {
            String warning = resources.getString(R.string.need_actep_warning);
            cbWarning.setError(warning);
        } else {
            if(_checkAuthCode) {
                EditText etAgreementYes = (EditText) _rootView.findViewById(R.id.etAuthCode);
                EditText etEmail = (EditText) _rootView.findViewById(R.id.etEmail);
                String authCode = etAgreementYes.getText().toString();
                String email = etEmail.getText().toString();
                if (email == null || email.isEmpty()) {
                    etEmail.setError(resources.getString(R.string.no_email_set_text));
                    return; // no request without an e-mail
                }
                try {
                    // Both query forms are built but only one is sent. A code containing "CB_"
                    // goes to the registration-code validation address with email, a fixed
                    // code_type and code pairs. Any other code goes through createDotpayQuery to
                    // the fixed external check address.
                    boolean fromAdz = authCode.contains("CB_");
                    String emailPair = UtilsHttp.getPairUnEncoded("email", email);
                    String codeTypePair = UtilsHttp.getPairUnEncoded("code_type", "CB_");
                    String pairUnEncoded = UtilsHttp.getPairUnEncoded("code", authCode);
                    String queryAdz = UtilsHttp.joinPairs(emailPair,codeTypePair,pairUnEncoded);

                    String query = fromAdz ? queryAdz : DotpayQuery.createDotpayQuery(authCode, "CBA");
                    String address = fromAdz ? URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE : "https://ssl.dotpay.pl:443/check_code_fullinfo.php";
                    // The anonymous callback forwards the response and error to the holder and
                    // reuses its executor, context and settings. It supplies no cookies. The code
                    // travels with the request as AuthCodeParams, so the response handler receives
                    // it as requestParams.
                    _httpRawResponseProcessor.getExecutorProcessor()
                            .execute(new GetRawSerializableResponse<>(new GetRawSerializableResponse.RawResponseCallback() {
                                @Override
                                public PriorityExecutor getExecutorProcessor() {
                                    return _httpRawResponseProcessor.getExecutorProcessor();
                                }

                                @Override
                                public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable requestParams) {
                                    ((GetRawSerializableResponse.RawResponseCallback) _httpRawResponseProcessor)
                                            .onRawResponseSerializable(requestCode, httpRawResponse, requestParams);
                                }

                                @Override
                                public void onError(int requestCode, Serializable requestParams, Exception exc) {
                                    ((GetRawSerializableResponse.RawResponseCallback) _httpRawResponseProcessor)
                                            .onError(requestCode, requestParams, exc);
                                }

                                @Override
                                public Context getRRContext() {
                                    return _httpRawResponseProcessor.getRRContext();
                                }

                                @Override
                                public String getCookies() {
                                    return null;
                                }

                                @Override
                                public AppConfig getSettings() {
                                    return _httpRawResponseProcessor.getSettings();
                                }
                            }, new GetRawSerializableResponse.AuthCodeParams(authCode), address, query, 5), 5);
                } catch (UnsupportedEncodingException e1) {
                    // An encoding failure while building either query is reported with the same
                    // code 5 used for the request itself, so the holder sees both outcomes under
                    // one code.
                    _httpRawResponseProcessor.onError(5, e1);
                }
            } else {
                // The search-count limit applies only when the holder is a PagerItem whose pager
                // has a PagerFragmentAdapter. Otherwise any number of searches is queued.
                // getCount() includes the form's own page.
                Class<?> aClass = _httpRawResponseProcessor.getClass();
                if(aClass != null && PagerItem.class.isAssignableFrom(aClass)) {
                    PagerTabs iPagered = ((PagerItem)_httpRawResponseProcessor).getIPagered();
                    if(iPagered != null && iPagered.getPager() != null) {
                        PagerFragmentAdapter asPagerFragmentAdapter = iPagered.getPager().getAsPagerFragmentAdapter();
                        if(asPagerFragmentAdapter != null && asPagerFragmentAdapter.getCount() > MAX_ADDED_SEARCH_COUNT) {
                            // The refusal uses code 7, the same code given to the gallery task
                            // below.
                            _httpRawResponseProcessor.onError(7, new UnsupportedOperationException(
                                    "Generation result reached. Can't add more search as: " +MAX_ADDED_SEARCH_COUNT));
                            return;
                        }
                    }
                }
                //noinspection ConstantConditions
                _httpRawResponseProcessor.showProgress(resources.getString(R.string.loading_albums_pleas_wait_text));
                // The holder receives the parsed result; the URL from the spinners and the value 7
                // are passed through unchanged.
                GalleryResponse getMultipleGalleryItemsFromRaw = new GalleryResponse(
                        _httpRawResponseProcessor,
                        0,
                        url,
                        7);
                _httpRawResponseProcessor.getExecutorProcessor().execute(getMultipleGalleryItemsFromRaw);
            }
        }
    }

    /**
     * Maps each spinner's selected item id to the entry at that index in its values array, so each
     * spinner's ids must match positions in its array. An id past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getRequestCodeFromSpinner(View rootView) {
        // Country and region have no spinner and are always sent as any/any.
        String countryAndRegionQuery = "any/any";
        Spinner spPeriod = (Spinner) rootView.findViewById(R.id.spRanksPeriod);
        int selectedPeriod = (int) spPeriod.getSelectedItemId();
        String[] stringArrayPeriodsEntries = getResources().getStringArray(R.array.spRanksPeriod_values);
        String periodQuery = stringArrayPeriodsEntries[selectedPeriod];

        Spinner spGender = (Spinner) rootView.findViewById(R.id.spRanksGender);
        int selectedGenderId = (int) spGender.getSelectedItemId();
        String[] stringArrayGenderEntries = getResources().getStringArray(R.array.spContentWithoutLoginGender_values);
        String genderQuery = stringArrayGenderEntries[selectedGenderId];

        Spinner spAge = (Spinner) rootView.findViewById(R.id.spRanksAge);
        int selectedAgeId = (int) spAge.getSelectedItemId();
        String[] stringArrayAgeEntries = getResources().getStringArray(R.array.spRanksAge_values);
        String ageQuery = stringArrayAgeEntries[selectedAgeId];

        Spinner spType = (Spinner) rootView.findViewById(R.id.spRanksType);
        int selectedItemTypeId = (int) spType.getSelectedItemId();
        String[] stringArrayTypeValues = getResources().getStringArray(R.array.spRanksContent_values);
        String typeQuery = stringArrayTypeValues[selectedItemTypeId];

        // Segments are joined by ByteSymbols.SLASH_STRING in a fixed order: period, gender, age,
        // country/region, type. For selections P, G, A, T the path is P, G, A, any/any, T between
        // separators, appended to RANKS_PAGE.
        String query = periodQuery + ByteSymbols.SLASH_STRING +
                genderQuery + ByteSymbols.SLASH_STRING +
                ageQuery + ByteSymbols.SLASH_STRING +
                countryAndRegionQuery + ByteSymbols.SLASH_STRING +
                typeQuery;

        String url = URLS.DatezoneUrls.RANKS_PAGE + query;
        return url;
    }

    /**
     * Takes effect on the next click; a request already queued keeps the path it was sent on.
     */
    public void setRegCodeRequired(boolean value) {
        _checkAuthCode = value;
    }
}
