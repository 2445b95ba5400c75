/*
 * Shows the packets that can be bought with the virtual currency, one table row each with its
 * name, its rate in "DZ" and a redeem button. Pressing redeem opens a PaymentDialog; its generate
 * button sends the packet, rate, currency and account query to the new-code address. The raw reply
 * is handed back to this fragment through onPayResult or onError, since the fragment is the
 * dialog's ResponseCallback. A successful reply adds a row with the generated code to the same
 * table and refreshes the balance; an error reply is reported through the inform handler under
 * request code 29.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.preferences.fragments.VirtualCurrencyAccountUser;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.network.URLS;

public class VirtualCurrencyExchangeFragment  		extends VirtualCurrencyFragment
											  		implements ResponseCallback {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exchange_vcurrency_fragment_layout,container,false);
    }

	/**
	 * Runs after the parent's view setup, so the session and settings used below are already in
	 * place.
	 */
	@Override
	public void onGuardViewCreatedSuccess(View view,Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view, savedInstanceState);
		// disable view clicks
		view.setClickable(false);
		view.setFocusable(false);
		view.setEnabled(false);
		// set the current balance color
		((LinearLayout)
				( view != null ? view.findViewById(R.id.ll_current_balance) : null
				)).setBackgroundColor(getSettings().getPrimColor().getColorOfDrawable());
		// prep the exchange table
		TableLayout tableLayoutGather = (TableLayout) view.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable);
		// When this returns null, the iterator stays null and the loop is skipped, which leaves
		// the table empty. Rows appear in the map's iteration order.
		Map<Integer,Float> packetMap = Packet.getAvailablePacketsForExchange();
		Set<Map.Entry<Integer, Float>> entries = packetMap != null ? packetMap.entrySet() : null;
		Iterator<Map.Entry<Integer,Float>> entryIterator = entries != null ? entries.iterator() : null;
		while(entryIterator != null && entryIterator.hasNext()) {
			Map.Entry<Integer, Float> next = entryIterator.next();
			// These are final so that each row's click listener keeps its own packet id and rate
			// rather than the values of the last entry.
			final Integer packetId = next.getKey();
			final Float exchangeRate = next.getValue();
			TableRow trExchangeCodeMail = new TableRow(getActivity());
			ViewGroup.LayoutParams lpTrExchangeCodeMail = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			trExchangeCodeMail.setLayoutParams(lpTrExchangeCodeMail);
			TextView colTrExchangeCodeMailName = new TextView(getActivity());
			colTrExchangeCodeMailName.setGravity(Gravity.CENTER_HORIZONTAL);
			String pMailName = Packet.toString(packetId,getActivity());
			colTrExchangeCodeMailName.setText(pMailName);
			TextView colTrExchangeCodeMailVal = new TextView(getActivity());
			colTrExchangeCodeMailVal.setGravity(Gravity.CENTER_HORIZONTAL);
			colTrExchangeCodeMailVal.setText(exchangeRate + ByteSymbols.SPACE_STRING + "DZ");
			ThinButton colTrExchangeCodeMailRedeem = new ThinButton(getActivity());
			colTrExchangeCodeMailRedeem.setText(R.string.redeem_text);
			colTrExchangeCodeMailRedeem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog texts are resolved from the clicked view's context.
					final Context context = v.getContext();
					final Resources resources = context.getResources();
					final String title = resources.getString(R.string.confirm_transaction_title);
					final String text = resources.getString(R.string.you_are_going_to_exchange_text);
					try {
						// If the dialog cannot be created, the stack trace is printed and the
						// error is reported to the user.
						PaymentDialog themedDialog = (PaymentDialog) PaymentDialog.createThemedDialogOrThrow(PaymentDialog.class, context, getFragmentSessionManager(), false, title, text);
						// The account user is built from the session's current virtual currency
						// account, and its query is later sent with the exchange request.
						VirtualCurrencyAccountUser virtualCurrencyAccountUser = VirtualCurrencyAccountUser.fromVirtualCurrencyAccount(getVirtualCurrencyAccount(), null);
						themedDialog.setPayment(VirtualCurrencyExchangeFragment.this, packetId, "DZ", exchangeRate, virtualCurrencyAccountUser);
						// Only an account whose domain-with-version equals this literal can
						// exchange. For any other account the dialog still opens, but it shows an
						// error text and is marked cancelled, so the generate button is removed
						// and the dialog can only be dismissed.
						if(!"v2.service.example".equals(virtualCurrencyAccountUser.getAccountDomainWithVersion())){
							themedDialog.setMessage(R.string.error_virtual_currency_domain_not_supported_text);
							themedDialog.setPaymentCanceled(true);
						}
						themedDialog.show();
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
						// A dialog that cannot be built is reported through the same path as a
						// network error, with a null context object.
						onError(29, null, e);
					}
				}
			});
			trExchangeCodeMail.addView(colTrExchangeCodeMailName);
			trExchangeCodeMail.addView(colTrExchangeCodeMailVal);
			trExchangeCodeMail.addView(colTrExchangeCodeMailRedeem);
			// Each row holds three columns in this order: packet name, rate and redeem button.
			tableLayoutGather.addView(trExchangeCodeMail);
		}
		// colorize table
		UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather, true, getSettings());
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}

    @Override
    public String onGetTitle(Context context) {
		// A null context gives a null title instead of throwing.
		return context != null ? context.getResources().getString(R.string.virtual_currency_account_exchange_fragment_title) : null;
    }

	// region async response callback


	@Override
	public void onPayResult(int requestCode, HttpRawResponse httpRawResponse, Serializable objectContext) {
		// If the reply can't be turned into a map, nothing happens: no message is shown and the
		// balance stays as it was.
		HashMap<String, String> map = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
		if (map != null) {
			final String result = map.get("result");
			final View view = getView();
			// An error reply still passes through showBallance, so a "balance" value sent with the
			// error is shown too.
			if (result != null && result.equals("error")) {
				onError(29, objectContext, new LocalizedException(map));
				showBallance(view, map);
			} else if (view != null) {
				final TableLayout tableLayoutGather = (TableLayout)
						view.findViewById(R.id.tlVirtualCurrencyAccountExchangeTable);
				if (tableLayoutGather != null) {
					final String packetIdString = map.get("packet");
					// The "packet" field of the reply is turned back into an id, which is used
					// only to label the new code row.
					final int packetId = Packet.toId(packetIdString);
					addGeneratedCode(tableLayoutGather, map.get("creation_code"), packetId);
					try {
						// The success notice goes through the same inform handler as errors, as a
						// positive message. If creating it throws, the error is reported instead
						// and the balance is not refreshed.
						sendErrorMessageViaInformHandler(29,
								MessageManager.system.createNewPositiveMessage(view.getResources().getString(R.string
										.code_generate4d_and_added_to_table)));
						showBallance(view, map);
					} catch (java.lang.InstantiationException e) {
						onError(29, objectContext, e);
					}
				}
			}
		}
	}

	/**
	 * Changes the balance text only when the view, the TextView and the "balance" key all exist;
	 * otherwise the old value stays.
	 */
	private void showBallance(View view, Map<String, String> map) {
		final TextView view1 = view != null ? (TextView) view.findViewById(R.id.tv_current_balance_value) : null;
		final String balance = map.get("balance");
		if (view1 != null && balance != null) {
			view1.setText(balance);
		}
	}

	/**
	 * Appends one row holding the packet name, the "your code" label and the code from the reply.
	 * The whole table is colorized again so the new row matches the rows built in
	 * onGuardViewCreatedSuccess.
	 */
	private void addGeneratedCode(TableLayout tableLayoutGather, String result, Integer packetId) {
		TableRow trExchangeCodeMail = new TableRow(getActivity());
		ViewGroup.LayoutParams lpTrExchangeCodeMail = new TableLayout.LayoutParams(ViewGroup.LayoutParams
				.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		trExchangeCodeMail.setLayoutParams(lpTrExchangeCodeMail);
		TextView colTrExchangeCodeMailName = new TextView(getActivity());
		colTrExchangeCodeMailName.setGravity(Gravity.CENTER_HORIZONTAL);
		String pMailName = Packet.toString(packetId, getActivity());
		colTrExchangeCodeMailName.setText(pMailName);
		TextView colTrExchangeCodeMailVal = new TextView(getActivity());
		colTrExchangeCodeMailVal.setText(R.string.your_code_label);
		colTrExchangeCodeMailVal.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView colTrExchangeCodeMailCode = new TextView(getActivity());
		colTrExchangeCodeMailCode.setText(result);
		trExchangeCodeMail.addView(colTrExchangeCodeMailName);
		trExchangeCodeMail.addView(colTrExchangeCodeMailVal);
		trExchangeCodeMail.addView(colTrExchangeCodeMailCode);
		tableLayoutGather.addView(trExchangeCodeMail);
		UtilsGraphics.traversalColorizeTabLayout(tableLayoutGather, true, getSettings());
	}

	@Override
	public void onError(int requestCode, Serializable objectContext, Exception e) {
		// Every error is reported under request code 29 against the activity, whatever requestCode
		// it came with.
		trySendExceptionViaInformHandler(getActivity(), 29, e);
	}

	// endregion

	@Override
	public AppConfig getSettings() {
		return super.getSettings();
	}

	@Override
	public String onLinerShow(Liner liner) {
		return liner.getView().getContext().getResources().getString(R.string.OK);
	}

	@Override
	public boolean onLinerClick(Liner liner) {
		return true;
	}

	/**
	 * Confirmation dialog that runs the exchange request. It must get setPayment before show,
	 * because only setPayment adds the cancel and generate buttons.
	 */
	private class PaymentDialog extends ExtendedDialog {
		/**
		 * When true, the generate button only dismisses the dialog and sends no request.
		 */
		private boolean paymentCanceled = false;

		public PaymentDialog(Context context, IBinder binder, CharSequence messageTitle, CharSequence message) {
			super(context, binder, messageTitle, message);
		}

		public void setPayment(final ResponseCallback iPayCallback, final int packetId, final String currencyName, final Float exchangeRate, final VirtualCurrencyAccountUser vcau) {
			// The generate button is registered under id 22; setPaymentCanceled and the click
			// handler remove it by that id.
			setDismissButton(getResources().getString(R.string.cancel_text));
			setButton(22, getResources().getString(R.string.generate_text),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag is read at click time, so it applies even if it was set
							// after setPayment.
							if (paymentCanceled) {
								dismiss();
							} else {
								// Values are converted with String.valueOf; for example, a rate of
								// 1.5f is sent as "1.5". The account's "gfab" query comes first,
								// followed by the packet, exchange_rate and currency pairs.
								final String pairPacketId = UtilsHttp.getPairUnEncoded("packet", String.valueOf(packetId));
								final String pairPacketExchangeRate = UtilsHttp.getPairUnEncoded("exchange_rate", String.valueOf(exchangeRate));
								final String pairPacketCurrency = UtilsHttp.getPairUnEncoded("currency", currencyName);
								final String query = UtilsHttp.joinPairs(vcau.getQuery("gfab"),
										pairPacketId,
										pairPacketExchangeRate,
										pairPacketCurrency);
								// The success and error callbacks both forward to iPayCallback
								// first and then dismiss, so the dialog closes whatever the
								// outcome. The context and settings come from iPayCallback, and no
								// cookies are sent.
								GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse<>(
										new GetRawSerializableResponse.RawResponseCallback() {
											@Override
											public PriorityExecutor getExecutorProcessor() {
												// Runs the request on the PoolApp executor for the
												// callback's context.
												return PoolApp.pEx(getRRContext());
											}

											@Override
											public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable objectContext) {
												if (iPayCallback != null) {
													iPayCallback.onPayResult(requestCode, httpRawResponse, objectContext);
												}
												dismiss();
											}

											@Override
											public void onError(int requestCode, Serializable objectContext, Exception e) {
												if (iPayCallback != null) {
													iPayCallback.onError(requestCode, objectContext, e);
												}
												dismiss();
											}

											@Override
											public Context getRRContext() {
												return iPayCallback != null ? iPayCallback.getContext() : null;
											}

											@Override
											public AppConfig getSettings() {
												return iPayCallback != null ? iPayCallback.getSettings() : null;
											}

											@Override
											public String getCookies() {
												return null;
											}
										}, new GetRawSerializableResponse.AuthCodeParams(query), URLS.Torvavik.ClientServiceAddresses.GET_NEW_CODE_FROM_BALANCE,
										query, REQUEST_TIMEOUT);
								// After the request starts, the dialog switches to a waiting
								// message and removes its buttons, so a second request can't be
								// fired while the first is pending.
								getRawSerializableResponse.executeSelfOnProcessor();
								setMessage(getResources().getString(R.string.please_wait_processing_data));
								removeButton(23);
								removeButton(22);
							}
						}
					}
			);
		}

		/**
		 * Must be called after setPayment so that button 22 exists when it is removed.
		 */
		public void setPaymentCanceled(boolean canceled){
			this.paymentCanceled = canceled;
			if(paymentCanceled){
				removeButton(22);
			}
		}
	}

	/**
	 * The timeout given to every exchange request this dialog sends.
	 */
	private static final int REQUEST_TIMEOUT = 10;

}
