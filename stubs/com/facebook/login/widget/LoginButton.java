// Stand-in for com.facebook.login.widget.LoginButton of the Facebook Android SDK: a plain button. Facebook
// sign-in is not available here, so a click answers the registered callback with an error.
package com.facebook.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> _readPermissions = Collections.emptyList();
    private FacebookCallback<LoginResult> _callback;

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_callback != null) {
                    _callback.onError(new FacebookException("Facebook login is not available (permissions asked: " + _readPermissions + ")"));
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        _readPermissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        _callback = callback;
    }
}
