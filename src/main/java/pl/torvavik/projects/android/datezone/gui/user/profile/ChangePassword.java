/*
 * Shows a page with old and new password fields and a button that sends both to the
 * change-password URL. On click the field values are read, URI-encoded and joined into a parameter
 * string. A GetRawSerializableResponse then runs on the app's priority executor, carrying the
 * current user's cookies. The reply page is parsed into a system message; if its text reports a
 * change, the new password is stored on the current user and both fields are cleared. The message
 * is shown through the inform handler under id 30 whether or not the change succeeded.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.Serializable;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.network.URLS;

public class ChangePassword extends PagerFragment {

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        // A null context gives the empty symbol instead of a resource lookup, so asking for a
        // title while detached does not throw.
        return context != null ? context.getResources().getString(R.string.change_password_fragment_title) : ByteSymbols.EMPTY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to container itself.
        return inflater.inflate(R.layout.change_password_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        if (view != null) {
            ThinButton tbChangePassword = (ThinButton) view.findViewById(R.id.tbChangePassword);
            // If the layout has no such button, nothing is wired and the page cannot submit.
            if(tbChangePassword!=null) {
                tbChangePassword.setBackground(getSettings().getPrimColor().getDrawable());
                tbChangePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The three pairs are joined into one parameter string, with the
                        // password values encoded and save_password fixed at 1.
                        String pair0 = UtilsHttp.getPairUnEncoded("save_password","1");
                        // Fields are looked up through the captured view on every click, so the
                        // text sent is whatever is typed at click time.
                        EditText etCurrent = (EditText)view.findViewById(R.id.etOldPassword);
                        String pair1 = UtilsHttp.getPairUnEncoded("current_password",Uri.encode(etCurrent.getText().toString()));
                        EditText etNew = (EditText) view.findViewById(R.id.etNewPassword);
                        // Kept in a final local so the response callback stores exactly the
                        // password that was sent, even if the field is edited while the request
                        // runs.
                        final String newPassword = etNew.getText().toString();
                        String pair2 = UtilsHttp.getPairUnEncoded("new_password",Uri.encode(newPassword));

                        String params = UtilsHttp.joinPairs(pair0,pair1,pair2);

                        GetRawSerializableResponse request =
                                new GetRawSerializableResponse(new GetRawSerializableResponse.RawResponseCallback() {
                            @Override
                            public PriorityExecutor getExecutorProcessor() {
                                // The request runs on the executor PoolApp returns for the hosting
                                // activity.
                                return PoolApp.pEx(getRRContext());
                            }

                            @Override
                            public void onError(int requestId, Serializable attachment, Exception e) {
                                // Failures are reported under id 30, the same id used for the
                                // server's message.
                                trySendExceptionViaInformHandler(getActivity(),
                                        30,e);
                            }

                            @Override
                            public Context getRRContext() {
                                return getActivity();
                            }

                            @Override
                            public AppConfig getSettings() {
                                return tryGetSettingsNotThrow();
                            }
                            @Override
                            public String getCookies() {
                                // The cookie string is chosen by the user's content language, so
                                // the server sees the session the user is logged in with.
                                return getFragmentSessionManager().getCurrentUser().getUserWebPart().getCookieStringForLang(getSettings().getUserContentLangOrDefaultSupported());
                            }
                            @Override
                            public void onRawResponseSerializable(int requestId, HttpRawResponse response, Serializable attachment) {
                                try {
                                    Document doc = response.getAsDocumentForUTF8();
                                    MessageManager.DefaultMessage message =
                                            MessageManager.system.tryGetMessageOrThrow(doc);
                                    String messageText = message.getMessageText();
                                    // Success is recognised only by these Polish or English words
                                    // in the message text; any other reply leaves the stored
                                    // password unchanged.
                                    if(messageText.contains("zmienione") || messageText.contains("changed")) {

                                        User2 user = getFragmentSessionManager().getCurrentUser();
                                        // The new password is set on the user's base data before
                                        // update is called with the session's user set.
                                        user.getBaseData().setUserPassword(newPassword);
                                        user.update(getFragmentSessionManager().getUserSet());
                                        // Fields are cleared only on success, so after a rejected
                                        // change the user can correct the input.
                                        etNew.setText(null);etCurrent.setText(null);

                                    }
                                    // Runs on both branches, so a success message is also shown
                                    // through this method.
                                    sendErrorMessageViaInformHandler(30,message);
                                } catch (Exception e) {
                                    // Parse failures and a missing message both end here; 30 is
                                    // passed as the attachment.
                                    onError(requestId,30,e);
                                }
                            }
                        }, null, URLS.DatezoneUrls.CHANGE_PASSWORD_PAGe, params);
                        // Queues the request on its executor; the click handler returns at once
                        // and the callbacks above handle the result.
                        request.executeSelfOnProcessor();
                    }
                });
            }
        }
    }

    @Override
    public String onLinerShow(Liner liner) {
        // The liner's label is the localised OK string.
        return liner.getView().getContext().getResources().getString(R.string.OK);
    }
}
