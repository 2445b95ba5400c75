/*
 * Shows the ranking search form and, when the fragment is opened from the content activity, sells
 * an access code through PayPal or BitPay buttons placed under rlPaymentButtonParentView. A
 * successful payment of either kind calls generateCode, which submits a request whose response
 * comes back through onRawResponseSerializable with REQUEST_GENERATE_CODE. On success the code is
 * written into the auth code field and the payment buttons are removed. Code-check responses
 * (REQUEST_CHECK_REG_CODE) are validated and, when valid, replay the stored
 * FetchRatesOnClickListener without its code requirement. Gallery results open a new result page
 * in the pager, or replace the root child fragment of a ContentActivityHost when there is no
 * pager.
 */
package pl.torvavik.projects.android.datezone.gui.ranks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bitpay.sdk.android.BitPayAndroid;
import com.bitpay.sdk.model.Invoice;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.ObserveLaidOutFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.ExtendedMenu;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetMultipleRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.payments.bitpay.BitPayPayment;
import pl.torvavik.os.android.payments.paypal.IOnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalInit;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.content.ContentActivityHost;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponse;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.FetchRatesOnClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public class RankingFragment extends PagerFragment implements ObserveLaidOutFragment.OnLaidOutListener, GetMultipleRawResponse.ProgressRawResponseListener, GetRawSerializableResponse.RawResponseCallback, GalleryResponse.OnGalleryHolderListener {
    /**
     * Argument key: when true, the intro text and the warning checkbox are shown; when missing or
     * false, both are hidden.
     */
    public static final String AGREEMENT_KEY = "agreement_key";
    /**
     * Argument key: combined with CONTENT_ACT_KEY to form the flag handed to
     * FetchRatesOnClickListener when it is first created.
     */
    public static final String STD_COMPILANT_KEY = "std_compilant_key";
    /**
     * Argument key that enables the payment buttons, the code and email fields, the action bar
     * titles and the payment info menu item.
     */
    public static final String CONTENT_ACT_KEY = "content_act_key";
    /**
     * Request code whose responses are checked in onRawResponseSerializable, either by
     * checkIsValidAdzCode or by DotpayQuery.
     */
    public static final int REQUEST_CHECK_REG_CODE = 5;
    /**
     * Sent as code_type when a code is generated; a check response whose body contains this prefix
     * is validated locally instead of by DotpayQuery.
     */
    public static final String CODE_TYPE_PREFIX = "CB_";
    private static final int REQUEST_GENERATE_CODE = 6;
    /**
     * Generated once per class load, so the email focus listener can find the BitPay button again
     * by this id.
     */
    private static final int BITPAY_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int PAYMENT_INFO_ITEM_ID = UtilsViewsBase.generateViewId();

    /**
     * Created on the first view creation only and then reused, so its state, including a cleared
     * code requirement, survives view recreation.
     */
    private FetchRatesOnClickListener fetchRatesListener;

    /**
     * Returns true only when the fragment and its arguments are non-null and CONTENT_ACT_KEY is
     * true; a missing key reads as false.
     */
    private boolean isFromContentActivity(Fragment fragment) {
        Bundle bundle = null;
        if (fragment != null) {
            bundle = fragment.getArguments();
        }
        return bundle != null && bundle.getBoolean(CONTENT_ACT_KEY);
    }
    /*paypal*/
    IOnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks() {
        {
            setEnabled(true);
        }

        @Override
        public void paymentSucceeded(String payKey) {
            // The PayPal pay key goes in the invoice id slot, and the email is read from the view
            // at the moment the callback arrives.
            generateCode(payKey, collectEmail(getMainView()));
        }

        @Override
        public void paymentFailed(String errorID, String errorMessage) {
            final View mainView = getMainView();
            // Only error IDs "-1" and "10802" trigger a rebuild of the checkout button; any other
            // ID is ignored.
            switch (errorID) {
                case "-1":
                case "10802":
                    // Posted to the view so that the removal and re-adding run on the UI thread.
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            View checkout = mainView.findViewById(PayPalInit.checkoutButtonViewId);
                            //remove checkout button and add it again
                            ViewGroup button_parent = (ViewGroup) mainView.findViewById(R.id.rlPaymentButtonParentView);
                            // Nothing is re-added when the checkout button is not found, so a
                            // rebuild only replaces an existing button.
                            if (checkout != null) {
                                button_parent.removeView(checkout);
                                // Besides creating a new payment, this re-attaches the email focus
                                // listener and moves focus back to the email field.
                                addPayPalPayment(mainView);
                            }
                        }
                    });
            }
        }

        @Override
        public void paymentCanceled() {

        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.ranks_search_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);

        AppConfig configuration = getSettings();

        Context ctx = configuration.getContext();

        // The four filter rows take the bounded transparent variant of the primary color; the
        // matching spinners below take the secondary color's.
        view.findViewById(R.id.llRanksPeriod).setBackgroundColor(configuration.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.llRanksGender).setBackgroundColor(configuration.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.llRanksType).setBackgroundColor(configuration.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.llRanksAge).setBackgroundColor(configuration.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());

        view.findViewById(R.id.spRanksPeriod).setBackgroundColor(configuration.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.spRanksType).setBackgroundColor(configuration.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.spRanksGender).setBackgroundColor(configuration.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        view.findViewById(R.id.spRanksAge).setBackgroundColor(configuration.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());


        view.findViewById(R.id.btShow).setBackground(configuration.getPrimColor().copy(ctx));
        view.findViewById(R.id.btClearSearch).setBackground(configuration.getCaution().copy(ctx));

        Bundle args = getArguments();
        boolean agreement = false;
        boolean isStdCompilant = false;
        boolean cac = isFromContentActivity(this);

        if (null != args) {
            agreement = args.getBoolean(AGREEMENT_KEY);
            isStdCompilant = args.getBoolean(STD_COMPILANT_KEY);
        }

        // dg is true only when STD_COMPILANT_KEY and the content-activity flag are both set, and
        // it is read only when the listener is first created.
        boolean dg = isStdCompilant && cac;

        Resources res = getActivity().getResources();
        TextView intro = (TextView) view.findViewById(R.id.tvRanksWithoutLoginIntro);
        // CRLF markers in the resource text are replaced with the platform line separator before
        // the text is wrapped as spannable.
        String str = res.getString(R.string.tvContentWithoutLoginIntro_text).replace(ByteSymbols.CRLF, System.getProperty("line.separator"));
        SpannableStringBuilder sps = new SpannableStringBuilder(str);

        EditText parKeyText = (EditText) view.findViewById(R.id.etAuthCode);
        View agree = view.findViewById(R.id.cbRanksWithNoLoginWarning);
        EditText email = (EditText) view.findViewById(R.id.etEmail);

        if (false == agreement) {
            intro.setVisibility(View.GONE);
            agree.setVisibility(View.GONE);
        } else {
            intro.setVisibility(View.VISIBLE);
            agree.setVisibility(View.VISIBLE);
        }

        // BitPay is added before PayPal; the BitPay button is laid out below whatever was the last
        // child of the button parent at that time.
        if (cac) {
            addBitPayPayPayments(getMainView());
            addPayPalPayment(getMainView());
            parKeyText.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
        } else {
            parKeyText.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }

        if (cac) {
            ActionBar bar = getMainViewActivity().getActionBarTryBind();
            bar.setTitle(R.string.content_browser);
            bar.setSubtitle(R.string.btContentWithoutLogin_text);
        }

        intro.setText(sps, TextView.BufferType.SPANNABLE);

        // A listener kept from an earlier view is reused as it is, so a changed dg does not reach
        // it.
        if (fetchRatesListener == null) {
            fetchRatesListener = new FetchRatesOnClickListener(this, dg);
        }
        ThinButton showButton = (ThinButton) view.findViewById(R.id.btShow);
        showButton.setOnClickListener(fetchRatesListener);
        final Spinner type = (Spinner) view.findViewById(R.id.spType);

        ThinButton cls = (ThinButton) view.findViewById(R.id.btClearSearch);
        cls.setBackground(getFragmentSessionManager().getSettings().getCaution().getDrawableMutableCopy());
        // Asks the pager to clear from position 1, so the first page stays; nothing happens unless
        // the pager tabs, their fragment vector and the pager all exist and the vector is
        // non-empty.
        cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PagerTabs<PagerFragment> pager_fragm = getIPagered();
                if (pager_fragm != null) {
                    Vector<PagerFragment> fragments = pager_fragm.returnFragmentsVector();
                    if (fragments != null) {
                        int size = fragments.size();

                        if (size > 0) {
                            ViewPager vp = pager_fragm.getPager();
                            if (vp != null) {
                                vp.clearFrom(1, true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a menu item that opens a cancelable dialog listing three payment methods (PayPal,
     * bitcoins, SMS) as plain rows; the handler returns true to consume the click.
     */
    private void addInfoButton(final Context ctx, ExtendedMenu menu) {
        MenuItem mi = menu.add(PAYMENT_INFO_ITEM_ID,
                ctx.getResources().getString(R.string.item_payments_method_label), R.drawable.help_draw_32, true);
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ListView paypments = new ListView(ctx);
                Resources res = ctx.getResources();

                String paym_0 = res.getString(R.string.payment_option_paypal2);
                String paym_1 = res.getString(R.string.payment_option_bitcoins2);
                String paym_2 = res.getString(R.string.payment_option_sms2);

                String[] methods = new String[]{paym_0, paym_1, paym_2};

                ArrayAdapter adapter = new ArrayAdapter(ctx, android.R.layout.simple_list_item_1, methods);

                paypments.setAdapter(adapter);
                ExtendedDialog dialog = ExtendedDialog.createThemedDialog(ctx,
                        ctx.getResources().getString(R.string.payment_options_title),
                        res.getString(R.string.payment_info_intro_text));

                dialog.addAdapterView(paypments);
                dialog.setCancelableAll(true);
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Creates the BitPay button, places it in the button parent, gives it a scaled bitcoin icon
     * and starts a BitPay invoice on click once the email passes a basic check.
     */
    private void addBitPayPayPayments(final View registrationView) {
        final RelativeLayout button_parent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);
        ThinButton button = new ThinButton(button_parent.getContext(), null, R.attr.buttonStyleSmall);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 25;
        // A result of -2 is treated as having no child to anchor to, so no BELOW rule is added and
        // the button keeps the default position.
        int last = UtilsViewsBase.getIdOfLastView(button_parent);
        if (last != -2)
            params.addRule(RelativeLayout.BELOW, last);

        button.setLayoutParams(params);
        button.setId(BITPAY_BUTTON_ID);
        button_parent.addView(button);

        // The drawable is cast to BitmapDrawable, so any other drawable type throws
        // ClassCastException; the bitmap is scaled to 300x300 and set as the left compound
        // drawable.
        Drawable drawableB = getResources().getDrawable(R.drawable.bitcoins_here);
        Bitmap b = ((BitmapDrawable) drawableB).getBitmap();
        Bitmap bitmap = UtilsGraphics.createScaledBitmap(b, 300, 300, false);
        drawableB = new BitmapDrawable(bitmap);

        button.setText(R.string.pay_with_bitpay);
        button.setBackground(getSettings().getPrimColor().getDrawable());
        //  Set the Drawables around the TextView
        button.setCompoundDrawablesWithIntrinsicBounds(drawableB, null, null, null);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so repeated taps cannot start several invoices; it is
                // re-enabled only on the email rejection path.
                v.setEnabled(false);

                final String email = collectEmail(registrationView);

                // An email passes only if it is non-null, non-empty and contains the at symbol;
                // for example "user" is rejected with a toast, while "a@b" goes on.
                if (null == email || email.isEmpty() || false == email.contains(ByteSymbols.AT_STRING)) {
                    DialogFragmentHelper.threadShortToast(v.getContext(), "Wrong email!");
                    v.setEnabled(true);
                    return;
                }

                // Requests an invoice for 2.0 PLN tied to the email; the listener receives the
                // BitPay client and the created invoice.
                BitPayPayment.bitPayPayment(v.getContext(), BitPayPayment.bitPayToken, 2.0, "PLN", email, new BitPayPayment.OnBitpayListener() {

                    @Override
                    public void onBitpay(BitPayAndroid android_bitpay, Invoice promised_invice) {

                        // Each progress update carries the latest invoice; the value of t() equal
                        // to "paid" or "paidOver" triggers one code generation, and cancel(true)
                        // stops the task so later updates cannot generate a second code.
                        BitPayAndroid.b_2 bitpay_cb = new BitPayAndroid.b_2(android_bitpay) {
                            @Override
                            protected void onProgressUpdate(Invoice... invoice_ref) {
                                super.onProgressUpdate(invoice_ref);
                                if (null != invoice_ref && invoice_ref.length > 0) {
                                    Invoice invoice = invoice_ref[0];
                                    String invoice_status = invoice.t();

                                    boolean gotPayment = invoice_status.equals("paid") || invoice_status.equals("paidOver");

                                    if (gotPayment) {
                                        String invoiceID = invoice.r();

                                        // The email is read again from the current view, not taken
                                        // from the value checked at click time.
                                        generateCode(invoiceID, collectEmail(getMainView()));

                                        cancel(true);
                                    }
                                }
                            }
                        };

                        String invoiceID = promised_invice.r();
                        // The task is started with the r() value of the invoice from the listener.
                        bitpay_cb.execute(new String[]{invoiceID});


                    }
                });
            }
        });
    }

    /**
     * Builds an unencoded query of paypal_key, email and code_type=CB_, then submits it at HIGH
     * priority; the same query is wrapped in AuthCodeParams and comes back with the response as
     * the Serializable argument.
     */
    protected void generateCode(String invoiceID, String email) {
        String paypal_pay_key = UtilsHttp.getPairUnEncoded("paypal_key", invoiceID);
        String email_part = UtilsHttp.getPairUnEncoded("email", email);
        String code_t = UtilsHttp.getPairUnEncoded("code_type", CODE_TYPE_PREFIX);

        String query = UtilsHttp.joinPairs(paypal_pay_key, email_part, code_t);

        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<>(this, new GetRawSerializableResponse.AuthCodeParams(query), URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, query, REQUEST_GENERATE_CODE);
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse, TaskPriority.HIGH);

    }

    /**
     * Only a 200 response with a body is parsed, and a "status" of "66" calls onCodeGenerated; any
     * other status leaves the view unchanged. A non-200 or empty response raises ResponseException
     * with the string unwrapped from o_uid, and every exception, JSON parse failures included,
     * goes to onError with REQUEST_GENERATE_CODE.
     */
    private void checkResponsCode(HttpRawResponse httpRawResponse, Serializable o_uid, View view) {
        try {
            if (httpRawResponse != null && httpRawResponse.isStatus200() && httpRawResponse.hasBody()) {
                //parse json
                HashMap<String, String> responseMap = JsonMap.get(new JSONObject(httpRawResponse.getBody()));
                if (responseMap.get("status").equals("66")) {
                    onCodeGenerated(responseMap, view);
                }
            } else {
                String uniq = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, o_uid);
                throw new ResponseException("There was an error during code generation. Pleas contact/email app developer providing code: " + uniq);
            }
        } catch (Exception e) {
            onError(REQUEST_GENERATE_CODE, o_uid, e);
        }
    }

    /**
     * Fills the auth code field with "creation_code", shows the label, the code and the email
     * notice as the field's error text, and empties the button parent so no further payment button
     * stays available.
     */
    private void onCodeGenerated(HashMap<String, String> responseMap, View view) {
        //generation ok debit code
        String res_code = responseMap.get("creation_code");

        EditText code = (EditText) getMainView().findViewById(R.id.etAuthCode);
        code.setText(res_code);
        Resources res = code.getContext().getResources();
        code.setError(res.getString(R.string.your_code_label) + res_code + res.getString(R.string.we_sent_it_to_email));
        //remove payment buttons
        ViewGroup button_parent = (ViewGroup) view.findViewById(R.id.rlPaymentButtonParentView);
        button_parent.removeAllViews();
    }

    /**
     * Returns null before the view exists or after it is destroyed; collectEmail answers null in
     * that case.
     */
    protected View getMainView() {
        return getView();
    }

    /**
     * Wires the email field so both payment buttons show only when the text contains an at symbol,
     * then creates a PayPal payment in PLN inside the button parent and relabels its checkout
     * element.
     */
    private void addPayPalPayment(final View registrationView) {
        Resources res = registrationView.getContext().getResources();
        final RelativeLayout button_parent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);

        EditText buyerEmail = (EditText) registrationView.findViewById(R.id.etEmail);
        buyerEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For example "a@" shows both buttons and "abc" hides them; lookups start from the
                // root view, and a button that is not found is skipped.
                boolean hasEmail = ((EditText) v).getText().toString().contains(ByteSymbols.AT_STRING);
                View registerView = v.getRootView();
                View viewById = registerView.findViewById(PayPalInit.checkoutButtonViewId);
                if (viewById != null) {
                    viewById.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
                }
                viewById = registerView.findViewById(BITPAY_BUTTON_ID);
                if (viewById != null) {
                    viewById.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
                }
            }
        });

        /*add paypal payment also*/
        String cb_text = res.getString(R.string.content_browser_code_purchase_item_text);
        // ReflectionsBase.get reads the field named "m" from the created payment; the code below
        // calls a setText(CharSequence) declared on m's own runtime class.
        Object m = ReflectionsBase.get(PayPalInstance.createPayment("merchant@shop.example", "PLN", "1.63", 1, "0.37", cb_text, button_parent, payPalCallbacks), "m");
        String paypal_2 = res.getString(R.string.deliver_with_text) + ByteSymbols.EMPTY;
        //set the checkout button label through its private setText
        try {
            // getDeclaredMethod does not find inherited methods; each reflective failure is only
            // printed, and the method still goes on to request focus.
            Method setText = m.getClass().getDeclaredMethod("setText", CharSequence.class);
            setText.setAccessible(true);
            setText.invoke(m, new Object[]{paypal_2});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Moving focus fires the listener above, which sets both buttons' visibility from the
        // current email text.
        buyerEmail.requestFocus();
    }

    /**
     * Returns null only for a null view; otherwise it returns the field text, which may be empty.
     */
    private String collectEmail(View registrationView) {
        if (null != registrationView) {
            EditText buyerEmail = (EditText) registrationView.findViewById(R.id.etEmail);
            return buyerEmail.getText().toString();
        }
        return null;
    }

    @Override
    public void onUpdateFragment(boolean forced, int reason) {
        super.onUpdateFragment(forced, reason);
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when no context is given.
        return (context != null) ? context.getResources().getString(R.string.ranks_browser) : null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Uses the application's priority executor looked up through the hosting activity.
        return PoolApp.pEx(getActivity());
    }

    @Override
    public void onRawResponseSerializable(int httpPartsBundle_a, HttpRawResponse httpRawResponse, Serializable auth_code) {
        Exception e = null;
        switch (httpPartsBundle_a) {
            case REQUEST_CHECK_REG_CODE:
                try {
                    if (httpRawResponse != null && httpRawResponse.isStatus200() && httpRawResponse.hasBody()) {
                        // A body containing "CB_" is checked locally through valid_ms; any other
                        // body is decided by DotpayQuery.isValidRegCode.
                        boolean adzcode = httpRawResponse.getBody().contains(CODE_TYPE_PREFIX);
                        boolean all_ok = adzcode ? checkIsValidAdzCode(httpRawResponse) : DotpayQuery.isValidRegCode(httpRawResponse);
                        if (!all_ok) {
                            // An invalid code queues a negative system message under id 10 and
                            // asks the inform handler to check that same id.
                            String text = getActivity().getResources().getString(R.string.regCodeNeedText);
                            MessageManager.system.addNew(10, MessageManager.system.createNewNegativeMessage(text));
                            useInformHandlerToCheckError(10);
                        } else {
                            // A valid code turns off the listener's code requirement and runs its
                            // click again with this fragment's view, so the fetch goes ahead
                            // without asking again.
                            if (fetchRatesListener != null) {
                                fetchRatesListener.setRegCodeRequired(false);
                                fetchRatesListener.onClick(getView());
                            }
                        }
                    } else {
                        // Caught just below and reported through onError together with any parsing
                        // failure.
                        throw new ResponseException("Server response error. Pleas contact app publisher.");
                    }
                } catch (Exception e_l) {
                    e = e_l;
                }
                if (e != null) {
                    onError(REQUEST_CHECK_REG_CODE, e);
                }
                break;
            case REQUEST_GENERATE_CODE:
                try {
                    checkResponsCode(httpRawResponse, auth_code, getMainView());
                } catch (Exception e_l) {
                    e = e_l;
                }
                if (e != null) {
                    onError(REQUEST_CHECK_REG_CODE, e);
                }
                break;

        }
    }

    @Override
    public void onError(int requestCode, Serializable auth_code, Exception e) {
        onError(requestCode, e);
    }

    @Override
    public Context getRRContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    /*not used*/
    public void onMultipleRawResponse(int requestCode, List<IHttpRawResponse> httpRawResponse) {

    }

    /**
     * The "result" string has every LBRACKET_STRING and RBRACKET_STRING symbol removed, is parsed
     * as a JSON object, and its "valid_ms" is read as a long. The code is valid only when 0 <
     * value < 86400: "3600" passes, while "0", "86400" or a non-number such as "abc" returns
     * false, as does any other exception.
     */
    private boolean checkIsValidAdzCode(HttpRawResponse httpRawResponse) {
        try {
            //parse json
            HashMap<String, String> responseMap = JsonMap.get(new JSONObject(httpRawResponse.getBody()));
            String result = responseMap.get("result");
            result = result.replace(ByteSymbols.LBRACKET_STRING, ByteSymbols.EMPTY).
                    replace(ByteSymbols.RBRACKET_STRING, ByteSymbols.EMPTY);
            JSONObject jsonObject = new JSONObject(result);
            String valid_ms = jsonObject.getString("valid_ms");
            long val = Long.parseLong(valid_ms);
            return val > 0 && val < 86400;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onError(int requestCode, Exception e) {
        try {
            sendExceptionViaInformHandler(16, e);
        } catch (java.lang.InstantiationException e_l) {
            e_l.printStackTrace();
        }
        hideProgress();
    }

    @Override
    public String getCookies() {
        // Builds the cookie string for the current user from the user content language, or from a
        // supported default.
        SessionManager2 sm2 = getFragmentSessionManager();
        String lang = sm2.getCurrentUser().getUserWebPart().
                getCookieStringForLang(sm2.getSettings().
                        getUserContentLangOrDefaultSupported());
        return lang;
    }

    /**
     * With a null holder the new fragment gets null arguments; the casts are needed because the
     * chained setters return base types.
     */
    public ShowRankProfilesGridClickableItemSearchFragment getNewShowMediaFragment(ObserveLaidOutFragment.OnLaidOutListener<UpdatableFragment> laidOutListener, GalleryItemHolder holder, int id) {
        Bundle args = null;
        if (null != holder) {
            args = holder.holderIntoBundle();
        }
        return (ShowRankProfilesGridClickableItemSearchFragment)
                ((ShowRankProfilesGridClickableItemSearchFragment) new ShowRankProfilesGridClickableItemSearchFragment().setId(id).
                        setArgumentsWithReturn(args)).
                        setOnLaidOutListener(laidOutListener);
    }

    @Override
    public void onGalleryHolder(GalleryItemHolder galleryItemsHolder, int requestCode) {
        // With pager tabs, the new page gets the current fragment count as its id, and a tab
        // listener is registered before addNewFragment so the new tab's layout event is not
        // missed.
        final PagerTabs tabs = getIPagered();
        if (null != tabs) {
            int size = tabs.returnFragmentsVector().size();
            final ShowMediaGridClickableItemFragment clickableItemFragment = getNewShowMediaFragment(this, galleryItemsHolder, size);

            final ViewPager viewPager = tabs.getPager();
            TabLayout tabLayoutRef = viewPager.getTabLayoutRef();
            if (tabLayoutRef != null) {

                tabLayoutRef.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
                    @Override
                    public void onAllTabsLaidOut(TabLayout liter) {

                    }

                    @Override
                    public void onSingleTabsLaidOut(TabLayout liter, TabLayout.Tab tab) {

                        // Tabs are matched by their text equal to the new fragment's title, so a
                        // tab with the same title also triggers onFragmentLaidOut.
                        if (tab.getText().equals(clickableItemFragment.getTitle(liter.getContext()))) {
                            onFragmentLaidOut(clickableItemFragment);
                        }
                    }
                });
            }
            viewPager.addNewFragment(clickableItemFragment);
        } else {
            // Without pager tabs, progress is hidden and, only when the activity is a
            // ContentActivityHost, its root child fragment is replaced by a new result fragment
            // with id 1 and the activity as its laid-out listener.
            hideProgress();

            Activity activity = getActivity();
            if (null != activity &&
                    ContentActivityHost.class.isAssignableFrom(activity.getClass())) {
                ((ContentActivityHost) activity).
                        swapRootChildFragment(getNewShowMediaFragment((ContentActivityHost) activity, galleryItemsHolder, 1));
            }
        }
    }

    @Override
    public void onFragmentShow(int updateResult) {
        super.onFragmentShow(updateResult);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentLaidOut(ObserveLaidOutFragment fragment) {
        if (null != fragment && NonUpdatablePagerFragment.class.isAssignableFrom(fragment.getClass())) {
            final NonUpdatablePagerFragment myFragment = (NonUpdatablePagerFragment) fragment;
            myFragment.onUpdateFragment(true, 2);
            //force update
            if (false == myFragment.wasAlreadySeen()) {
                myFragment.setWasAlreadySeen(true);
                PagerTabs at = getIPagered();
                ViewPager pager = null;
                if (null != at) {
                    pager = at.getPager();
                }
                if (null != pager) {
                    final ViewPager pager_f = pager;
                    // Posted so it runs after the current layout pass; with 3 pages the pager
                    // moves to position 2, and with one page it stays where it is.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            PagerFragmentAdapter pagerFragmentAdapter = pager_f.getAsPagerFragmentAdapter();
                            if (null != pagerFragmentAdapter) {
                                if (pagerFragmentAdapter.getCount() > 1) {
                                    int newPos = pagerFragmentAdapter.getCount() - 1;
                                    pager_f.setCurrentItem(newPos);
                                }
                            }
                        }
                    });
                }
            }
        }
        hideProgress();

    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onLinerShow(Liner liner) {
        View with_view = liner.getView();
        Context context = with_view != null ? with_view.getContext() : null;
        return context != null ? context.getResources().getString(R.string.OK) : ByteSymbols.EMPTY;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The info item is added only to an ExtendedMenu, only for a content-activity fragment and
        // only while the "uncut" setting is false; super is called in every case.
        if (null != menu && ExtendedMenu.class.isAssignableFrom(menu.getClass())) {
            if (isFromContentActivity(this) && false == getSettings().is("uncut")) {
                addInfoButton(getActivity(), (ExtendedMenu) menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
