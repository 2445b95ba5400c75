/*
 * Builds a content search screen: it tints the filter rows and spinners with the app's colours,
 * wires the show and clear buttons and, when its arguments mark it as opened from the content
 * activity, adds BitPay and PayPal buttons that buy an access code. A finished payment, either the
 * PayPal success callback or a BitPay invoice reaching a paid status, calls generateCode. Its
 * answer returns through onRawResponseSerializable and checkResponsCode, which puts the code into
 * the code field. Search results arrive in onGalleryHolder, which either appends a result fragment
 * to the pager and selects it once its tab is laid out, or hands it to a ContentActivityHost.
 * Failures from both request paths end in onError, which reports them and hides progress.
 */
package pl.torvavik.projects.android.datezone.gui.content;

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
import android.widget.AdapterView;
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
import pl.torvavik.base.android.widgets.menu.ActionMenu;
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
import pl.torvavik.os.android.payments.bitpay.BitPayPayments;
import pl.torvavik.os.android.payments.paypal.IOnPayPalPaymentResult;
import pl.torvavik.os.android.payments.paypal.PayPalInit;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.android.payments.paypal.PayPalPaymentCallbacks;
import pl.torvavik.os.dotpay.DotpayQuery;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponse;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.FetchContentOnClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

/**
 * Content browser search fragment. When opened from the content activity it also
 * offers buying an access code via PayPal or BitPay.
 */
