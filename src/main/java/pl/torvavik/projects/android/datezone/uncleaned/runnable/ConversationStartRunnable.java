/*
 * Starts the conversation screen for a user id when run, building the intent through
 * UtilsIntent.getCVIntent. An optional avatar Uri, set with setAdditionalAvatarUri before run, and
 * an optional profile are attached as extras. The activity is then started from the stored
 * context.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.projects.android.common.dao.ProfileItem2;

/**
 * Startuje ConversationActivity, opcjonalnie w nowym tasku.
 */
public class ConversationStartRunnable implements Runnable {

    private final Context context;
    private final ProfileItem2 profile;
    private final String userId;
    private final boolean startNewTask;
    /**
     * Stays null until setAdditionalAvatarUri is called, and a null value adds no extra.
     */
    private String additionalAvatarUri;



    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public ConversationStartRunnable(Context context, @Nullable ProfileItem2 profile, @NonNull String userId, boolean startNewTask) {
        this.context = context;
        this.profile = profile;
        this.userId = userId;
        this.startNewTask = startNewTask;
    }

    /**
     * Konstruktor
     *
     * @param context      Kontekst z którego dzwoni
     * @param profile      profil do którego chce e-maila wysłać
     * @param startNewTask czy w nowym taziku
     */
    public ConversationStartRunnable(Context context, @NonNull ProfileItem2 profile, boolean startNewTask) {
        // The user id is taken from the profile, so profile must not be null here.
        this(context, profile, profile.getId(), startNewTask);
    }

    /**
     * Konstruktor
     *
     * @param context      Kontekst z którego dzwoni
     * @param userId       id profil do którego chce e-maila wysłać
     * @param startNewTask czy w nowym taziku
     */
    public ConversationStartRunnable(Context context, String userId, boolean startNewTask) {
        // No profile extras are packed on this path; only the id reaches the intent.
        this(context, null, userId, startNewTask);
    }

    @Override
    public void run() {
        startConversationActivity(context, profile, userId, startNewTask);
    }

    private void startConversationActivity(@NonNull Context context, @Nullable ProfileItem2 profile, @NonNull String userId, boolean startNewTask) {
        getLogger().debug("Creating new intent... ");
        Intent intent = UtilsIntent.getCVIntent(context, userId, startNewTask);
        if(additionalAvatarUri!=null) {
            // The extra key is read by reflection from a static String field of the conversation
            // view class. Renaming that field or class breaks this lookup without a compile error.
            String aaURIExtraName = ReflectionsBase.getClassStaticField("pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView", "ADDITIONAL_AVATAR_URI", String.class);
            intent.putExtra(aaURIExtraName, additionalAvatarUri);
        }
        getLogger().debug("Attaching intent with extras...");
        if (profile != null) {
            getLogger().debug("Attaching profile as extras...");
            profile.packProfileToIntent(intent);
        }
        getLogger().debug("Starting new intent...");
        // startNewTask was already passed to getCVIntent; the stored context starts the finished
        // intent.
        context.startActivity(intent);
    }

    public void setAdditionalAvatarUri(String additionalAvatarUri) {
        this.additionalAvatarUri = additionalAvatarUri;
    }
}
