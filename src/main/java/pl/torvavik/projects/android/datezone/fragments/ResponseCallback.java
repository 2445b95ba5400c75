/*
 * Declares the callbacks a caller implements to receive a request's outcome: it supplies a context
 * and settings, and receives either a result with the raw HTTP response or an error, each tagged
 * with the request code.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;

import java.io.Serializable;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.settings.AppConfig;

/**
 * Interfejs umożliwiający otrzymywanie zdarzeń odpowiedzi
 */

public interface ResponseCallback {

    Context getContext();

    AppConfig getSettings();

    void onPayResult(int requestCode, HttpRawResponse resourceResponse, Serializable data);

    void onError(int requestCode, Serializable state, Exception e);
}
