/*
 * Runs a registration screen where the user enters an email and a registration code, has the code
 * checked over HTTP and, once it passes, hands a new session user to the login flow. The register
 * menu item calls register, which either sends checkupRegCode or, once the validated flag is set,
 * calls startRegistration. Network results come back through onRawResponseSerializable and
 * onError, told apart by the request-id constants. Codes containing the CC_ prefix are checked by
 * the app's own service and the rest through SimPayClient, which are then also sent to storeCode.
 * PayPal and BitPay successes call generateCode, whose response fills the code field through
 * checkResponsCode and onCodeGenerated.
 */
package pl.torvavik.projects.android.common.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.menu.ExtendedMenu;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.payments.bitpay.BitPayPayments;
import pl.torvavik.os.android.payments.paypal.IOnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalInit;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.simpay.SimPayClient;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Acts as its own network callback: every GetRawSerializableResponse built here passes this
 * activity, so replies arrive in onRawResponseSerializable or onError with the request id the task
 * was created with.
 */
public class VerifyMainViewActivity extends BaseDatezoneActivity
        implements GetRawSerializableResponse.RawResponseCallback {

    /**
     * The three ids are both the request ids given to GetRawSerializableResponse and the cases
     * matched in onRawResponseSerializable and onError; they must stay distinct.
     */
    private static final int validateRequestCode = 4;
    private static final int generateRequestCode = 5;
    private static final int storeRequestCode = 6;
    /**
     * Marks codes handled by the app's own service: a code containing this text is validated with
     * an email/code query and checkIsValidAdzCode, and generateCode sends it as code_type.
     */
    private static final String adzCodePrefix = "CC_";
    /**
     * Set to true only after a validate response passes; register reads it to choose between
     * checking the code again and starting registration. Nothing here resets it.
     */
    private boolean validated = false;
    private EditText loginInput;
    private EditText passwordInput;
    private EditText emailInput;
    private TextView messageView;
    private ScrollView scrollView;
    private EditText regCodeInput;
    private TextView regCodeLabel;
    private Toolbar toolbar;
    /**
     * Both ids are generated once per class load and shared by every instance; bitPayButtonId lets
     * the email focus listener find the BitPay button from the root view.
     */
    private static final int infoMenuItemId = UtilsViewsBase.generateViewId();
    private static final int bitPayButtonId = UtilsViewsBase.generateViewId();
    private RelativeLayout paymentButtonParent;
    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isValidated() {
        return validated;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        // The order matters: bindControls looks views up inside the MainView, so it must run after
        // the view is built and set as content.
        super.onGuardCreateSuccess(savedInstanceState);
        MainView v = new MainView(this, R.layout.verify_activity_layout);
        setContentView(v);
        setTitle(R.string.code_verification);
        bindControls(v);
        getEventsInterface(this).sendScreen("RegistrationVerifyActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = super.onCreateOptionsMenu(menu);
        // The info item is added only on an ExtendedMenu, because the add overload taking a
        // drawable and a flag belongs to that type.
        if(menu!=null && ExtendedMenu.class.isAssignableFrom(menu.getClass())) {
            addInfoButton(this,(ExtendedMenu) menu);
        }
        MenuItem item;
        if(menu!=null) {
            item = menu.findItem(R.id.itemRegister);
        } else {
            item = null;
        }
        if(item!=null) {
            // The register item is forced visible whenever the menu is built; a null menu or a
            // missing item is skipped.
            item.setVisible(true);
        }
        return  retVal;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        int id = item.getItemId();

        if(id==R.id.itemRegister) {
            // An email of null or empty text blocks registration and puts an error on the email
            // field instead.
            final String email = collectEmail(getMainView());
            if (email != null && !email.isEmpty()) {
                register(isValidated(), collectCode(getMainView()), email);
            } else {
                if (emailInput != null) {
                    emailInput.setError(getResources().
                            getString(R.string.no_email_set_text));
                }
            }
        } else
        if(id== R.id.itemLogOut) {
            // Log out is handled as a back press, leaving the screen without any network call.
            this.onBackPressed();
        } else {
             retVal = super.onOptionsItemSelected(item);
        }
        return  retVal;
    }

    /**
     * Adds a help item that opens a dialog listing two payment options; only the second opens a
     * web page, the first gives no action on tap.
     */
    private void addInfoButton(final Context context, ExtendedMenu menu) {

        MenuItem mIMI = menu.add(infoMenuItemId
                ,context.getResources().
                        getString(R.string.item_payments_method_label)
                ,R.drawable.help_draw_32,true);

        mIMI.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
            // Index 1 is the position of op2 in the data array below, so the check ties the
            // web-service entry to the URL; reordering data must keep this in step.
            public static  final int PAYMENT_OPTION_INDEX = 1;
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final ListView lv = new ListView(context);
                Resources res = context.getResources();
                String op1 = res.getString(R.string.payment_option_sms);
                String op2 = res.getString(R.string.payment_option_web_service);
                String[] data = new String[] { op1, op2 };

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        context,
                        android.R.layout.simple_list_item_1,
                        data);

                lv.setAdapter(arrayAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if(position == PAYMENT_OPTION_INDEX) {
                            //web service
                            UtilsIntent.openURL(view.getContext(),URLS.Torvavik.DatezoneMobiAddresses.ACCOUNT_REGISTRATION_PACKET_URL);
                        }
                    }
                });

               ExtendedDialog ed = ExtendedDialog.
                        createThemedDialog(context,
                                context.getResources().
                                        getString(R.string.payment_options_title),
                                res.getString(R.string.payment_info_intro_text)
                        );

                ed.addAdapterView(lv);
                ed.setCancelableAll(true);
                ed.show();
                return true;
            }
        });
    }

    /**
     * Prefers the field bound in bindControls and otherwise looks up etEmail in the given layout;
     * returns null when neither is available. The fallback cast assumes that id is an EditText.
     */
    private String collectEmail(IActivityLayout mv) {
        String email = null;
        if(emailInput!=null) {
            email = emailInput.getText().toString();
        } else {
            if (mv != null) {
                email = ((EditText)mv.findViewById(R.id.etEmail)).getText().toString();
            }
        }
        return email;
    }

    /**
     * Same lookup order as collectEmail but for etRegCode; a null result passed through register
     * reaches checkupRegCode, which calls contains on it.
     */
    private String collectCode(IActivityLayout mv) {
        String code = null;
        if(regCodeInput!=null) {
            code = regCodeInput.getText().toString();
        } else {
            if (mv != null) {
                code = ((EditText)mv.findViewById(R.id.etRegCode)).getText().toString();
            }
        }
        return code;
    }

    /**
     * Caches the layout's controls in fields; any id not present in the layout leaves its field
     * null, which collectEmail and collectCode handle by falling back to a lookup.
     */
    private void bindControls(final View view) {
        if (view == null) {
            throw new NullPointerException("Given view to bind controls is null");
        }
        toolbar = (Toolbar) view.findViewById(MainView.ToolbarViewId);

        this.loginInput = (EditText) view.findViewById(R.id.etLogin);
        this.passwordInput = (EditText) view.findViewById(R.id.etPassword);
        this.emailInput = (EditText) view.findViewById(R.id.etEmail);
        this.messageView = (TextView) view.findViewById(R.id.tvMessage);
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        this.regCodeInput = (EditText) view.findViewById(R.id.etRegCode);
        this.regCodeLabel = (TextView) view.findViewById(R.id.tvRegCode);
        paymentButtonParent = (RelativeLayout) view.findViewById(R.id.rlPaymentButtonParentView);
    }

    @Override
    public void onRawResponseSerializable(int requestId,
                                          HttpRawResponse httpRawResponse,
                                          Serializable serializable) {
        switch (requestId) {
            // A generation reply is parsed by checkResponsCode, which fills the code field on
            // success or routes failures to onError.
            case generateRequestCode:
                checkResponsCode(httpRawResponse,serializable,getMainView());
                break;
            case validateRequestCode:

                boolean validationResult;

                // The wrapped serializable is the code given to AuthCodeParams in checkupRegCode,
                // so this repeats that method's prefix test; for example a code of CC_12 is
                // checked with checkIsValidAdzCode.
                boolean checkAsAdz = serializable!= null &&
                        GetRawSerializableResponse.AuthCodeParams.class.isAssignableFrom(serializable.getClass()) &&
                        GetRawSerializableResponse.AuthCodeParams.<String>unwrapWrappedSerializable(String.class,serializable).
                                contains(adzCodePrefix);

                if(checkAsAdz) {
                    validationResult = checkIsValidAdzCode(httpRawResponse);
                } else {
                    // For any other code either SimPayClient check is enough to accept it; 86400L
                    // is passed to the expiry check as it stands.
                    validationResult = SimPayClient.isValidRegCode(httpRawResponse) || SimPayClient.isCodeNotExpiredFromNow(httpRawResponse, 86400L);
                }

                if (validationResult) {
                    setValidated(true);
                    final String code = GetRawSerializableResponse.AuthCodeParams
                            .<String>unwrapWrappedSerializable(String.class, serializable);
                    String email = collectEmail(getMainView());
                    // Calls register again now that the flag is true, so this time it goes to
                    // startRegistration instead of another check.
                    register(isValidated(), code, email);

                    // Only codes that went through SimPayClient are stored; prefixed codes skip
                    // storeCode.
                    if(checkAsAdz == false) {
                        // store code for later
                        long validFrom = SimPayClient.getUsedAtOrNow(httpRawResponse);
                        storeCode(code, email, validFrom);
                    }
                } else {
                    String codeNeed = getActivity().
                            getResources().getString(R.string.regCodeNeedText);
                    //respond fail for validate!
                    this.onError(validateRequestCode, serializable,
                            new ResponseException(codeNeed));
                }
                // Any other request id, including storeRequestCode, gets no handling in this
                // switch.
                break;
        }
    }

    /**
     * Hides the keyboard first, then either checks the code (first pass) or starts registration
     * (after validation), sending a matching accounting event in each case.
     */
    private void register(boolean isValidated, String code, String email) {

        UtilsApp.hideSoftKeyboard(this);

        if (isValidated == false) {
            //validate code
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking",email);
            checkupRegCode(code, email);
        } else {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking-Ok",email);
            startRegistration(email);
        }
    }

    /**
     * Gets data base.
     *
     * @param <C> the type parameter
     * @param o   the class
     * @return the data base
     */
    public static <C extends IContainer<C>> BaseData<C> get(Class<? extends C> o) {
        // The class argument is not read; it only fixes the type C, and the returned anonymous
        // BaseData holds a null container.
        return new BaseData<C>((C) null) {
        };
    }

    /**
     * Builds a fresh user from the session's user set and password storage, fills its base data
     * with fixed values and a login text from resources, and hands it to setToLogin with the code
     * from requestToGetActivityRegisteredCode.
     */
    void startRegistration(String email) {

        int registeredCode = requestToGetActivityRegisteredCode(this);

        SessionManager2 sm = getSessionManager();

        IUserSet us = sm.getUserSet();

        User2 u2 = us.createNew(sm.getPasswordStorage());

        IBaseData bd = u2.getBaseData();

        // The id equals Integer.MAX_VALUE.
        bd.setUserId(2147483647L);

        bd.setUserLogin(getResources().getString(R.string.btContentWithoutLogin_text));
        bd.setUserPassword("wlogin");
        bd.setUserAutoLog(true);

        sm.setToLogin(registeredCode, u2);
    }

    private void checkupRegCode(String code, String email) {
        GetRawSerializableResponse.AuthCodeParams ac = new GetRawSerializableResponse
                .AuthCodeParams(code);

        // Chooses the backend: with the prefix, the app's validation URL and an email/code query;
        // without it, SimPayClient's query and URL.
        final boolean params = code.contains(adzCodePrefix);

        final String url;
        final String query;

        if (params) {
            query = UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("email", email),
                    UtilsHttp.getPairUnEncoded("code", code));
        } else {
            query = SimPayClient.getQueryCheckPUR(code);
        }

        url = params ? URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE :
                SimPayClient.getSimPayUrl("1",
                "status");


        // The task carries validateRequestCode, so its reply lands in the validate case;
        // generateRequestCode is only the second argument to submitRunnableTask.
        GetRawSerializableResponse rf = new GetRawSerializableResponse(this, ac,
                url, query, validateRequestCode);
        submitRunnableTask(rf, generateRequestCode);
    }

    /**
     * Reads the result field from the JSON body, strips the ByteSymbols bracket strings from it,
     * parses what remains as a JSON object and reads valid_ms. Example: 500 gives true, while 0 or
     * 86400 give false.
     */
    private boolean checkIsValidAdzCode(HttpRawResponse httpRawResponse) {
        boolean isVal = false;
        try {
            JSONObject jobj0 = new JSONObject(httpRawResponse.getBody());
            HashMap<String,String> resultMap = JsonMap.get(jobj0);
            String result = resultMap.get("result").
                    replace(ByteSymbols.LBRACKET_STRING,ByteSymbols.EMPTY)
                    .replace(ByteSymbols.RBRACKET_STRING, ByteSymbols.EMPTY);
            String validMs = new JSONObject(result).getString("valid_ms");
            long validMsV = Long.parseLong(validMs);
            isVal = validMsV>0 && validMsV<86400;
        } catch (Exception ignored) {
        }
        return isVal;
    }

    @Override
    public void onError(int requestId, Serializable serializable, Exception e) {
        // Logs first for every request id; only validate and generate failures also send an event
        // and queue a message, other ids are logged only.
        getLogger().error(e.getMessage());
        switch (requestId) {
            case validateRequestCode:
                getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking-Failed",collectEmail(getMainView()));
                // The same value 10 is passed to addNewFromException and
                // useInformHandlerToCheckError; the two calls are kept paired in both cases.
                MessageManager.system.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
            case generateRequestCode:
                getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeGeneration-Failed",collectEmail(getMainView()));
                MessageManager.system.addNewFromException(10, e);
                useInformHandlerToCheckError(10);
                break;
        }
    }

    @Override
    public Context getRRContext() {
        return getActivity();
    }

    @Override
    public String getCookies() {
        // Returns null, so this activity supplies no cookie value for its requests.
        return null;
    }

    /**
     * Creates a BitPay button in the payment container, placed below the container's last child,
     * with a scaled icon and the theme's primary color as background.
     */
    private void addBitPayPayPayments(final IActivityLayout registrationView) {

        RelativeLayout payButtonParent = ((RelativeLayout) registrationView.
                findViewById(R.id.rlPaymentButtonParentView));

        final ThinButton toMakePaymentButton =
                new ThinButton(payButtonParent.getContext(),
                        null, R.attr.buttonStyleSmall);

        // -2 for both sizes is ViewGroup.LayoutParams.WRAP_CONTENT.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);

        lp.bottomMargin = 25;

        int idOfLastView = UtilsViewsBase.getIdOfLastView(payButtonParent);
        // Only when the helper returns something other than -2 is the button anchored below that
        // view; otherwise it keeps default placement.
        if (idOfLastView != -2) {
            lp.addRule(RelativeLayout.BELOW, idOfLastView);
        }

        toMakePaymentButton.setLayoutParams(lp);
        toMakePaymentButton.setId(bitPayButtonId);

        payButtonParent.addView(toMakePaymentButton);

        Resources res = getResources();

        Drawable d8;

        Drawable d9;

        d8 = res.getDrawable(R.drawable.bitcoins_here);
        // The cast assumes the resource decodes to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap b = ((BitmapDrawable)d8).getBitmap();
        b = UtilsGraphics.createScaledBitmap(b,300,300,false);
        d9 = new BitmapDrawable(b);


        toMakePaymentButton.setText(R.string.pay_with_bitpay);
        toMakePaymentButton.setBackground(getSettings().getPrimColor().getDrawable());

        toMakePaymentButton.setCompoundDrawablesWithIntrinsicBounds(d9,
                null, null, null);

        toMakePaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once to stop repeat taps; it is enabled again only on the bad-email
                // branch.
                v.setEnabled(false);

                String email = collectEmail(registrationView);

                final Context context = v.getContext();

                // The email must be non-empty and contain the AT_STRING symbol before a payment
                // starts.
                if (email != null && !email.isEmpty() && email.contains(ByteSymbols.AT_STRING)) {
                    getEventsInterface(context).sendAccountingEvent("Account-Registration-Code-Bitcoin-PaymentStarted", email);
                    // Starts a payment of 1.23 in PLN for this email using the shared bitPayToken.
                    BitPayPayments.bitPayPayment(
                            v.getContext(),
                            BitPayPayments.bitPayToken,1.23,"PLN",email,new BitPayPayments.OnBitpayListener() {
                                @Override
                                public void onBitpay(BitPayAndroid bitpay, Invoice promised) {
                                    // Overrides onProgressUpdate on the invoice task: when the
                                    // first Invoice's t() value is paid or paidOver it logs
                                    // success, calls generateCode with that invoice's r() and
                                    // calls cancel(true).
                                    BitPayAndroid.b_2 bCallBack = new BitPayAndroid.b_2(bitpay) {
                                        @Override
                                        protected void onProgressUpdate(Invoice... values) {
                                            super.onProgressUpdate(values);
                                            if(values!=null && values.length>0) {
                                              Invoice invoice = values[0]; //check status again
                                              String status = invoice.t();
                                                //paid  Invoice received payment
                                              if(status.equals("paid") || status.equals("paidOver")) {
                                                  getEventsInterface(context).
                                                          sendAccountingEvent("Account-Registration-Code-Bitcoin-Payment-Success",email );
                                                  // The email is read again from the main view rather
                                                  // than using the captured value.
                                                  generateCode(invoice.r(),collectEmail(getMainView()));
                                                  cancel(true);
                                                 }
                                              }
                                            }
                                        };
                                    bCallBack.execute(promised.r());
                                    }

                            });

                } else {
                    // The button is re-enabled so the user can correct the email and try again.
                    DialogFragmentHelper.threadShortToast(v.getContext(),"Wrong email!");
                    v.setEnabled(true);
                }
            }
        });
    }

    /**
     * Asks the service for a new prefixed code tied to a payment key and email; payKey is the
     * PayPal transaction id or the BitPay invoice's r(). The reply comes back under
     * generateRequestCode and is handled by checkResponsCode.
     */
    protected void generateCode(String payKey,String email)
    {
        getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeGeneration",email);

        String paypalKeyPair = UtilsHttp.getPairUnEncoded("paypal_key",payKey);
        String emailPair = UtilsHttp.getPairUnEncoded("email",email);
        String codeType = UtilsHttp.getPairUnEncoded("code_type",adzCodePrefix);
        String query = UtilsHttp.joinPairs(paypalKeyPair,emailPair,codeType);
        GetRawSerializableResponse.AuthCodeParams ac = new GetRawSerializableResponse
                .AuthCodeParams(query);

        GetRawSerializableResponse rf = new GetRawSerializableResponse(this, ac,
                URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE,query, generateRequestCode);

        submitRunnableTask(rf, 10);
    }


    /**
     * Sends a stored-code request with action sc, the code, email, a fixed code_type of 620 and
     * the valid-from time; replies use storeRequestCode.
     */
    protected void storeCode(String code,String email, long validFromUnix)
    {
        String actionPair = UtilsHttp.getPairUnEncoded("action","sc");
        String codePair = UtilsHttp.getPairUnEncoded("code",code);
        String emailPair = UtilsHttp.getPairUnEncoded("email",email);
        String codeTypePair = UtilsHttp.getPairUnEncoded("code_type",String.valueOf(620));
        String validFromPair = UtilsHttp.getPairUnEncoded("valid_from_unix",String.valueOf(validFromUnix));




        String query = UtilsHttp.joinPairs(actionPair,codePair,emailPair,codeTypePair,validFromPair);
        GetRawSerializableResponse.AuthCodeParams ac = new GetRawSerializableResponse
                .AuthCodeParams(query);

        GetRawSerializableResponse rf = new GetRawSerializableResponse(this, ac,
                URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL,query, storeRequestCode);
        submitRunnableTask(rf, 10);
    }

    /**
     * Calls onCodeGenerated only for a 200 response with a body whose status is 66; other statuses
     * do nothing. A non-200 or bodiless response throws a ResponseException that includes the
     * request's query.
     */
    private void checkResponsCode(HttpRawResponse res,Serializable serializable,IActivityLayout layoutView) {
        try {
            if (res != null && res.isStatus200() && res.hasBody() ) {
                HashMap<String, String> statusMap = JsonMap.get(new JSONObject(res.getBody()));
                if (statusMap.get("status").equals("66")) {
                    onCodeGenerated(statusMap,layoutView);
                }
            } else {
                final String code = GetRawSerializableResponse.AuthCodeParams
                        .<String>unwrapWrappedSerializable(String.class, serializable);
                throw new ResponseException("There was an error during code generation. Pleas contact/email app developer providing code: "+code);
            }

        } catch (Exception e1) {
            // Catches both that exception and parsing errors, such as a missing status key raising
            // NullPointerException, and reports them as generation failures.
            onError(generateRequestCode, serializable, e1);
        }
    }

    /**
     * Puts creation_code into the code field and shows it with the email notice as that field's
     * error text, so it stands out to the user.
     */
    private void onCodeGenerated(HashMap<String,String> statusMap,IActivityLayout layoutView) {
        getEventsInterface(layoutView.getContext()).sendAccountingEvent("Account-Registration-CodeGeneration-Generated",collectEmail(getMainView()));
        String cCode = statusMap.get("creation_code");
        EditText view = ((EditText)
                getMainView().findViewById(R.id.etRegCode));
        view.setText(cCode);
        Resources res = view.getContext().getResources();
        view.setError(res.getString(R.string.your_code_label) +
                cCode + res.getString(R.string.we_sent_it_to_email));

        final ViewGroup rl =  ((ViewGroup)
                layoutView.findViewById(R.id.rlPaymentButtonParentView));

        // Clearing the container removes the payment buttons once a code has been issued.
        rl.removeAllViews();
    }

    /**
     * Ties the visibility of the PayPal checkout button and the BitPay button to whether the email
     * text contains the AT_STRING symbol, checked on each focus change of the email field.
     */
    private void addPayPalPayment(final IActivityLayout registrationView) {

        final  RelativeLayout payButtonParent = ((RelativeLayout) registrationView.
                findViewById(R.id.rlPaymentButtonParentView));

        Resources res = registrationView.getContext().getResources();
        final String appName = res.getString(R.string.app_reg_code_purchase_item_text);
        final EditText emailIn = (EditText) registrationView.findViewById(R.id.etEmail);
        emailIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean containsAt = (((EditText)v).
                        getText().toString().contains(ByteSymbols.AT_STRING));
                View root = v.getRootView();
                View ppButton = root.findViewById(PayPalInit.checkoutButtonViewId);
                if(ppButton!=null) {
                    ppButton.setVisibility(containsAt ? View.VISIBLE : View.GONE);
                }
                View bButtonId = root.findViewById(VerifyMainViewActivity.bitPayButtonId);
                if(bButtonId!=null) {
                    bButtonId.setVisibility(!containsAt ? View.GONE : View.VISIBLE);
                }
            }
        });
        // Requesting focus triggers the listener once, so both buttons start hidden or shown to
        // match the current email text.
        emailIn.requestFocus();
    }

    /**
     * The instance initializer enables the callbacks as soon as the field is created, together
     * with the activity.
     */
    IOnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {
        {
            //set callbacks as active to receive notifications...
            setEnabled(true);
        }
        @Override
        public void paymentSucceeded(String transactionId) {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Success",collectEmail(getMainView()));
            // A successful PayPal payment uses its transaction id as the payment key for
            // generateCode.
            generateCode(transactionId,collectEmail(getMainView()));
        }

        @Override
        public void paymentFailed(String status, String message) {
            final IActivityLayout mainView = getMainView();
            switch (status)
            {
                // For these two statuses the checkout button is removed and addPayPalPayment runs
                // again; any other status only sends the failure event below.
                case "-1":
                case "10802":
                    // Posted to the layout's queue so the view removal runs on the UI thread; it
                    // is skipped when no checkout button exists.
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {

                            final View v = mainView.findViewById(PayPalInit.checkoutButtonViewId);
                            final ViewGroup vg =  ((ViewGroup) mainView.findViewById(R.id.rlPaymentButtonParentView));
                            if(v!=null) {
                                vg.removeView(v);
                                addPayPalPayment(mainView);
                            }
                        }
                    });
                break;
            }
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Failed",collectEmail(getMainView()));
        }

        @Override
        public void paymentCanceled() {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Canceled",collectEmail(getMainView()));
        }
    };

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Tasks from submitRunnableTask run on the shared executor that PoolApp returns for this
        // activity's context.
        return PoolApp.pEx(getRRContext());
    }
}