public class ContentFragment extends PagerFragment implements ObserveLaidOutFragment.LaidOutListener, GetMultipleRawResponse.ProgressRawResponseListener
        , GetRawSerializableResponse.RawResponseCallback,GalleryResponse.OnGalleryHolderListener {

     /**
      * Argument key; when its value is true, the intro text and the agreement checkbox are shown.
      */
     public static final String AGREEMENT_KEY = "agreement_key";
     /**
      * Argument key; its value only counts when CONTENT_ACT_KEY is also true, and the combined
      * flag is passed to FetchContentOnClickListener.
      */
     public static final String STD_COMPLIANT_KEY = "std_compilant_key";
     /**
      * Argument key; when true, the payment buttons, code and email fields, action bar titles and
      * the info menu item are added.
      */
     public static final String CONTENT_ACT_KEY = "content_act_key";
    /**
     * Request code whose responses take the registration-code check branch of
     * onRawResponseSerializable.
     */
    public static final int REG_CODE_REQUEST = 5;
    /**
     * Created only once, on the first view creation, so the std-compliance flag from that first
     * time is kept across view recreation; the reg-code response reuses it to rerun the search.
     */
    private FetchContentOnClickListener contentClickListener;
    /**
     * Static id so the email focus listener can find the BitPay button from the root view.
     */
    private static final int BITPAY_BUTTON_ID = UtilsViewsBase.generateViewId();
    private static final int INFO_MENU_ITEM_ID = UtilsViewsBase.generateViewId();



    /**
     * PayPal callbacks: success starts code generation with the email typed at that moment; for
     * the two listed error ids the checkout button is removed and built again.
     */
    IOnPayPalPaymentResult payPalCallbacks = new PayPalPaymentCallbacks(){
        {setEnabled(true);
        }
        @Override
        public void paymentSucceeded(String payKey) {
            // The PayPal pay key is sent as the payment key; collectEmail gives null when the
            // fragment has no view.
            generateCode(payKey,collectEmail(getMainView()));
        }

        @Override
        public void paymentFailed(String errorID, String errorMessage) {
            final View mainView = getMainView();
            switch (errorID){
                // Only these two error ids lead to a rebuild; any other failure is ignored.
                case "10802":
                case "-1" : {
                    // Posted so that the view changes run on the UI thread after the callback has
                    // returned.
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            View viewById = mainView.findViewById(PayPalInit.checkoutButtonViewId);
                            ViewGroup buttonView = (ViewGroup) mainView.findViewById(R.id.rlPaymentButtonParentView);
                            // Rebuilds only when an old checkout button was found, so a second
                            // button is not stacked beside the first.
                            if(viewById!=null){
                                buttonView.removeView(viewById);
                                addPayPalPayment(mainView);
                            }
                        }
                    });

                    break;
                }

            }
        }
        @Override
        public void paymentCanceled() {}
    };
    /**
     * Request code for generateCode; responses carrying it are handed to checkResponsCode.
     */
    private static final int CODE_GENERATION_REQUEST = 6;
    /**
     * Sent as code_type when generating a code; its presence in a validation response body also
     * selects checkIsValidAdzCode over DotpayQuery.
     */
    public static final String CB_PREFIX = "CB_";


    public ContentFragment(){
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, which the caller attaches.
        return inflater.inflate(R.layout.content_without_login_search_fragment_layout, container, false);

    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // get application settings, colors etc
        AppConfig settings = getSettings();
        Context context = settings.getContext();

        // The four filter rows get the primary colour and their spinners the secondary colour, so
        // each spinner stands out from its row.
        View  linerKind = view.findViewById(R.id.llContentKindType),
                linerType = view.findViewById(R.id.llContentType),
                linerGender = view.findViewById(R.id.llContentGender),
                linerPages = view.findViewById(R.id.llContentPages);
        linerKind.setBackgroundColor(settings.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        linerGender.setBackgroundColor(settings.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        linerType.setBackgroundColor(settings.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());
        linerPages.setBackgroundColor(settings.getPrimColor().getBoundedTransExDrawable().getColorOfDrawable());

        View sContentKind = view.findViewById(R.id.spContentType),
             sGender = view.findViewById(R.id.spGender),
             sType = view.findViewById(R.id.spType),
             sPages = view.findViewById(R.id.spPages);

        sContentKind.setBackgroundColor(settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        sGender.setBackgroundColor(settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        sType.setBackgroundColor(settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());
        sPages.setBackgroundColor(settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable());

        View btShowContent = view.findViewById(R.id.btShow);
        // Show uses the primary colour and Clear the caution colour; the Clear background is set
        // again further down.
        btShowContent.setBackground(settings.getPrimColor().copy(context));

        View btClearContent = view.findViewById(R.id.btClearSearch);
        btClearContent.setBackground(settings.getCaution().copy(context));

        Bundle fArgs = this.getArguments();
        boolean agreement=false;
        boolean isStdCompilant = false;

        // When the bundle is missing, agreement and std-compliance both stay false.
        boolean isFromCoAct = isFromContentActivity(this);

        if(fArgs!=null) {
            agreement = fArgs.getBoolean(AGREEMENT_KEY);
            isStdCompilant = fArgs.getBoolean(STD_COMPLIANT_KEY);
        }
        // Std-compliance holds only when the fragment was also opened from the content activity.
        isStdCompilant = isStdCompilant && isFromCoAct;

        Activity act = this.getActivity();
        Resources resources = act.getResources();

        TextView tvIntro = (TextView) view.findViewById(R.id.tvContentWithNoLoginIntro);
        // CRLF markers in the resource string become the platform line separator before the text
        // is set as spannable further down.
        String introText = resources.getString(R.string.tvContentWithoutLoginIntro_text).replace(ByteSymbols.CRLF, System.getProperty("line.separator"));

        SpannableStringBuilder sps = new SpannableStringBuilder(introText);


        EditText etAuthCode = (EditText) view.findViewById(R.id.etAuthCode);
        View cbAgreement = view.findViewById(R.id.cbContentWithNoLoginWarning);

        EditText buyEmail = (EditText) view.findViewById(R.id.etEmail);


        if (!agreement) {

            tvIntro.setVisibility(View.GONE);
            cbAgreement.setVisibility(View.GONE);


        } else {

            tvIntro.setVisibility(View.VISIBLE);
            cbAgreement.setVisibility(View.VISIBLE);

        }

        // The BitPay button is added first, so the PayPal checkout button is placed after it;
        // addPayPalPayment ends by focusing the email field, and its focus listener hides both
        // buttons until the email contains an @.
        if(isFromCoAct){
            addBitPayPayPayments(getMainView());
            addPayPalPayment(getMainView());

            etAuthCode.setVisibility(View.VISIBLE);
            buyEmail.setVisibility(View.VISIBLE);


        }else{
            etAuthCode.setVisibility(View.GONE);
            buyEmail.setVisibility(View.GONE);
        }

        // Action bar titles are only changed when hosted by the content activity.
        if(isFromCoAct) {
            ActionBar actionBar = this.getMainViewActivity().getActionBarTryBind();
            actionBar.setTitle(R.string.content_browser);
            actionBar.setSubtitle(R.string.btContentWithoutLogin_text);
        }
        tvIntro.setText(sps, TextView.BufferType.SPANNABLE);

        // Kept from an earlier view creation when present, so the flag computed now is ignored on
        // recreation.
        if (contentClickListener == null) {
            contentClickListener = new FetchContentOnClickListener(this, isStdCompilant);
        }
        ThinButton btViewFilm = (ThinButton) view.findViewById(R.id.btShow);
        // btShow is the same button tinted above; its click starts the search through the
        // listener.
        btViewFilm.setOnClickListener(contentClickListener);

        Spinner sp = (Spinner) view.findViewById(R.id.spType);

        // Choosing a search type refills the pages spinner.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent!=null) {
                    View rootView = parent.getRootView();
                    // Searches from the root view because the pages spinner is not inside the type
                    // spinner's parent.
                    View childView =  rootView!=null ? rootView : parent;
                    Spinner sp = (Spinner) childView.findViewById(R.id.spPages);
                     Integer[]  array;
                    // Positions 0 and 1 fall through to case 2, so position 1 gives pages 1 to 10;
                    // position 3 or more throws IllegalStateException, so the type spinner must
                    // hold at most three entries.
                    switch (position) {
                        case 0: {
                        }
                        case 1: {
                        }
                        // every type of spContentWithoutLoginType_values (new, popular, top) pages alike
                        case 2: {
                            array = new Integer[]  {1,2,3,4,5,6,7,8,9,10} ;
                            sp.setAdapter(new ArrayAdapter<>(childView.getContext(), android.R.layout.simple_spinner_dropdown_item,
                                    array));
                            break;
                        }
                        default:
                            throw new IllegalStateException("No such page index for item to allow select position: " + position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ThinButton btClearSearch = (ThinButton) view.findViewById(R.id.btClearSearch );
        // Replaces the background set earlier with a mutable copy of the caution drawable.
        btClearSearch.setBackground(getFragmentSessionManager().getSettings().getCaution().getDrawableMutableCopy());
        btClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls clearFrom(1, true) only when a tab host, its fragment vector with at least
                // one entry, and a pager all exist; otherwise the click does nothing.
                PagerTabs<PagerFragment> ipagered = getIPagered();
                if (ipagered != null) {
                    Vector<PagerFragment> fragments = ipagered.returnFragmentsVector();
                    if (fragments != null) {
                        int size = fragments.size();
                        if (size > 0) {
                            ViewPager pager = ipagered.getPager();
                            if (pager != null) {
                                pager.clearFrom(1, true);
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * True only when arguments exist and CONTENT_ACT_KEY is true; a null fragment or a missing
     * bundle gives false.
     */
    private boolean isFromContentActivity(Fragment fragment) {
        Bundle arguments = fragment!=null ? fragment.getArguments() : null;
        return arguments !=null && arguments.getBoolean(CONTENT_ACT_KEY);
    }

    /**
     * Adds a help item to the action menu; clicking it shows a cancelable dialog listing three
     * payment options under an intro text.
     */
    private void addInfoButton(final Context context, ActionMenu menu) {
        MenuItem add = menu.add(INFO_MENU_ITEM_ID,context.getResources().getString(R.string.item_payments_method_label), R.drawable.help_draw_32, true);
        add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                ListView list = new ListView(context);
                Resources resources = context.getResources();

                String paymentOption1 = resources.getString(R.string.payment_option_paypal2);
                String paymentOption2 = resources.getString(R.string.payment_option_bitcoins2);
                String paymentOption3 = resources.getString(R.string.payment_option_sms2);

                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{ paymentOption1, paymentOption2, paymentOption3 }));


                ExtendedDialog infoDialog = ExtendedDialog.createThemedDialog(context, context.getResources().getString(R.string.payment_options_title),resources.getString(R.string.payment_info_intro_text));
                infoDialog.addAdapterView(list);
                infoDialog.setCancelableAll(true);
                infoDialog.show();

                return true;
            }
        });
    }

    /**
     * Creates the BitPay button below the container's current last child, unless getIdOfLastView
     * returns -2, and then no BELOW rule is set.
     */
    private void addBitPayPayPayments(final View registrationView) {

        RelativeLayout regButtonParent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);

        ThinButton thinButton = new ThinButton(regButtonParent.getContext(), null, R.attr.buttonStyleSmall);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.bottomMargin = 25;
        int idOfLastView = UtilsViewsBase.getIdOfLastView(regButtonParent);
        if (idOfLastView != -2)
            layoutParams.addRule(RelativeLayout.BELOW, idOfLastView);

        thinButton.setLayoutParams(layoutParams);
        thinButton.setId(BITPAY_BUTTON_ID);
        regButtonParent.addView(thinButton);

        Resources resources = this.getResources();
        Drawable bitcoinsHere = resources.getDrawable(R.drawable.bitcoins_here);
        // The bitcoin image is scaled to 300 by 300 pixels and shown in the button's left drawable
        // slot.
        Bitmap scaledBitmap = UtilsGraphics.createScaledBitmap(((BitmapDrawable) bitcoinsHere).getBitmap(), 300, 300, false);
        bitcoinsHere = new BitmapDrawable(scaledBitmap);

        thinButton.setText(R.string.pay_with_bitpay);

        thinButton.setBackground(getSettings().getPrimColor().getDrawable());

        thinButton.setCompoundDrawablesWithIntrinsicBounds(bitcoinsHere, (Drawable) null, (Drawable) null, (Drawable) null);


        thinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled at once so that repeat clicks do not create more invoices.
                v.setEnabled(false);
                String email = collectEmail(registrationView);
                // Email must be non-empty and contain an @: "a@b" goes on to BitPay, while "ab" or
                // an empty field shows a toast.
                if(email!=null && !email.isEmpty() && email.contains(ByteSymbols.AT_STRING)) {
                    // Requests an invoice of 2.00 PLN for the entered email; the listener receives
                    // the client and the created invoice.
                    BitPayPayments.bitPayPayment(v.getContext(), BitPayPayments.bitPayToken, 2.00, "PLN", email, new BitPayPayments.OnBitpayListener() {
                        @Override
                        public void onBitpay(BitPayAndroid bitPayClient, Invoice promised) {
                            // follows the invoice status until it is paid, then requests the code
                            BitPayAndroid.b_2 apply = (BitPayAndroid.b_2) new BitPayAndroid.b_2(bitPayClient) {
                                @Override
                                protected void onProgressUpdate(Invoice... values) {
                                    super.onProgressUpdate(values);
                                    if (values != null && values.length > 0) {
                                        Invoice invoice = values[0];
                                        String status = invoice.getStatus();
                                        // On "paid" or "paidOver", the invoice id is sent as the
                                        // payment key with the email read at that moment, and the
                                        // task cancels itself so no further updates are handled.
                                        if (status.equals("paid") || status.equals("paidOver")) {
                                            generateCode(invoice.getId(), collectEmail(getMainView()));
                                            this.cancel(true);
                                        }
                                    }
                                }
                            };
                            // The task is started with the invoice id it should follow.
                            apply.execute(promised.getId());

                        }
                    });
                }else{
                    DialogFragmentHelper.threadShortToast(v.getContext(), "Wrong email!");
                }
            }
        });

    }

    /**
     * Builds an unencoded form string of paypal_key, email and code_type=CB_ and submits it at
     * HIGH priority; BitPay invoice ids also travel under paypal_key. The request is also wrapped
     * in AuthCodeParams so error paths can quote it, and the answer returns with
     * CODE_GENERATION_REQUEST.
     */
    protected void generateCode(String paymentKey, String email) {
        String paykeyPair = UtilsHttp.getPairUnEncoded("paypal_key", paymentKey);
        String emailE = UtilsHttp.getPairUnEncoded("email",email);

        String code_typeE = UtilsHttp.getPairUnEncoded("code_type",CB_PREFIX);

        String request = UtilsHttp.joinPairs(paykeyPair,emailE,code_typeE);
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<>(this, new GetRawSerializableResponse.AuthCodeParams(request), URLS.Torvavik.ClientServiceAddresses.GET_NEW_REG_CODE, request, CODE_GENERATION_REQUEST);
        submitTaskOnBaseActivityExecutor(getRawSerializableResponse, TaskPriority.HIGH);

    }
    /**
     * On a 200 response with a body, the JSON is flattened into a map and only status "66" fills
     * in the code; other statuses do nothing. A missing status, a parse error or a failed response
     * throws, and every exception here goes to onError with CODE_GENERATION_REQUEST.
     */
    private void checkResponsCode(HttpRawResponse response, Serializable serializable,View v) {


        try {

            if (response != null && response.isStatus200() && response.hasBody()) {

                JSONObject jsonBody = new JSONObject(response.getBody());
                HashMap<String, String> jsonResp = JsonMap.get(jsonBody);
                String nSMessage = jsonResp.get("status");
                 if (nSMessage.equals("66")) {
                     onCodeGenerated(jsonResp,v);
                 }

            } else {
                // The original request string is unwrapped so the error message can quote it.
                String req = GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, serializable);
                throw new ResponseException("There was an error during code generation. Pleas contact/email app developer providing code: "+req);
            }
        } catch (Exception e) {

            onError(CODE_GENERATION_REQUEST, serializable, e);

        }

    }
    /**
     * Puts creation_code into the code field, shows the code with a note through setError, then
     * empties the payment container found under v.
     */
    private void onCodeGenerated(HashMap<String, String> jsonResp,View v) {
        String code = jsonResp.get("creation_code");

        EditText etAuthCode = (EditText) getMainView().findViewById(R.id.etAuthCode);
        etAuthCode.setText(code);

        Resources resources = etAuthCode.getContext().getResources();

        etAuthCode.setError( resources.getString(R.string.your_code_label)+""+code+""+resources.getString(R.string.we_sent_it_to_email));

        // remove all view that were used to create payment
        ((ViewGroup) v
                .findViewById(R.id.rlPaymentButtonParentView))
                .removeAllViews();
    }

    /**
     * Overridable hook returning getView, so it is null before the view exists and after it is
     * destroyed.
     */
    protected View getMainView() {
        return getView();
    }

    /**
     * Hooks the email field and adds the PayPal checkout button into the payment container;
     * callbacks go to payPalCallbacks.
     */
    private void addPayPalPayment(final View registrationView) {

        Resources resources = registrationView.getContext().getResources();
        RelativeLayout regButtonParent = (RelativeLayout) registrationView.findViewById(R.id.rlPaymentButtonParentView);

        EditText email = (EditText) registrationView.findViewById(R.id.etEmail);

        // Runs on both gaining and losing focus; each present button is shown only while the email
        // contains an @.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean contains = ((EditText) view).getText().toString().contains(ByteSymbols.AT_STRING);
                View rootView = view.getRootView();
                View checkout = rootView.findViewById(PayPalInit.checkoutButtonViewId);
                if (checkout != null) {
                    checkout.setVisibility(contains  ? View.VISIBLE : View.GONE);

                }
                View bitpayButton = rootView.findViewById(BITPAY_BUTTON_ID);
                if (bitpayButton != null) {
                    bitpayButton.setVisibility(contains ? View.VISIBLE : View.GONE);
                }

            }

        });

        String itemName = resources.getString(R.string.content_browser_code_purchase_item_text);

        // the created payment keeps its checkout button in the field "m"; its label is changed via reflection
        Object m = ReflectionsBase.get(PayPalInstance.createPayment("receiver@payments.example", "PLN", "1.63", 1, "0.37", itemName, regButtonParent, payPalCallbacks), "m");

        String deliver = resources.getString(R.string.deliver_with_text) + ByteSymbols.EMPTY;
        // Reflection failures are printed and ignored, leaving the checkout button with its
        // default label.
        try {
            Method m1 = m.getClass().getDeclaredMethod("setText", CharSequence.class);
            m1.setAccessible(true);
            m1.invoke(m, deliver);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Focusing the email field can fire the listener above, which hides both buttons until an
        // @ is typed.
        email.requestFocus();
    }
    /**
     * Reads the etEmail text under v; a null view gives null.
     */
    private String collectEmail(View v){
        return v !=null ? ((EditText)v.findViewById(R.id.etEmail)).getText().toString() : null;
    }
    @Override
    public void onUpdateFragment(boolean onShow,final int reason) {
        super.onUpdateFragment(onShow,reason);
    }

    /*
        returns title for this fragment - what is used as tab indicator according to contained content
     */
    @Override
    public String onGetTitle(Context act) {
        // The tab title is the content browser string, or null without a context.
        return act!=null ? act.getResources().getString(R.string.content_browser) : null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Tasks from this fragment run on the executor that PoolApp provides for the host
        // activity.
        return PoolApp.pEx(getActivity());
    }

    /**
     * Handles the two single-request codes; any other source is ignored.
     */
    @Override
    public void onRawResponseSerializable(int source, HttpRawResponse response, Serializable serializable) {

        Exception e = null;
        boolean aliveCode = false;
        switch (source) {
            case REG_CODE_REQUEST: {

                try {
                    if (response != null && response.isStatus200() && response.hasBody()) {

                        // A body containing CB_ is checked by checkIsValidAdzCode, otherwise
                        // DotpayQuery decides.
                        boolean isAdzCode = response.getBody().contains(CB_PREFIX);
                        aliveCode = isAdzCode ? checkIsValidAdzCode(response) : DotpayQuery.isValidRegCode(response);

                        // An invalid code posts a negative message under id 10, asks the inform
                        // handler to show it, and returns without calling onError.
                        if (!aliveCode) {
                            String string = getActivity().getResources().getString(R.string.regCodeNeedText);
                            MessageManager.system.addNew(10, MessageManager.system.createNewNegativeMessage(string));
                            this.useInformHandlerToCheckError(10);
                            return;

                        } else {
                            // A valid code clears the reg-code requirement and replays the click
                            // on the fragment's view, so the search runs without another check.
                            if (contentClickListener != null && aliveCode) { // just in case
                                contentClickListener.setRegCodeRequired(false);
                                contentClickListener.onClick(this.getView());
                            }
                        }

                        return;

                    } else {
                        // A non-200 or empty response is thrown, caught below and reported.
                        throw new ResponseException("Server response error. Pleas contact app publisher.");
                    }
                } catch (Exception e1) {

                    e = e1;
                }
                break;
            }

            case CODE_GENERATION_REQUEST: {

                try {
                    // checkResponsCode already catches its own exceptions and reports them.
                    checkResponsCode(response, serializable,getMainView()); // maybe inject parmenently the view
                } catch (Exception e2) {
                    e = e2;
                }

                break;
            }
        }


        // Only failures caught in the reg-code branch reach here, and they are reported under
        // REG_CODE_REQUEST.
        if (e != null) {
            onError(REG_CODE_REQUEST, e);
        }


    }

    @Override
    public void onError(int source, Serializable param, Exception e) {

        // Drops the serializable and uses the two-argument handler.
        onError(source, e);
    }

    @Override
    public Context getRRContext() {
        // Requests use the host activity as their context.
        return getActivity();
    }

    @Override
    public void onMultipleRawResponse(int source, List<IHttpRawResponse> responses) {

    }
    /**
     * Expects a JSON body whose "result" string, after the bracket strings are removed, parses as
     * an object with valid_ms; returns true only when 0 < valid_ms < 86400, so "3600" gives true
     * while "0" or "90000" give false; any parse error or missing key gives false.
     */
    private boolean checkIsValidAdzCode(HttpRawResponse response) {

        try {
            JSONObject jsonBody = new JSONObject(response.getBody());
            HashMap<String, String> jsonResp = JsonMap.get(jsonBody);
            String result =  jsonResp.get("result").replace(ByteSymbols.LBRACKET_STRING,ByteSymbols.EMPTY).replace(ByteSymbols.RBRACKET_STRING,ByteSymbols.EMPTY);
            jsonBody = new JSONObject(result);
            String valid_ms = jsonBody.getString("valid_ms");
            long l = Long.parseLong(valid_ms);

            if (l > 0 && l < 86400l) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    @Override
    public void onError(int source, Exception e) {
        try {
            // Reported under id 16; an InstantiationException while sending is only printed, and
            // progress is hidden in every case.
            sendExceptionViaInformHandler(16, e);
        } catch (java.lang.InstantiationException e1) {
            e1.printStackTrace();
        }

        hideProgress();
    }

    @Override
    public String getCookies() {

        // Cookie string of the current user for the content language, or the default supported
        // one.
        SessionManager2 sessionManager = getFragmentSessionManager();
        return sessionManager.getCurrentUser().getUserWebPart().getCookieStringForLang(sessionManager.getSettings().getUserContentLangOrDefaultSupported());

    }

    public ShowMediaGridClickableItemSearchFragment getNewShowMediaFragment(ObserveLaidOutFragment.LaidOutListener<UpdatableFragment> laidOutListener, GalleryItemHolder galleryItemsHolder, int id) {
        // A null holder gives null arguments; the id and the laid-out listener are set on the new
        // fragment.
        return (ShowMediaGridClickableItemSearchFragment) ((ShowMediaGridClickableItemSearchFragment) (new ShowMediaGridClickableItemSearchFragment()).setId(id).setArgumentsWithReturn(galleryItemsHolder != null ? galleryItemsHolder.holderIntoBundle() : null)).setOnLaidOutListener(laidOutListener);
    }

    @Override
    public void onGalleryHolder(GalleryItemHolder galleryItemsHolder, int requestCode) {
        final PagerTabs pagerTabs = this.getIPagered();
        if(pagerTabs!=null) {
            // The new fragment's id is the current fragment count, so with one page the result
            // fragment gets id 1.
            int fragments = pagerTabs.returnFragmentsVector().size();

            final ShowMediaGridClickableItemFragment showMediaFragment = getNewShowMediaFragment(this, galleryItemsHolder, fragments);

            ViewPager viewPager = pagerTabs.getPager();
            TabLayout viewPagerTabLayout = viewPager.getTabLayoutRef();
            if(viewPagerTabLayout!=null) {
                // Each call replaces the tab listener; it waits for the tab whose text equals the
                // new fragment's title and then runs onFragmentLaidOut on it.
                viewPagerTabLayout.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
                    @Override
                    public void onAllTabsLaidOut(TabLayout parent) {

                    }

                    @Override
                    public void onSingleTabsLaidOut(TabLayout view, TabLayout.Tab tab) {
                        if (tab.getText().equals(showMediaFragment.getTitle(view.getContext()))) {
                            onFragmentLaidOut(showMediaFragment);

                        }
                    }
                });
            }


            viewPager
                    .addNewFragment(showMediaFragment);
        }else {
            // Without a tab host, progress is hidden and a ContentActivityHost swaps in the result
            // with id 1; any other activity gets nothing.
            hideProgress();
            Activity activity = this.getActivity();
            if(activity != null && ContentActivityHost.class.isAssignableFrom(activity.getClass())) {
                ((ContentActivityHost)activity).swapRootChildFragment(getNewShowMediaFragment((ContentActivityHost) activity, galleryItemsHolder, 1));
            }
        }
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentLaidOut(ObserveLaidOutFragment baseFragment) {

        // Only NonUpdatablePagerFragment results are updated, with reason 2.
        if(baseFragment !=null && NonUpdatablePagerFragment.class.isAssignableFrom(baseFragment.getClass())){
            final NonUpdatablePagerFragment nonUpdatableFragment = (NonUpdatablePagerFragment) baseFragment;

            nonUpdatableFragment.onUpdateFragment(true, 2);

            // On first sight the pager moves to its last page after a post; with three pages it
            // selects index 2.
            if(!nonUpdatableFragment.wasAlreadySeen()) {
                PagerTabs pagerTabs = this.getIPagered();
                ViewPager pager  = pagerTabs != null ? pagerTabs.getPager() : null;
                if(pager!=null){
                    final ViewPager fPager = pager;
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            PagerFragmentAdapter adapter = fPager.getAsPagerFragmentAdapter();

                            // With only one page no move happens and the fragment stays unseen, so
                            // a later layout call can try again.
                            if(adapter!=null && adapter.getCount()>1){
                                int newPos = adapter.getCount()-1;
                                fPager.setCurrentItem(newPos);
                                nonUpdatableFragment.setWasAlreadySeen(true);
                            }

                        }
                    });
                }
            }

        }
        // Progress is hidden for every fragment, including null and other types.
        hideProgress();

    }

    @Override
    public boolean showForceUpdateButton() {
        // This screen never offers a force-update button.
        return false;
    }

    @Override
    public String onLinerShow(Liner liner) {
        View view = liner.getView();
        Context context = view != null ? view.getContext() : null;
        // The liner label is "OK", or empty when the liner has no view context.
        return context != null ? context.getResources().getString(R.string.OK) : ByteSymbols.EMPTY;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflaterMain) {

        // The info item is added only for an ActionMenu, when opened from the content activity and
        // the "uncut" setting is off.
        if(menu!=null && ActionMenu.class.isAssignableFrom(menu.getClass())) {
            if(isFromContentActivity(this) && !getSettings().is("uncut") ) {
                addInfoButton(getActivity(), (ActionMenu) menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflaterMain);
    }


}
