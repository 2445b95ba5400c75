/*
 * Starts a content request from the form that holds the clicked view. Spinners give a content URL
 * and request code. The form then has to pass the warning checkbox. With auth-code checking on,
 * the code typed in is sent for validation, either to the service or to the Dotpay code-check
 * endpoint. With it off, a GalleryResponse fetches the selected number of pages, unless the pager
 * already holds too many tabs. Results, progress and errors all go back to the processor given at
 * construction. On the auth path that processor is also cast to
 * GetRawSerializableResponse.RawResponseCallback, so it must implement that interface.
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
import java.util.AbstractMap;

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

public class FetchContentOnClickListener implements View.OnClickListener {
    /**
     * The request is refused when the pager adapter already holds more than this many pages. A
     * count of 4 still passes and a count of 5 is rejected, so at most five pages can exist.
     */
    private static final int MAX_ADDED_SEARCH_COUNT = 4;
    private final GalleryResponse.OnGalleryHolderListener _httpRawResponseProcessor;
    /**
     * Chooses between the auth-code path and the gallery path on each click; set by the
     * constructor and setRegCodeRequired.
     */
    private boolean _checkAuthCode = true;

    public FetchContentOnClickListener(GalleryResponse.OnGalleryHolderListener multipleRawResponseProcessorHolder,boolean checkAuthCode)
    {
        this._httpRawResponseProcessor = multipleRawResponseProcessorHolder;
        _checkAuthCode = checkAuthCode;
    }

    private Resources getResources()
    {
        return _httpRawResponseProcessor.getRRContext().getResources();
    }

    @Override
    public void onClick(View v) {
        View rootView = v.getRootView();
        String[] stringArrayContentEntries = getResources()
                .getStringArray(R.array.spContentWithoutLoginContent_entries);

        Spinner spContentType = (Spinner)rootView.findViewById(R.id.spContentType);

        // Key is the request code (3 for films, 1 for images) and value is the page URL. Both are
        // used only by the gallery path.
        AbstractMap.SimpleEntry<Integer, String> requestCodeFromSpinner = getRequestCodeFromSpinner(spContentType, stringArrayContentEntries);
        String url = requestCodeFromSpinner.getValue();
        int requestCode = requestCodeFromSpinner.getKey();


        Resources resources = rootView.getContext().getResources();
        CheckBox cbWarning = (CheckBox) rootView.findViewById(R.id.cbContentWithNoLoginWarning);
        // Blocks only when the checkbox is present, visible and unchecked. A hidden or missing
        // checkbox counts as accepted. When blocked, the error is shown and no request is made.
        if(cbWarning!=null && cbWarning.getVisibility() == View.VISIBLE && !cbWarning.isChecked()){
            String warning = resources.getString(R.string.need_actep_warning);
            cbWarning.setError(warning);
        }
        else // all cb checked
        {
            if(_checkAuthCode) {
                EditText etAgreementYes = (EditText) rootView.findViewById(R.id.etAuthCode);
                EditText etEmail = (EditText) rootView.findViewById(R.id.etEmail);
                String authCode = etAgreementYes.getText().toString();
                String email = etEmail.getText().toString();

                // Stops before any request when no e-mail is typed, after marking the field.
                if(email == null || email.isEmpty()){
                    etEmail.setError(resources.getString(R.string.no_email_set_text));
                    return; // no request without an e-mail
                }

                try {
                    // A code containing "CB_" anywhere is validated by the service with e-mail,
                    // code_type and code pairs. Any other code goes to Dotpay as a query built
                    // with "CBA".
                    boolean fromAdz = authCode.contains("CB_");

                    String query = null;
                    String emailPair = UtilsHttp.getPairUnEncoded("email", email);
                    String codeTypePair = UtilsHttp.getPairUnEncoded("code_type", "CB_");
                    String pairUnEncoded = UtilsHttp.getPairUnEncoded("code", authCode);
                    String queryAdz = UtilsHttp.joinPairs(emailPair, codeTypePair, pairUnEncoded);
                    if (fromAdz) {
                        query = queryAdz;
                    } else {
                        query = DotpayQuery.createDotpayQuery(authCode, "CBA");
                    }
                    // The URL is chosen with the same flag as the query, so each query goes to its
                    // matching endpoint.
                    String s = fromAdz ? URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE
                            : "https://ssl.dotpay.pl:443/check_code_fullinfo.php";
                    // The number 5 is passed to both the task and execute. The encoding-failure
                    // branch reports with the same 5, not with the spinner-derived request code.
                    _httpRawResponseProcessor.getExecutorProcessor()
                            .execute(new GetRawSerializableResponse(
                                    new GetRawSerializableResponse.RawResponseCallback() {
                                        @Override
                                        public PriorityExecutor getExecutorProcessor() {
                                            return _httpRawResponseProcessor.getExecutorProcessor();
                                        }

                                        // Responses and errors are forwarded through a cast of the
                                        // processor, which throws ClassCastException if it does
                                        // not implement RawResponseCallback.
                                        @Override
                                        public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable serializable) {
                                            ((GetRawSerializableResponse.RawResponseCallback) _httpRawResponseProcessor)
                                                    .onRawResponseSerializable(requestCode, response, serializable);
                                        }

                                        @Override
                                        public void onError(int requestCode, Serializable serializable, Exception e) {
                                            ((GetRawSerializableResponse.RawResponseCallback) _httpRawResponseProcessor)
                                                    .onError(requestCode, serializable, e);
                                        }

                                        @Override
                                        public Context getRRContext() {
                                            return _httpRawResponseProcessor.getRRContext();
                                        }

                                        @Override
                                        public String getCookies() {
                                            // No cookies are supplied to the validation request.
                                            return null;
                                        }

                                        @Override
                                        public AppConfig getSettings() {
                                            return _httpRawResponseProcessor.getSettings();
                                        }
                                    }, new GetRawSerializableResponse.AuthCodeParams(authCode), s, query,
                                    5
                            ), 5);
                } catch (UnsupportedEncodingException e1) {
                    // Encoding failures while building the query pairs go to the processor instead
                    // of being sent.
                    _httpRawResponseProcessor.onError(5, e1);
                }
            }
            else // no check auth code do query
            {
                Class<?> aClass = _httpRawResponseProcessor.getClass();

                // max added search check section
                if(aClass!=null && PagerItem.class.isAssignableFrom(aClass)) {
                    PagerTabs iPagered = ((PagerItem) _httpRawResponseProcessor).getIPagered();
                    if(iPagered!=null && iPagered.getPager() != null) {
                        PagerFragmentAdapter adapter = iPagered.getPager().getAsPagerFragmentAdapter();
                        if(adapter!=null  && adapter.getCount() > MAX_ADDED_SEARCH_COUNT){
                            _httpRawResponseProcessor.onError(requestCode,new UnsupportedOperationException("Generation result reached. Can't add more search as: "+ MAX_ADDED_SEARCH_COUNT));
                            return;
                        }
                    }
                }

                Spinner spPages = (Spinner)rootView.findViewById(R.id.spPages);
                // The pages spinner must hold Integer items for this cast to work.
                Integer pages =(Integer) spPages.getSelectedItem();
                String progressMessage = resources.getString(R.string.loading_albums_pleas_wait_text);
                // Progress is shown before the task is queued on the processor's executor.
                _httpRawResponseProcessor.showProgress(progressMessage);
                GalleryResponse getMultipleGalleryItemsFromRaw = new GalleryResponse(
                        _httpRawResponseProcessor,
                        pages,
                        url,
                        requestCode
                );
                _httpRawResponseProcessor.getExecutorProcessor()
                        .execute(getMultipleGalleryItemsFromRaw);

            }
        }
    }

    /**
     * Reads the type and gender spinners by selected item id and uses that id as an index into the
     * matching values arrays, so spinner positions must line up with those arrays. Example: gender
     * value "A" and type "B" with the first content entry selected give FILMS_PAGE + "a" + SLASH +
     * "b" + SLASH and code 3. Any other content entry gives IMAGES_PAGE with the same suffix and
     * code 1.
     */
    private AbstractMap.SimpleEntry<Integer, String> getRequestCodeFromSpinner(Spinner spContentType,
                                                                   String[] stringArrayContentEntries) {
        View rootView = spContentType.getRootView();
        String url;
        Spinner spType = (Spinner)rootView.findViewById(R.id.spType);
        int selectedItemTypeId = (int) spType.getSelectedItemId();
        String[] stringArrayTypeValues = getResources().getStringArray(R.array.spContentWithoutLoginType_values);
        String typeQuery = stringArrayTypeValues[selectedItemTypeId];
        Spinner spGender = (Spinner)rootView.findViewById(R.id.spGender);
        int selectedGenderId = (int) spGender.getSelectedItemId();
        String[] stringArrayGenderEntries = getResources().getStringArray(R.array.spContentWithoutLoginGender_values);
        String genderQuery = stringArrayGenderEntries[selectedGenderId];
        AbstractMap.SimpleEntry<Integer, String> entry;


        // The selected item is compared with the first content entry string, so films are chosen
        // only by that exact text.
        if(spContentType.getSelectedItem().equals(stringArrayContentEntries[0])){
            url = URLS.DatezoneUrls.FILMS_PAGE + genderQuery.toLowerCase() + ByteSymbols.SLASH + typeQuery.toLowerCase() + ByteSymbols.SLASH;

            entry = new AbstractMap.SimpleEntry<>(3,url);
        }
        else {
            url = URLS.DatezoneUrls.IMAGES_PAGE + genderQuery.toLowerCase() + ByteSymbols.SLASH + typeQuery.toLowerCase() + ByteSymbols.SLASH;
            entry = new AbstractMap.SimpleEntry<>(1,url);
        }
        return entry;
    }

    /**
     * Affects later clicks only.
     */
    public void setRegCodeRequired(boolean regCodeRequired) {
        this._checkAuthCode = regCodeRequired;
    }
}
