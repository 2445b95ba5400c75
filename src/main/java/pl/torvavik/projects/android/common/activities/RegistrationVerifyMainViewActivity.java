/*
 * Lets a user enter an email and a registration code, checks the code over the network, and opens
 * the registration screen once the code passes. Codes containing ADZ_CODE_PREFIX are checked
 * against the app's own validation service; all other codes are checked through SimPayClient, and
 * those are then also stored on the server. Payment buttons (BitPay, and PayPal callbacks) lead to
 * a server-side code generation request, whose result is written into the code field. Every
 * request is a GetRawSerializableResponse tagged with a request code, and its result comes back
 * through onRawResponseSerializable or onError. The validated flag links the two steps: the first
 * register call checks the code, and the check response sets the flag and calls register again.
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
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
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
import pl.torvavik.os.android.payments.bitpay.BitcoinPayments;
import pl.torvavik.os.android.payments.paypal.IOnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalInit;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.simpay.SimPayClient;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Implements RawResponseCallback so that each request built here reports back to this activity,
 * with the request code telling the callbacks which step answered.
 */
public class RegistrationVerifyMainViewActivity extends BaseDatezoneActivity implements GetRawSerializableResponse.RawResponseCallback {

    /**
     * Request codes given to each GetRawSerializableResponse. Both callbacks switch on them, so
     * the three values must stay distinct.
     */
    private static final int REQUEST_CHECK_CODE = 4;
    private static final int REQUEST_GENERATE_CODE = 5;
    private static final int REQUEST_STORE_CODE = 6;

    /**
     * Set only by a successful check response. Once true, register skips the network check and
     * calls startRegistration directly. Nothing in this class resets it.
     */
    private boolean validated = false;

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public boolean isValidated()      {
        return validated;
    }

    private Toolbar mToolbar;
    private EditText loginField;
    private EditText passwordField;
    private EditText emailField;
    private TextView messageView;
    private ScrollView scrollView;
    /**
     * Any code containing this substring, at any position, is routed to the app's own validation
     * service instead of SimPayClient. The same value is sent as code_type when a new code is
     * generated.
     */
    private static final String ADZ_CODE_PREFIX = "CC_";

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // The layout is wrapped in a MainView and bound right away, so collectEmail and
        // collectCode can read the cached fields instead of looking the views up again.
        View mainView = new MainView(this,R.layout.registration_verify_activity_layout);
        setContentView(mainView);

        bindControls(mainView);

