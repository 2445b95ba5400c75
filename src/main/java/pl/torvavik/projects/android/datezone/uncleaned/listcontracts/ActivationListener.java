/*
 * Callback contract for an activation step: it supplies a Context and AppConfig, then receives the
 * resulting ActivationRepository when activation is done.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;

public interface ActivationListener {
    Context getActivationContext();
    AppConfig getSettings();
    void onActivationDone(ActivationRepository activationRepository);
}
