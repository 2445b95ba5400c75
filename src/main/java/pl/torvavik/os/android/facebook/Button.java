/*
 * Builds a login button for the social network that, after a successful login, requests the user's
 * profile fields and passes them to the caller's callback as a LoginUserInfo. The flow is login
 * result, then an asynchronous profile request, then a callback whose getters read the returned
 * JSON only when called.
 */
package pl.torvavik.os.android.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.RelativeLayout;

import ch.qos.logback.classic.Logger;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.gui.login.LoginResultCallback;
import pl.torvavik.projects.android.datezone.gui.login.LoginUserInfo;

/**
 * Marks the class to be kept by code shrinking, so it can still be found by name.
 */
@Keep
public class Button {

    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }
    
    /**
     * viewId and bg are applied to the returned view; callback may be null, in which case the
     * profile is still requested but not delivered.
     */
    public static View getButton(final Context context,int viewId,Drawable bg,final LoginResultCallback callback){

        // określamy layout params dla przycisku
        LoginButton fbLoginBt = new LoginButton(context);
        fbLoginBt.setId(viewId);
        RelativeLayout.LayoutParams lpFbBt = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // dodajemy layout parametry do przycisku

        fbLoginBt.setLayoutParams(lpFbBt);

        // The email, profile and friends permissions asked for at login decide which of the
        // requested fields, such as email, can come back.
        fbLoginBt.setReadPermissions("email","public_profile","user_friends");

        // ustawiamy tło przycisku
        fbLoginBt.setBackground(bg);

        // The callback manager is local to this call and is not returned, so the caller cannot
        // forward activity results to it.
        CallbackManager cbManager = CallbackManager.Factory.create();

        if(cbManager!=null) {
            fbLoginBt.registerCallback(
                    cbManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            requestEmail(loginResult);
                        }

                        private void requestEmail(final LoginResult loginResult) {
                            // The me request uses the fresh access token; its callback runs once
                            // the request below completes.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(final JSONObject object, GraphResponse response) {
                                            getLogger().debug("LoginActivity {}",response.toString());

                                            // A LoginUserInfo is delivered even when object is
                                            // null, in which case every getter except getToken
                                            // returns null.
                                            if(callback!=null) {
                                                callback.onResult(new LoginUserInfo() {
                                                    // Reads one field each time a getter is called; a
                                                    // missing field makes getString throw JSONException,
                                                    // which is printed and turned into null.
                                                    protected String getProperty(String propName) {
                                                        String ret=null;
                                                        try {
                                                            ret = (object!=null
                                                                            ?object.getString(propName)
                                                                            :null);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        return ret;
                                                    }
                                                    @Override
                                                    public String getName() {
                                                        return getProperty("name");
                                                    }

                                                    @Override
                                                    public String getEmail() {
                                                        return getProperty("email");
                                                    }

                                                    @Override
                                                    public String getBirthday() {
                                                        return getProperty("birthday");
                                                    }

                                                    @Override
                                                    public String getGender() {
                                                        return getProperty("gender");
                                                    }

                                                    @Override
                                                    public String getToken() {
                                                        // Read from the login result rather than the JSON,
                                                        // so the token is available even when the profile
                                                        // request returned nothing.
                                                        return loginResult.getAccessToken().getToken();
                                                    }
                                                });
                                            }

                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Asks only for these five fields; getProperty can find only names in
                            // this list, and id has no getter.
                            parameters.putString("fields", "id,name,email,gender,birthday");
                            request.setParameters(parameters);
                            // Returns at once; onCompleted runs later with the response.
                            request.executeAsync();
                        }

                        @Override

                        public void onCancel() {

                        }
                        @Override
                        public void onError(FacebookException error) {
                            if(error!=null)
                                error.getLocalizedMessage();
                        }

                    }
            );
        }
        return fbLoginBt;
    }
}
