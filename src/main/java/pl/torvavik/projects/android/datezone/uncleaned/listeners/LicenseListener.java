/*
 * Drives a license-key dialog and handles the key check it sends. adjust() runs only for settings
 * marked pro.v1 or beta.v1 and an ExtendedDialog. It adds an info icon, swaps button 22 for a
 * cancel button 23, fills the expiry message and adds a key prompt. A non-empty key is sent as a
 * vlic query to the validation address. The response feeds the activation repository, and a
 * successful add may be saved on the device. Every outcome, success included, is passed to
 * onError. That shows it through the ServiceInformActivity inform handler, whose OK action closes
 * the dialog through the parent listener. setSettings must be called before adjust or any request,
 * since context and executor come from the settings.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

import pl.torvavik.base.android.activities.ServiceInformActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.IOnExceptionMessage;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.license.LicenseInfo;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.device.AndroidDevice;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.listeners.DialogAdjuster;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;

public class LicenseListener extends DismissErrorListener implements GetRawSerializableResponse.RawResponseCallback, DialogAdjuster {

    /**
     * Gates the pro and beta behaviour and supplies the context that getRRContext and
     * getExecutorProcessor read.
     */
    private AppConfig _settings;
    /**
     * Kept from adjust so button handlers, response dismissal and the error liner act on the same
     * dialog; it stays null if adjust never matched.
     */
    private ExtendedDialog _extendedDialog;

    @Override
    public AppConfig getSettings() {
        return _settings;
    }

    @Override
    public void setSettings(AppConfig settings) {
        _settings = settings;
    }

    @Override
    public void adjust(DialogInterface dialog) {
        AppConfig settings = getSettings();
        if (settings != null && (settings.is("pro.v1") || settings.is("beta.v1"))) {
            if (dialog != null && ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {
                //noinspection all
                _extendedDialog = (ExtendedDialog) dialog;
                _extendedDialog.setIcon(R.drawable.info_draw_32, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The info icon opens the about dialog on top of this one.
                        WindowType.ABOUT_INFO.createDialog(_extendedDialog.getContext()).show();
                    }
                });
                final String versionVariant = settings.getVariantWithVersion();
                Resources resources = _extendedDialog.getResources();
                // Button 22 is removed and cancel 23 is routed through this class's onClick, so
                // the pro.v1 check below also applies to cancel.
                _extendedDialog.removeButton(22);
                _extendedDialog.setButton(23, resources.getString(R.string.cancel_text), new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        LicenseListener.this.onClick(_extendedDialog, 23);
                    }
                });
                String string1 = resources.getString(R.string.license_pro_expired);
                // The pattern escapes DOLLAR_STRING so that DOLLAR_STRING followed by 1 matches
                // literally and becomes the site address. Only then are the remaining
                // DOLLAR_STRING occurrences replaced by the version variant. Doing it the other
                // way round would rewrite the first character of the numbered placeholder too.
                String patterStr = "\\" + ByteSymbols.DOLLAR_STRING + "1";
                Pattern compile = Pattern.compile(patterStr);
                String s = compile
                        .matcher(string1).replaceAll(URLS.Torvavik.FULL_SECURE_APP_SITE_ADDRESS_NO_PORT);
                _extendedDialog.setMessage(
                        s.replace(ByteSymbols.DOLLAR_STRING, versionVariant));
                _extendedDialog.addPromptView(new IOnInput() {
                    @Override
                    public boolean onInputGathered(ExtendedDialog sender, CharSequence inputChars) {
                        // The keyboard is hidden on every OK press. An empty key only sets an
                        // error on the field and sends nothing.
                        UtilsApp.hideSoftInput(sender.getContext());
                        EditText promptInputView = sender.getPromptInputView();
                        if (promptInputView != null) {
                            Editable text = promptInputView.getText();
                            if(text == null || text.toString().isEmpty()){
                                String error = resources.getString(R.string.missing_license_key);
                                promptInputView.setError(error);
                            } else {
                                // If present, button 22 is disabled and relabelled while the check
                                // runs, so it cannot start a second request.
                                ThinButton button = _extendedDialog.getButton(22);
                                if(button != null) {
                                    button.setEnabled(false);
                                    button.setText(R.string.checking_license);
                                }
                                String s = text.toString();
                                // The query carries action vlic, the key as lic and the version
                                // variant as lict. LicenseInfo holds key and variant as the
                                // request params so the response handler can read the variant
                                // back.
                                String pairAction = UtilsHttp.getPairUnEncoded("action", "vlic");
                                String pairLic = UtilsHttp.getPairUnEncoded("lic", s);
                                String licType = UtilsHttp.getPairUnEncoded("lict", versionVariant);
                                String query = UtilsHttp.joinPairs(pairAction, pairLic, licType);
                                new GetRawSerializableResponse<>(LicenseListener.this,
                                        new LicenseInfo(s,
                                                versionVariant),
                                        URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE,
                                        query)
                                        .executeSelfOnProcessor();
                            }

                        }
                        return false;
                    }

                    @Override
                    public void onDismiss(ExtendedDialog sender) {

                    }

                    @Override
                    public void onCancel(ExtendedDialog sender) {

                    }

                    @Override
                    public boolean onAdd(ExtendedDialog sender) {
                        return false;
                    }
                },resources.getString(R.string.OK));
                _extendedDialog.getPromptInputView().setHint(resources.getString(R.string.license_key_hint));
            }
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (getSettings() == null || !getSettings().is("pro.v1")) {
            super.onClick(dialog, which);
        }
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable requestParams) {
        // Responses are acted on only while the activity is a ServiceInformActivity; otherwise
        // they are dropped and the dialog stays open.
        Activity activity = getActivity();
        if(activity != null && ServiceInformActivity.class.isAssignableFrom(activity.getClass())) {
            if(_extendedDialog != null && _extendedDialog.isShowing()) {
                //noinspection ConstantConditions
                _extendedDialog.dismiss();
            }
            ServiceInformActivity activitySis = (ServiceInformActivity) activity;
            HashMap<String, String> stringStringHashMap = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
            String result = stringStringHashMap != null ? stringStringHashMap.get("result") : null;
            // A missing result key, unparseable JSON or result "error" all become errors. With
            // status 200 the server's map builds the exception; any other status gives
            // LocalizedException(-404).
            if(result == null || result.equals("error")) {
                onError(requestCode, requestParams,
                        isResultOk(httpRawResponse) ? new LocalizedException( stringStringHashMap) : new LocalizedException(-404));
            } else {
                final String versionVariant = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(LicenseInfo.class, requestParams).getVersionVariant();
                Context appContext = getSettings().getContext();
                ActivationRepository activation = getSettings()
                        .getApplicationSafe().getAppActivation();
                // The value from addPacketFromResponse becomes the reported id. Only -139 triggers
                // saving the activation for this variant, and a failed save turns it into -140.
                int resultId = activation.addPacketFromResponse(httpRawResponse);
                if(resultId == -139) {
                    AndroidDevice deviceSafe = (AndroidDevice) getSettings().getDeviceSafe();
                    boolean putString = AndroidDevice.saveActivation(appContext, versionVariant,
                            activation);
                    if(!putString) {
                        // saving the activation failed
                        resultId = -140;
                    }
                }
                // The outcome id is always delivered through onError, so success and failure share
                // one display path.
                onError(requestCode, requestParams, new LocalizedException(resultId)
                        .setOnMessageGetCallback(new IOnExceptionMessage() {
                            @Override
                            public String onMessageGet(String mnessageGot, int resForId) {
                                String message = mnessageGot;
                                if(resForId == R.string.license_pro_expired) {
                                    String rep = ByteSymbols.DOLLAR_STRING + "1";
                                    message =
                                            mnessageGot.replaceAll(rep,
                                                    URLS.Torvavik
                                                    .FULL_SECURE_APP_SITE_ADDRESS_NO_PORT);
                                    message =
                                            message.replace(ByteSymbols.DOLLAR_STRING,
                                                    versionVariant);
                                }
                                return message;
                            }
                        }));
            }
        }
    }

    /**
     * True only for a non-null response with status 200; it decides whether the server's error map
     * or -404 is reported.
     */
    private boolean isResultOk(IHttpRawResponse httpRawResponse) {
        return httpRawResponse != null && httpRawResponse.isStatus200();
    }

    @Override
    public void onError(int requestCode, Serializable requestParams, final Exception exc) {
        Activity activity = getActivity();
        if(activity != null && ServiceInformActivity.class.isAssignableFrom(activity.getClass())) {
            ServiceInformActivity activitySis = (ServiceInformActivity) activity;
            activitySis.sendExceptionViaInformHandler(31, exc, new LinerListener() {
                @Override
                public String onLinerShow(Liner liner) {
                    return activity.getResources().getString(R.string.OK);
                }

                @Override
                public boolean onLinerClick(Liner liner) {
                    // Calls the parent's onClick directly with 22, bypassing this class's pro.v1
                    // check, so OK on the message always reaches the parent's dismiss handling.
                    LicenseListener.super.onClick(_extendedDialog, 22);
                    return true;
                }

                @Override
                public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {

                }
            });
        }
    }

    @Override
    public Context getRRContext() {
        // Context comes from the settings, so setSettings must have been called first.
        return getSettings().getContext();
    }

    @Override
    public String getCookies() {
        return null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The app-wide executor pool for that context runs the license request.
        return PoolApp.pEx(getRRContext());
    }
}