        getEventsInterface(this).sendScreen("RegistrationVerifyActivity");
    }

    private TextView regCodeLabel;
    private EditText regCodeField;
    private RelativeLayout paymentButtonsLayout;


    /**
     * Both ids are generated once, when the class loads. BITPAY_BUTTON_ID lets the email focus
     * listener find the BitPay button from the root view.
     */
    private static final int INFO_MENU_ITEM_ID = UtilsViewsBase.generateViewId();

    private static final int BITPAY_BUTTON_ID = UtilsViewsBase.generateViewId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        // The info item is added only when the menu is an ExtendedMenu, because the four-argument
        // add used by addInfoButton belongs to that class.
        if(menu!=null && ExtendedMenu.class.isAssignableFrom(menu.getClass()))
            addInfoButton(this,(ExtendedMenu)menu);
        MenuItem registrationMenuItem =
                menu!=null?menu.findItem(R.id.itemRegister):null;
        if(registrationMenuItem!=null)
            registrationMenuItem.setVisible(true);
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        int id = item.getItemId();

        // Registering needs a non-empty email; without one, the email field shows an error and no
        // request is sent. While validated is false, register only starts the asynchronous code
        // check.
        if (id == R.id.itemRegister) {
            String sEmail = collectEmail(getMainView());
            boolean isEmailSet = sEmail!=null && !sEmail.isEmpty();
            if(isEmailSet)
                register(isValidated(), collectCode(getMainView()), sEmail);
            else {
                if(emailField!=null)
                    emailField.setError(getResources().getString(R.string.no_email_set_text));
            }
        } else if (id == R.id.itemLogOut) {
            // The log-out item simply behaves like the back button.
            onBackPressed();
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * Adds a menu item that opens a dialog listing two payment options. Only position 1 is
     * handled, and it opens the account registration packet URL in a browser.
     */
    private void addInfoButton(Context context, final ExtendedMenu menu) {

        MenuItem menuItem = menu.add(
                INFO_MENU_ITEM_ID,
                context.getResources().getString(R.string.item_payments_method_label),
                R.drawable.help_draw_32,
                true);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final ListView listView = new ListView(context);
                Resources resources = context.getResources();
				final String
						[] strings = {resources.getString(R.string.payment_option_sms),
						resources.getString(R.string.payment_option_web_service)};
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_list_item_1,
                        strings);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						switch (i) {
							case 1:
								UtilsIntent.openURL(view.getContext(), URLS.Torvavik.DatezoneMobiAddresses.ACCOUNT_REGISTRATION_PACKET_URL);
								break;
						}
					}
                });
				ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(
						context,
						context.getResources().getString(R.string.payment_options_title),
						resources.getString(R.string.payment_info_intro_text));
				extendedDialog.addAdapterView(listView);
				extendedDialog.setCancelableAll(true);
				extendedDialog.show();
				return true;
            }
        });
    }

    /**
     * Prefers the cached email field and falls back to looking up etEmail in the given layout.
     * Returns null only when both are absent.
     */
    private String collectEmail(IActivityLayout registrationView) {
        return emailField != null ? emailField.getText().toString() :
                registrationView != null ?
                        (( EditText ) registrationView.findViewById(R.id.etEmail)).getText().toString() :
                        null;
    }

    /**
     * Works like collectEmail, but for the etRegCode field.
     */
    private String collectCode(IActivityLayout registrationView) {
        return regCodeField != null ? regCodeField.getText().toString() :
                registrationView != null ? ( (EditText) registrationView.findViewById(R.id.etRegCode)).getText().toString() :
                        null;
    }

    private void bindControls(View mainView) {
        // A null view fails fast. Ids missing from the layout only leave their fields null, which
        // the collect methods tolerate by falling back to a lookup.
        if (mainView == null) {
            throw new NullPointerException("Given view to bind controls is null");
        }
        // Find our views
        mToolbar = (Toolbar)mainView.findViewById(MainView.ToolbarViewId);
        loginField = (EditText)mainView.findViewById(R.id.etLogin);
        passwordField = (EditText)mainView.findViewById(R.id.etPassword);
        emailField = (EditText)mainView.findViewById(R.id.etEmail);
        messageView = (TextView)mainView.findViewById(R.id.tvMessage);
        scrollView = (ScrollView)mainView.findViewById(R.id.scrollView);
        regCodeField = (EditText)mainView.findViewById(R.id.etRegCode);
        regCodeLabel = (TextView)mainView.findViewById(R.id.tvRegCode);
        paymentButtonsLayout = (RelativeLayout)mainView.findViewById(R.id.rlPaymentButtonParentView);
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse rawResponse, Serializable requestParams) {
        switch(requestCode)
        {
            case REQUEST_CHECK_CODE:
                String sEmail;
                String sCode;

                // The route is decided from the code carried in the request parameters, not from
                // the current field text, so edits made while the request runs cannot change how
                // the response is read.
                boolean isAdzCode = requestParams !=null &&
                        GetRawSerializableResponse.AuthCodeParams.class.isAssignableFrom(requestParams.getClass()) &&
                            GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class,requestParams).
                                    contains(ADZ_CODE_PREFIX);
                // Codes with the prefix are judged by checkIsValidAdzCode. Other codes pass if
                // SimPayClient reports the code valid, or reports it not expired relative to now
                // within 86400L.
                boolean isCodeValid = isAdzCode ? checkIsValidAdzCode(rawResponse) :(SimPayClient.isValidRegCode(rawResponse) || SimPayClient.isCodeNotExpiredFromNow(rawResponse,86400L));
                if (!isCodeValid) {
                    // sEmail is reused here to hold the error text, which goes through onError so
                    // that it is logged, reported as an event and shown to the user.
                    sEmail = getActivity().getResources().getString(R.string.regCodeNeedText);
                    onError(REQUEST_CHECK_CODE, requestParams, new ResponseException(sEmail));
                } else {
                    // The flag must be set before register is called, otherwise register would
                    // start another check instead of startRegistration.
                    setValidated(true);

                    sCode = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class,requestParams);
                    sEmail = collectEmail(getMainView());
                    // register
                    register(isValidated(), sCode, sEmail);
                    // Only codes without the prefix are stored, with the used-at time from the
                    // response as the valid-from value.
                    if(!isAdzCode) {
                        // store code in the server
                        long inSecond = SimPayClient.getUsedAt(rawResponse);
                        storeCode(sCode, sEmail, inSecond);
                    }
				}
				break;
			case REQUEST_GENERATE_CODE:
				checkResponsCode(rawResponse, requestParams, getMainView());
				break;
			case REQUEST_STORE_CODE:
				// The store response is ignored. A failed store only reaches onError, whose
				// default case does nothing beyond logging.
				break;
		}
	}


    /**
     * Hides the keyboard, then either sends a "CodeChecking" event and checks the code, or sends
     * the "Ok" event and starts registration.
     */
    private void register(boolean isVerified, String regCode, String email) {
        UtilsApp.hideSoftKeyboard(this);
        if (!isVerified) {
            //check regCode

            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking", email);
            checkupRegCode(regCode,email);
        } else {

            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeChecking-Ok", email);

            startRegistration(email);
        }
    }

    void startRegistration(String email) {
        // The email is passed to the registration activity in a bundle under the key "email".
        getSessionManager().startRegistrationActivity(this,
                requestToGetActivityRegisteredCode(this),
                UtilsBundle.forPair("email", email));
    }

    private void checkupRegCode(String sCode, String mail) {
		// Only the code is wrapped in the parameters, so the check callback can read it back for
		// routing, registering and storing.
		GetRawSerializableResponse.AuthCodeParams passed = new GetRawSerializableResponse.AuthCodeParams(sCode);
		boolean isSimPay = !sCode.contains(ADZ_CODE_PREFIX);
		String query = isSimPay ? SimPayClient.getQueryCheckPUR(sCode) : UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("email", mail),
				UtilsHttp.getPairUnEncoded("code", sCode));
		String url = isSimPay ? SimPayClient.getSimPayUrl("1","status") : URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE;
		GetRawSerializableResponse response = new GetRawSerializableResponse(this,passed,url, query, REQUEST_CHECK_CODE);
		// Check requests are submitted with priority 5, while generate and store requests use 10.
		submitRunnableTask(response, 5);
	}

	/**
	 * Reads the "result" string from the body, strips the ByteSymbols bracket strings from it,
	 * parses what remains as JSON and reads "valid_ms". For example, valid_ms "5000" gives valid,
	 * since 0 < 5000 < 86400, while "0" or "86400" give invalid. Any exception, such as a missing
	 * key or a non-numeric value, yields false.
	 */
	private boolean checkIsValidAdzCode(HttpRawResponse rawResponse) {
		boolean isValid = false;
		try {
			JSONObject jsonObject = new JSONObject(rawResponse.getBody());
			HashMap<String,String> codeMap = JsonMap.get(jsonObject);
			String codeInfoResult = codeMap.get("result");
			String codeInfoStr = codeInfoResult.replace(ByteSymbols.LBRACKET_STRING,ByteSymbols.EMPTY).replace(ByteSymbols.RBRACKET_STRING, ByteSymbols.EMPTY);
			jsonObject = new JSONObject(codeInfoStr);
			codeInfoStr = jsonObject.getString("valid_ms");
			long codeValidTime = Long.parseLong(codeInfoStr);
			isValid = codeValidTime>0 && codeValidTime < 86400L;
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}


	/**
	 * Every error is logged. Only the check and generate codes show a message.
	 */
	@Override
    public void onError(int requestCode, Serializable requestParams, Exception e) {
        getLogger().error(e.getMessage());

        // show error message
        switch(requestCode)
        {
            case REQUEST_CHECK_CODE:
                String
                        sMethod = "Account-Registration-CodeChecking-Failed";
                // There is no break here: after sending its failure event, this case falls through
                // to the generate case. The requestCode test there stops a second event, and both
                // codes then post the exception as message 10.
                getEventsInterface(getActivity()).sendAccountingEvent(sMethod, collectEmail(getMainView()));
            case REQUEST_GENERATE_CODE:
				if(requestCode == REQUEST_GENERATE_CODE) {
					sMethod = "Account-Registration-CodeGeneration-Failed";
					getEventsInterface(getActivity()).sendAccountingEvent(sMethod, collectEmail(getMainView()));
				}
				MessageManager.system.addNewFromException(10, e);
				useInformHandlerToCheckError(10);
				break;
            default:
				break;
		}

	}

	@Override
	public Context getRRContext() {
		return getActivity();
	}

	@Override
	public String getCookies() {
		return null;
	}

    /**
     * Builds a BitPay button inside rlPaymentButtonParentView, below the last child unless
     * getIdOfLastView returns -2. Its icon is the bitcoins drawable scaled to 300x300.
     */
    private void addBitPayPayPayments(final IActivityLayout registrationView) {
        final RelativeLayout rlPaymentButtonParentView = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);
        final ThinButton thinButton = new ThinButton(rlPaymentButtonParentView.getContext(), null, R.attr.buttonStyleSmall);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.bottomMargin = 25;
        int rightAlignedChild = UtilsViewsBase.getIdOfLastView(rlPaymentButtonParentView);
        if (rightAlignedChild != -2) {
            relativeParams.addRule(RelativeLayout.BELOW, rightAlignedChild);
        }
        thinButton.setLayoutParams(relativeParams);
        thinButton.setId(BITPAY_BUTTON_ID);
        rlPaymentButtonParentView.addView(thinButton);
        Drawable drawable = getResources().getDrawable(R.drawable.bitcoins_here);
        Bitmap resizedBitmap = UtilsGraphics.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 300, 300, false);
        Drawable bdrawable = new BitmapDrawable(resizedBitmap);
        thinButton.setText(R.string.pay_with_bitpay);
        thinButton.setBackground(getSettings().getPrimColor().getDrawable());
        thinButton.setCompoundDrawablesWithIntrinsicBounds(bdrawable, null, null, null);
        thinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled on the first click so that a second tap cannot start a
                // second invoice.
                v.setEnabled(false);
                final String emailText = collectEmail(registrationView);
                final Context context = v.getContext();
                // The email must be non-empty and contain AT_STRING before an invoice for 1.23 PLN
                // is requested.
                if (emailText != null && !emailText.isEmpty() && emailText.contains(ByteSymbols.AT_STRING)) {
                    getEventsInterface(context).sendAccountingEvent("Account-Registration-Code-Bitcoin-PaymentStarted", emailText);
                    BitcoinPayments.bitPayPayment(v.getContext(), BitcoinPayments.bitPayToken, 1.23, "PLN", emailText, new BitcoinPayments.OnBitpayListener() {

                        @Override
                        public void onBitpay(BitPayAndroid bitPayAndroid, Invoice invoice) {
                            // Polls the invoice. On status "paid" or "paidOver" it sends an event,
                            // requests a new code using the invoice's r() value as the payment id,
                            // and then cancels itself, so a code is requested only once.
                            new BitPayAndroid.b_2(bitPayAndroid) {
                                @Override
                                protected void onProgressUpdate(Invoice... progressdata) {
                                    super.onProgressUpdate(progressdata);
                                    if (progressdata != null && progressdata.length > 0) {
                                        Invoice responseInvoice = progressdata[0];
                                        final String status = responseInvoice.t();
                                        if (status.equals("paid") || status.equals("paidOver")) {
                                            getEventsInterface(context).sendAccountingEvent("Account-Registration-Code-Bitcoin-Payment-Success", emailText);
                                            generateCode(responseInvoice.r(), collectEmail(getMainView()));
                                            cancel(true);
                                        }
                                    }
                                }
                            }.execute(invoice.r());
                        }
                    });
                } else {
                    DialogFragmentHelper.threadShortToast(v.getContext(), "Wrong email!");
                }
            }
        });
    }

	/**
	 * Shared by the BitPay and PayPal success paths. The payment id goes into paypal_key whichever
	 * provider produced it. The whole request string is wrapped as the parameters, so a failure
	 * message in checkResponsCode can quote it.
	 */
	protected void generateCode(String paymentID, String email) {
        getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-CodeGeneration", email);
        String payKeyPair = UtilsHttp.getPairUnEncoded("paypal_key", paymentID);
		String emailPair = UtilsHttp.getPairUnEncoded("email", email);
		String codeTypePair = UtilsHttp.getPairUnEncoded("code_type", ADZ_CODE_PREFIX);
		String sendData = UtilsHttp.joinPairs(payKeyPair, emailPair, codeTypePair);
		GetRawSerializableResponse response = new GetRawSerializableResponse(this,new GetRawSerializableResponse.AuthCodeParams(sendData), URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, sendData, REQUEST_GENERATE_CODE);
		submitRunnableTask(response, 10);
	}

	protected void storeCode(String code, String email, long validFrom) {
		String actionPair = UtilsHttp.getPairUnEncoded("action", "sc");
		String codeValuePair = UtilsHttp.getPairUnEncoded("code", code);
		String emailPair = UtilsHttp.getPairUnEncoded("email", email);
		// Stored codes always have code_type 620 and the action "sc".
		String codeTypePair = UtilsHttp.getPairUnEncoded("code_type", String.valueOf(620));
		String validFromPair = UtilsHttp.getPairUnEncoded("valid_from_unix", String.valueOf(validFrom));

		String requestData = UtilsHttp.joinPairs(actionPair,codeValuePair,emailPair,codeTypePair,validFromPair);
		GetRawSerializableResponse response = new GetRawSerializableResponse(this,new GetRawSerializableResponse.AuthCodeParams(requestData),URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL, requestData, REQUEST_STORE_CODE);
		submitRunnableTask(response, 10);
	}

	/**
	 * On status 200 with a body, a "status" of "66" means a code was generated, and any other
	 * status is ignored. A non-200 status or a missing body throws a ResponseException that quotes
	 * the request data. Every exception here, including a missing "status" key, is reported to
	 * onError as REQUEST_GENERATE_CODE.
	 */
	private void checkResponsCode(HttpRawResponse httpRawResponse, Serializable serializable, IActivityLayout activityLayout) {
		try {
			if(httpRawResponse!=null && httpRawResponse.isStatus200() && httpRawResponse.hasBody()) {
				JSONObject jsonObject = new JSONObject(httpRawResponse.getBody());
				HashMap<String, String> jsonCodeMap = JsonMap.get(jsonObject);
				String status = jsonCodeMap.get("status");
				final String code_generated_status = "66";
				if (status.equals(code_generated_status)) {
					onCodeGenerated(jsonCodeMap, activityLayout);
				}
			}else {
				String code = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class,serializable);
				throw new ResponseException("There was an error during code generation. Pleas contact/email app developer providing code: " + code);
			}
		} catch (Exception e) {
            onError(REQUEST_GENERATE_CODE,serializable,e);
		}
	}

	/**
	 * Writes "creation_code" into the code field and shows it as the field's error text, so the
	 * user sees it. The payment views are then cleared. The user still presses Register, and
	 * because validated is still false, the new code is checked first.
	 */
	private void onCodeGenerated(HashMap<String, String> jsonCodeMap, IActivityLayout activityLayout) {
        getEventsInterface(activityLayout.getContext()).sendAccountingEvent("Account-Registration-CodeGeneration-Generated", collectEmail(getMainView()));
		final String regCode = "creation_code";
		String newCode = jsonCodeMap.get(regCode);
        EditText viewById = (EditText)getMainView().findViewById(R.id.etRegCode);
        viewById.setText(newCode);
        Resources resources = viewById.getContext().getResources();
        viewById.setError(resources.getString(R.string.your_code_label) + newCode + resources.getString(R.string.we_sent_it_to_email));

        ViewGroup paypalPaymentView = (ViewGroup)activityLayout.findViewById(R.id.rlPaymentButtonParentView);
        paypalPaymentView.removeAllViews();
	}

	/**
	 * The instance initializer enables the callbacks as soon as the object is built.
	 */
	IOnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {

		{
			setEnabled(true);
		}

        @Override
		public void paymentSucceeded(String payKey) {
			// sent payment
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Success", collectEmail(getMainView()));
			// A successful PayPal payment key is turned into a code generation request for the
			// current email.
			generateCode(payKey, collectEmail(getMainView()));

		}

		@Override
		public void paymentFailed(String errorId, String errorDescription) {
            IActivityLayout mainView = getMainView();
            switch(errorId){


                // For error ids "-1" and "10802", the checkout button is removed on the view's
                // thread and addPayPalPayment runs again. This happens only if the button is still
                // present. Every failure, whatever its id, sends the failure event.
                case "-1":
				case "10802":
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            View payPalCheckoutButton = mainView.findViewById(PayPalInit.checkoutButtonViewId);
                            ViewGroup paypalPaymentView = (ViewGroup)mainView.findViewById(R.id.rlPaymentButtonParentView);
                            if(payPalCheckoutButton!=null) {
                                paypalPaymentView.removeView(payPalCheckoutButton);
                                addPayPalPayment(mainView);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Failed", collectEmail(getMainView()));
		}

		@Override
		public void paymentCanceled() {
            getEventsInterface(getActivity()).sendAccountingEvent("Account-Registration-Code-PayPal-Payment-Canceled", collectEmail(getMainView()));
		}
	};

	/**
	 * The focus listener shows the PayPal checkout and BitPay buttons only when the email contains
	 * AT_STRING, and hides them otherwise. It searches the root view, so it finds the buttons
	 * whenever they exist at the moment focus changes.
	 */
	private void addPayPalPayment(final IActivityLayout registrationView) {
        RelativeLayout rlPaymentButtonParentView = (RelativeLayout)registrationView.findViewById(R.id.rlPaymentButtonParentView);
        Context context = registrationView.getContext();
        Resources r = context.getResources();
		EditText emailInput = (EditText)registrationView.findViewById(R.id.etEmail);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText etEmail = ((EditText)v);
                boolean isEmailWithProperMarkPresent = etEmail.getText().toString().contains(ByteSymbols.AT_STRING);
                View rlParentView = v.getRootView();
                View payPalCheckoutButton = rlParentView.findViewById(PayPalInit.checkoutButtonViewId);
                if(payPalCheckoutButton!=null){
                    payPalCheckoutButton.setVisibility(isEmailWithProperMarkPresent?View.VISIBLE:View.GONE);
                }
                View bitPayView = rlParentView.findViewById(BITPAY_BUTTON_ID);
                if(bitPayView!=null){
                    bitPayView.setVisibility(isEmailWithProperMarkPresent?View.VISIBLE:View.GONE);
                }
            }
        });
		r.getString(R.string.app_reg_code_purchase_item_text);

		// Requests focus on the email field, so the visibility rule is applied on the next focus
		// change.
		emailInput.requestFocus();

	}

	@Override
	public PriorityExecutor getExecutorProcessor() {
		return PoolApp.pEx(getRRContext());
	}
}
