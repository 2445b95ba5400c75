/*
 * Builds a preference screen in code once the session guard reports success, and attaches an
 * action to each entry: media and favourites transfer, statistics and other screens, a PayPal
 * account reset, a dialog about a fellow app and a promotion lookup. The export and import entries
 * first check the user's activation with the same argument, then show a themed dialog that reports
 * the outcome. The promotion lookup is a two-request chain on the shared executor; both responses
 * return through onRawResponseSerializable, which routes them by request code. The promo entry's
 * summary marks a lookup in progress until resetPromoPref restores it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.android.activities.AppStatistics;
import pl.torvavik.os.android.activities.mainview.BrowseSavedMediaActivityMainView;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.android.firebase.FirebaseStorage;
import pl.torvavik.os.android.firebase.SimpleUploadTaskListener;
import pl.torvavik.os.android.firebase.instances.DatezoneFirebaseAppCreators;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.adapters.NotificationsAdapter;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.ImageElement;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileNotification;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;

/**
 * Klasa {@linkplain OtherSettingsPreferenceFragment}
 * Klasa fragmentu preferenecji dodatkowych
 */
public class OtherSettingsPreferenceFragment extends SessionPreferenceFragment
        implements GetRawSerializableResponse.RawResponseCallback {

    /**
     * Request code for the first promotion request, whose response must carry a text body. It is
     * also the code onError receives for every failure in the chain.
     */
    private static final int promoRequestCode = 1;
    /**
     * Request code for the invitation activity. Only this code is handled in onActivityResult.
     */
    private static final int inviteRequestCode = 111222;
    /**
     * Request code for the promotion image download. It must differ from promoRequestCode so the
     * switch in onRawResponseSerializable can tell the two responses apart.
     */
    private static final int imageRequestCode = 2;

    /**
     * Callback metoda powiadamiajaca o wyniku wywołanego
     * obiektu startActivityForResult
     *
     * @param requestCode kod żądania
     * @param resultCode  kod rezultatu
     * @param data        dane zwrotne
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only invitation results are inspected here. Results for other codes pass to the
        // superclass and are then ignored.
        if (requestCode == inviteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned id array is used only for its length in the debug log.
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                getLogger().debug("Invite send {}", ids.length);
            } else {
                getLogger().error("Invite send failed!");
            }
        }
    }

    /**
     * Metoda wywolywana po poprawnym utworzeniu instancji klasy
     * i obiektow potrzebnych do jej dzialania
     *
     * @param savedInstanceState obiekt do przechowywania stanu Activity
     */
    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        // The superclass runs first so that the session and settings used below are ready.
        super.onGuardCreateSuccess(savedInstanceState);
        /**
         * Ustawienie głównego ekranu preferencji
         */
        PreferenceScreen othersPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        // The new screen becomes the fragment's root here, before any entries exist.
        // resetPromoPref later finds the promo entry under this root by its key.
        setPreferenceScreen(othersPreferenceScreen);

        Resources resources = getActivity().getResources();
        othersPreferenceScreen.setTitle(resources.getString(R.string.various_settings_title));


        /**
         * Preferencja Wyślij zaproszenie
         */
        final Preference sendInvitations = new Preference(getActivity());
        // The icon is looked up by drawable name at runtime, so a renamed resource is not caught
        // when the code is compiled.
        int resIdByName = UtilsResources.getDrawableResId(getActivity(), "logo_c1_96x96");
        sendInvitations.setIcon(resIdByName);
        sendInvitations.setTitle(resources.getString(R.string.send_invitation_title));
        sendInvitations.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts the invitation flow with inviteRequestCode, so its result arrives in
                // onActivityResult.
                startActivityForResult(UtilsIntent.getOnInvitationIntent(getActivity()),
                        inviteRequestCode);
                return true;
            }
        });
        /*
         * Preferencja Udostępnij zawartość na FB
         */
        final Preference shareFBcontent = new Preference(getActivity());
        int resIdFbByName = UtilsResources.getDrawableResId(getActivity(), "fb");
        shareFBcontent.setIcon(resIdFbByName);
        shareFBcontent.setTitle(resources.getString(R.string.share_fb_conent_title));
        shareFBcontent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled, even though nothing else happens.
                return true;
            }
        });

        /**
         * Kategoria Zapisane multimedia
         */
        PreferenceCategory savedMediaCategory = new PreferenceCategory(getActivity());
        savedMediaCategory.setTitle(resources.getString(R.string.saved_user_media_title));

        /**
         * Preferencja Przegladaj Zapisane multimedia
         */
        Preference browseSavedMedia = new Preference(getActivity());
        browseSavedMedia.setTitle(resources.getString(R.string.browse_user_media_title));
        browseSavedMedia.setSummary(resources.getString(R.string.browse_user_media_summary));
        browseSavedMedia.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the saved-media browser through the shared intent helper used for the
                // statistics and image screens too.
                Intent finishIntentWithAppCode = UtilsIntent.getFinishIntentWithAppCode(getActivity(),
                        BrowseSavedMediaActivityMainView.class);
                startActivity(finishIntentWithAppCode);
                return true;
            }
        });
        /**
         * Preferencja Eksportuj Zapisane multimedia
         */
        Preference exportSavedMedia = new Preference(getActivity());
        exportSavedMedia.setTitle(resources.getString(R.string.export_user_media_title));
        exportSavedMedia.setSummary(resources.getString(R.string.export_user_media_summary));
        exportSavedMedia.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                /**
                 * Sprawdzenie uprawnien do zapisywania zawartosci
                 */

                boolean saveContentPacketValid = getCurrentUser().getActivation().existAndIsValid(340);
                final Context context = preference.getContext();
                Resources resources = context.getResources();
                ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, getSessionManager(),
                        resources.getString(R.string.export_user_media_title));
                if (saveContentPacketValid) {
                    /**
                     * Uzytkownik posiada uprawnienia do zapisywania zawartosci
                     */
                    String text = resources.getString(R.string.export_user_media_pleas_wait_exporting);
                    // The wait message is shown first. The export then runs synchronously in this
                    // click handler and overwrites the message with the result.
                    dialog.setMessage(text);
                    dialog.show();
                    boolean exported = exportUserMedia(context, getCurrentUser());
                    if (exported) {
                        text = resources.getString(R.string.export_user_media_pleas_wait_media_exported);
                    } else {
                        text = resources.getString(R.string.export_user_media_pleas_wait_media_export_error);

                    }
                    dialog.setMessage(text);
                    // The dismiss button is added only after the result message is set, so the
                    // dialog cannot be closed before the export finishes.
                    dialog.setDismissButton(R.string.finish_text);
                } else {
                    String text = resources.getString(R.string.export_user_media_not_allowed);
                    dialog.setMessage(text);
                    dialog.setDismissButton(R.string.finish_text);
                    dialog.show();
                }

                return true;
            }

            /**
             * Przenosi zapisane multimedia uzytkownika do katalogu eksportu
             * w pamieci zewnetrznej.
             * @param context kontekst
             * @param currentUser obiekt Uzytkownika
             * @return true gdy ok false gdy error
             */
            private boolean exportUserMedia(Context context, User2 currentUser) {
                boolean move;
                try {
                    // The currentUser parameter is not read; the disc comes from getCurrentUser()
                    // again.
                    IUserVirtualDisc userVirtualDisc = getCurrentUser().getVirtualDisc(context);

                    /**
                     * katalog multimediow uzytkownika
                     */
                    IVirtualFile userMediaDir = userVirtualDisc.getUserMediaDir();

                    /**
                     * punkt kontroli
                     */
                    IStateControl stateControl = userVirtualDisc.getStateControl();

                    /**
                     * katalog eksportu multimediow
                     */
                    File to = stateControl.getSubDir(UtilsFiles.getExternalStorageDirectory(), getExportedMediaDir(context));
                    move = stateControl.move(userMediaDir.getAsFile(), to);

                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                    move = false;
                }
                return move;
            }
        });

        /*
         * Kategoria Ulubione
         */
        PreferenceCategory favoritesCategory = new PreferenceCategory(getActivity());
        favoritesCategory.setTitle(resources.getString(R.string.saved_user_favorites_title));
        /**
         * Preferencja Eksport ulubionych do chmury
         */
        Preference exportUserFavorites = new Preference(getActivity());
        exportUserFavorites.setTitle(resources.getString(R.string.export_user_favorites_title));
        exportUserFavorites.setSummary(resources.getString(R.string.export_user_favorites_to_cloud_summary));
        exportUserFavorites.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A failed check produces a message in two parts: the "not allowed" text and a
                // hint about exchanging or buying, joined by a space.
                boolean saveContentPacketValid = getCurrentUser().getActivation().existAndIsValid(340);

                final Context context = preference.getContext();
                Resources resources = context.getResources();
                ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, getSessionManager(),
                        resources.getString(R.string.export_user_favorites_title));
                if (saveContentPacketValid) {
                    /**
                     * Uzytkownik posiada uprawnienia do zapisywania zawartosci
                     */
                    String text = resources.getString(R.string.export_user_favorites_pleas_wait_exporting);
                    dialog.setMessage(text);
                    dialog.show();

                    // A true result only means the upload was started (see exportUserFavorites).
                    // It does not mean the file has reached the cloud.
                    boolean exported = exportUserFavorites(context, getCurrentUser());
                    if (exported) {
                        text = resources.getString(R.string.export_user_favorites_pleas_wait_media_exported);
                    } else {
                        text = resources.getString(R.string.export_user_favorites_pleas_wait_media_export_error);
                    }
                    dialog.setMessage(text);
                    dialog.setDismissButton(R.string.finish_text);
                } else {
                    String text = resources.getString(R.string.export_user_favorites_not_allowed) + ByteSymbols.SPACE_STRING +
                            resources.getString(R.string.can_exchange4datezonki_or_buy_info);
                    dialog.setMessage(text);
                    dialog.setDismissButton(R.string.finish_text);
                    dialog.show();
                }

                return true;
            }

            // Writes the favourites to a JSON file in the favourites directory, reads that file
            // back, and hands it to Firebase storage for the user's space. It returns false when
            // the profile has no favourites manager, or when creating the instance or building the
            // JSON fails.
            private boolean exportUserFavorites(Context context, User2 currentUser) {
                boolean ok = false;
                try {

                    FavoritesManager favorites = currentUser.getProfile().getFavorites();
                    if (favorites != null) {
                        favorites.saveInFavoritesDirAsJsonFile(context, currentUser);
                        File favoriteJsonFile = favorites.getFromFavoritesDirJsonFileAsFile(context, currentUser);
                        // The Firebase app used here is the common one, the same one the import
                        // reads from. Both transfers therefore work on the same storage space.
                        FirebaseApp appFromCommon = DatezoneFirebaseAppCreators.getAppFromCommon();
                        FirebaseStorage.get(appFromCommon)
                                .saveInUserSpace(currentUser, favoriteJsonFile, new SimpleUploadTaskListener());
                        ok = true;
                    }
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                    ok = false;
                } catch (JSONException e) {
                    ok = false;
                    e.printStackTrace();
                }
                return ok;
            }
        });

        /**
         * Preferencja Import ulubionych z chmury
         */
        Preference importUserFavorites = new Preference(getActivity());
        importUserFavorites.setTitle(resources.getString(R.string.import_user_favorites_title));
        importUserFavorites.setSummary(resources.getString(R.string.import_user_favorites_to_cloud_summary));
        importUserFavorites.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                boolean saveContentPacketValid = getCurrentUser().getActivation().existAndIsValid(340);

                final Context context = preference.getContext();
                Resources resources = context.getResources();
                ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, getSessionManager(),
                        resources.getString(R.string.import_user_favorites_title));
                if (saveContentPacketValid) {
                    /**
                     * Uzytkownik posiada uprawnienia do zapisywania zawartosci
                     */
                    String text = resources.getString(R.string.import_user_favorites_pleas_wait_exporting);
                    dialog.setMessage(text);
                    dialog.show();
                    // True here means the download was requested, not that the favourites were
                    // imported. The dialog can report success while the transfer is still running.
                    boolean exported = importUserFavorites(context, getCurrentUser());
                    if (exported ) {
                        text = resources.getString(R.string.import_user_favorites_pleas_wait_media_exported);
                    } else {
                        text = resources.getString(R.string.import_user_favorites_pleas_wait_media_export_error);
                    }
                    dialog.setMessage(text);
                    dialog.setDismissButton(R.string.finish_text);
                } else {
                    String text = resources.getString(R.string.import_user_favorites_not_allowed)
                            + ByteSymbols.SPACE_STRING +
                            resources.getString(R.string.can_exchange4datezonki_or_buy_info);
                    dialog.setMessage(text);
                    dialog.setDismissButton(R.string.finish_text);
                    dialog.show();
                }

                return true;
            }

            // Downloads the user's favourites JSON from Firebase storage into a file in the cache
            // directory. When the download succeeds, the file is saved and imported through the
            // favourites manager. It returns false only when the profile has no favourites
            // manager.
            private boolean importUserFavorites(Context context, User2 currentUser) {
                boolean ok;
                FavoritesManager favorites = currentUser.getProfile().getFavorites();
                if (favorites != null) {

                    // The download target uses the same file name the favourites manager uses for
                    // its own JSON file. The cloud copy and the local copy therefore share one
                    // name.
                    String fileName = favorites.tryGetJsonFileName(context, currentUser);
                    // The cache directory holds the downloaded file only until the manager saves
                    // and imports it.
                    final File tmpfav = new File(context.getCacheDir(), fileName);
                    FirebaseApp appFromCommon = DatezoneFirebaseAppCreators.getAppFromCommon();
                    FirebaseStorage.get(appFromCommon)
                            .getFromUserSpace(currentUser, tmpfav, new FirebaseStorage.DownloadTaskListener() {
                                @Override
                                public void onSuccess(com.google.firebase.e.c_2.a_2 taskSnapshot) {
                                    super.onSuccess(taskSnapshot);
                                    try {
                                        // The import runs in the download callback, after this
                                        // method has already returned true. JSON, instantiation or
                                        // IO errors here are only printed and never reach the
                                        // dialog.
                                        favorites.saveAndImportFromSavedJSonFile(tmpfav,context, currentUser);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (java.lang.InstantiationException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    ok = true;
                } else {
                    ok = false;
                }
                return ok;
            }
        });

        /**
         * Preferencja Edycja Tagow
         */
        final Preference tagsEditor = new Preference(getActivity());
        // This entry is disabled, so its empty listener never fires.
        tagsEditor.setEnabled(false);
        tagsEditor.setTitle(resources.getString(R.string.tags_editor_title));
        tagsEditor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        /**
         * Preferencja statystyk aplikacji
         */
        final Preference prefStatistics = new Preference(getActivity());
        prefStatistics.setEnabled(true);
        prefStatistics.setTitle(resources.getString(R.string.statistics_title));
        prefStatistics.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent finishIntentWithAppCodeAppStatistics = UtilsIntent.getFinishIntentWithAppCode(preference.getContext(),
                        AppStatistics.class);
                startActivity(finishIntentWithAppCodeAppStatistics);
                return true;
            }
        });


        /**
         * Preferencja promocji
         */
        final String promoPrefKey = getResources().getString(R.string.check_promo_key);
        final Preference prefPromo = new Preference(getActivity());
        prefPromo.setEnabled(true);
        prefPromo.setKey(promoPrefKey);
        prefPromo.setTitle(resources.getString(R.string.check_promo_title));
        final String promoPrefSummary = resources.getString(R.string.check_promo_summary);
        prefPromo.setSummary(promoPrefSummary);
        prefPromo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The summary keeps the "checking" text until resetPromoPref runs after a
                // successful image download or in onError.
                preference.setSummary(resources.getString(R.string.check_promo_checking_summary));
                // Starts the first request of the promotion chain. The click handler returns at
                // once and the response arrives later through the callback.
                checkPromotions(OtherSettingsPreferenceFragment.this);
                return true;
            }
        });

        /**
         * Resetowanie konta PayPal
         */
        final Preference resetPayPalAccount = new Preference(getActivity());
        final String resetPayPalPrefKey = getResources().getString(R.string.reset_pay_pal_key);
        resetPayPalAccount.setKey(resetPayPalPrefKey);
        resetPayPalAccount.setTitle(resources.getString(R.string.reset_pay_pal_key_title));
        final String resetPayPalPrefSummary = resources.getString(R.string.reset_pay_pal_summary);
        resetPayPalAccount.setSummary(resetPayPalPrefSummary);
        resetPayPalAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears the stored PayPal buyer account. No confirmation dialog is shown first.
                PayPalInstance.resetBuyerAccount();
                return true;
            }
        });

        /**
         * Preferencja innych aplikacji
         */
        final Preference ourOtherAppsPref = new Preference(getActivity());
        String ourOtherAppsPrefsKey = getResources().getString(R.string.our_others_apps_key);
        ourOtherAppsPref.setKey(ourOtherAppsPrefsKey);
        ourOtherAppsPref.setTitle(resources.getString(R.string.our_others_apps_title));
        String ourOtherApsSummary = resources.getString(R.string.our_others_apps_summary);
        ourOtherAppsPref.setSummary(ourOtherApsSummary);
        ourOtherAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                /**
                 * Pobranie kontekstu preferencji i pobranie z niego zasobow
                 */
                Context context = preference.getContext();
                Resources resources = context.getResources();
                /**
                 * Tworzenie dialogu i dodawanie do niego listy
                 */
                ExtendedDialog themedDialog = ExtendedDialog.createThemedDialog(context,
                        getSessionManager(), resources.getString(R.string.our_others_app_dialog_title));

                // The dialog gets a list view whose adapter shows the single fellow-app entry
                // built below.
                ListView listView = themedDialog.addNewListView();
                final ProfileNotification fellowApp = new ProfileNotification();
                String fellowPlace = resources.getString(R.string.app_fellow_text);
                fellowApp.setNotificationText(fellowPlace);

                // Double-brace initialisation builds a one-element list. It holds an image element
                // that pairs the fellow-app text with its logo URL from URLS.
                fellowApp.setNotificationImageElements(new ArrayList<IImageElement>() {{
                    add(new ImageElement(fellowPlace, URLS.Torvavik.ClientServiceAddresses.FELLOW_APP_LOGO_URL));
                }});
                // The adapter receives a one-element list of notifications containing only the
                // fellow-app entry.
                listView.setAdapter(new NotificationsAdapter(context, new ArrayList<Notification2>() {
                    {
                        add(fellowApp);
                    }
                }, getSessionManager()));
                // Cancelable from all sides, so a back press or a tap outside closes the dialog.
                themedDialog.setCancelableAll(true);
                themedDialog.show();
                return true;
            }
        });

        Preference mysqlTest = new Preference(getActivity());
        final String mysqlTestPrefKey = getResources().getString(R.string.sp_mysql_test_key);
        mysqlTest.setKey(mysqlTestPrefKey);
        mysqlTest.setTitle(resources.getString(R.string.sp_mysql_test_title));
        final String mysqlTestSummary = resources.getString(R.string.sp_mysql_test_summary);
        mysqlTest.setSummary(mysqlTestSummary);

        Preference phpTest = new Preference(getActivity());
        final String phpTestPrefKey = getResources().getString(R.string.sp_php_test_key);
        phpTest.setKey(phpTestPrefKey);
        phpTest.setTitle(resources.getString(R.string.sp_php_test_title));
        final String phpTestSummary = resources.getString(R.string.sp_php_test_summary);
        phpTest.setSummary(phpTestSummary);
        // Both service-test entries are disabled before they are added, and no test request is
        // made for them.
        testServices(mysqlTest, phpTest);

        PreferenceCategory servicesAvailabilityCategory = new PreferenceCategory(getActivity());
        servicesAvailabilityCategory.setTitle(resources.getString(R.string.services_availability_category_title));


        othersPreferenceScreen.addPreference(prefPromo);
        othersPreferenceScreen.addPreference(ourOtherAppsPref);
        // Each category is attached to the screen before its children are added.
        // android.preference needs a group to be attached to a preference manager before
        // preferences can be added to it.
        othersPreferenceScreen.addPreference(savedMediaCategory);
        savedMediaCategory.addPreference(browseSavedMedia);
        savedMediaCategory.addPreference(exportSavedMedia);

        othersPreferenceScreen.addPreference(favoritesCategory);
        favoritesCategory.addPreference(exportUserFavorites);
        favoritesCategory.addPreference(importUserFavorites);

        /**
         * Dostepnosc uslug serwera
         */
        othersPreferenceScreen.addPreference(servicesAvailabilityCategory);
        // The PHP test entry appears before the MySQL test entry, although the MySQL one was built
        // first.
        servicesAvailabilityCategory.addPreference(phpTest);
        servicesAvailabilityCategory.addPreference(mysqlTest);

        othersPreferenceScreen.addPreference(shareFBcontent);
        othersPreferenceScreen.addPreference(tagsEditor);


        othersPreferenceScreen.addPreference(resetPayPalAccount);
        othersPreferenceScreen.addPreference(prefStatistics);

        Preference likeUsOnFacebook = new Preference(getActivity());
        // This title is a fixed Polish string rather than a resource, so it is not translated.
        likeUsOnFacebook.setTitle("Polub nas na Facebook");
        likeUsOnFacebook.setEnabled(false);
        likeUsOnFacebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        othersPreferenceScreen.addPreference(likeUsOnFacebook);
    }

    /**
     * Disables both service-test entries and does nothing else. They stay visible but cannot be
     * clicked.
     */
    private void testServices(Preference mysqlTest, Preference phpTest) {

        mysqlTest.setEnabled(false);

        phpTest.setEnabled(false);

    }

    /**
     * Wysyla zadanie pobrania promocji
     */
    private void checkPromotions(SessionPreferenceFragment sessionPreferenceFragment) {
        // The fixed query asks the promo endpoint for the current promotion. No auth parameters
        // are passed (null), and the response is routed by promoRequestCode.
        final String query = "action=promo_url";
        Runnable getPromoRunnable = new GetRawSerializableResponse<>(this,
                null,
                URLS.Torvavik.ClientServiceAddresses.GET_PROMOS_IMG_URL,
                query,
                promoRequestCode);
        // The request runs on the priority executor obtained from the activity context; see
        // getExecutorProcessor.
        getExecutorProcessor().execute(getPromoRunnable);
    }

    /**
     * Wysyla zadanie pobrania obrazu promocji
     */
    private void getPromoImage(SessionPreferenceFragment sessionPreferenceFragment, String img_src, String promo_name) {
        final String query = null;
        // The promo name is wrapped in AuthCodeParams and comes back as selfBuilt. showImage
        // unwraps it to name the saved image file.
        Runnable getPromoRunnable = new GetRawSerializableResponse<>(this,
                new GetRawSerializableResponse.AuthCodeParams(promo_name),
                img_src,
                query,
                imageRequestCode);
        // Runs on the same executor as the first request. Its response is routed by
        // imageRequestCode.
        getExecutorProcessor().execute(getPromoRunnable);
    }

    @Override
    public String getCookies() {
        // No cookies are supplied for these requests.
        return null;
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable selfBuilt) {
        try {
            // A response is accepted only when it is non-null, has status 200, and either has a
            // body under promoRequestCode or is binary under imageRequestCode. For example, code 2
            // with a binary body passes, while code 1 without a body, or an unknown code such as
            // 5, makes both bracketed parts true and throws.
            if (httpRawResponse == null || httpRawResponse.getStatusCode() != 200 ||
                    (requestCode != promoRequestCode || !httpRawResponse.hasBody()) &&
                    (requestCode != imageRequestCode || !httpRawResponse.isBinary())) {
                String msg = "HttpRawRespons null/status code not ok/ or no body in: " + getClass().getSimpleName();
                // Throwing here sends every rejected response to the catch block below, the same
                // path that parse and IO failures take.
                throw new HttpRawResponse.RawResponseException(httpRawResponse, msg);

            } else {
                switch (requestCode) {
                    case promoRequestCode:
                        parsePromo(httpRawResponse, selfBuilt);
                        break;
                    case imageRequestCode:
                        showImage(httpRawResponse, selfBuilt);
                        break;
                    // Unreachable in practice, because the check above already rejects any other
                    // request code.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure, whether HTTP, JSON or IO, is logged and reported through onError with
            // promoRequestCode. This resets the promo entry's summary.
            getLogger().error(e.getMessage());
            onError(promoRequestCode, selfBuilt, e);
        }
    }

    /**
     * Saves the downloaded image to a file named from the promo name carried in selfBuilt, then
     * opens it in the image viewer. The file path is passed as the "filePath" extra.
     */
    private void showImage(HttpRawResponse httpRawResponse, Serializable selfBuilt) throws IOException {
        Activity activity = getActivity();
        // If the fragment is detached there is no activity to start the viewer from. The
        // IOException then leads to onError through the caller's catch block.
        if (activity != null) {
            File file = UtilsGraphics.getFile(activity,
                    GetRawSerializableResponse.AuthCodeParams.unwrapWrappedSerializable(String.class, selfBuilt),
                    true);
            File saveToFile = UtilsGraphics.saveToFile(file, httpRawResponse);
            String path = saveToFile.getPath();

            Intent finishIntentWithAppCode = UtilsIntent.getFinishIntentWithAppCode(activity, ShowImageDrawableActivity.class);
            finishIntentWithAppCode.putExtra("filePath", path);

            activity.startActivity(finishIntentWithAppCode);
            // The summary is restored only after the viewer has been started. While the image is
            // downloading, the entry still shows the "checking" text.
            resetPromoPref();
        } else {
            String msg = "Cant save and show received promo as activity null1";
            throw new IOException(msg);
        }
    }

    private void parsePromo(HttpRawResponse httpRawResponse, Serializable selfBuilt) throws JSONException {
        // The body must be a JSON object with a string "action" and an object "result". A missing
        // key throws JSONException, which the caller turns into onError.
        JSONObject jsonObject = new JSONObject(httpRawResponse.getBody());
        String action = jsonObject.getString("action");
        JSONObject data = jsonObject.getJSONObject("result");
        onData(action, data, selfBuilt);
    }

    /**
     * The action value is passed in but not read. The decision depends only on promo_name inside
     * the result object.
     */
    private void onData(String action, JSONObject data, Serializable selfBuilt) throws JSONException {
        String promo_name = data.getString("promo_name");
        // The literal text "null" is treated as no current promotion. onError then resets the
        // summary and reports the state.
        if (promo_name == null || promo_name.equals("null")) {
            onError(promoRequestCode, selfBuilt,
                    new IllegalStateException("No prom found for current time period!"));
        } else {
            // img_src is used directly as the download URL of the second request.
            String img_src = data.getString("img_src");
            getPromoImage(this, img_src, promo_name);
        }

    }

    /**
     * Reset wyglądu preferencji linku promocji
     */
    private void resetPromoPref() {
        // Resources are read only while the fragment is attached. When detached, both the lookup
        // key and the summary fall back to the empty constant.
        Context context = getActivity();
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        String promoPrefKey = resources != null ? resources.getString(R.string.check_promo_key) : ByteSymbols.EMPTY;
        Preference findPreference = findPreference(promoPrefKey);
        if (findPreference != null) {
            // Restores the summary to the idle text that was set when the entry was created.
            findPreference.setSummary(resources != null ? resources.getString(R.string.check_promo_summary) : ByteSymbols.EMPTY);
        }

    }

    /**
     * Wykryto błąd tworzenia lub pobierania promocji
     *
     * @param requestCode kod zadania
     * @param selfBuilt   dowolny obiekt, który byl przekazany w zadaniu wysylajacym
     * @param e           wyjatek wywolany w wyniku bledu
     */
    @Override
    public void onError(int requestCode, Serializable selfBuilt, Exception e) {
        // The summary is reset first, so the entry leaves the "checking" state even if building
        // the message below fails.
        resetPromoPref();
        // The exception is recorded in the system message manager under the same code that the
        // handler message uses below.
        MessageManager.system.addNewFromException(28, e);
        final InformHandler servicesInformHandler = new InformHandler(getActivity());
        final Message message = new Message();
        message.what = 28;
        // The listener supplies the "OK" text for the liner, and its click handler only returns
        // true.
        message.obj = new LinerListener() {
            @Override
            public String onLinerShow(Liner liner) {
                Resources resources = liner.getView().getContext().getResources();
                return resources.getString(R.string.OK);
            }

            @Override
            public boolean onLinerClick(Liner liner) {
                return true;
            }

            @Override
            public void onErrorFromHandler(MessageManager.DefaultMessage errorForSender) {
            }
        };
        // The handler's handleMessage is called directly rather than posted, so it runs on
        // whatever thread called onError.
        servicesInformHandler.handleMessage(message);
    }

    @Override
    public Context getRRContext() {
        // The activity serves as the request context, so this is null while the fragment is
        // detached.
        return getActivity();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The executor is looked up from the pool for the current context on every request.
        return PoolApp.pEx(getRRContext());
    }

    /**
     * The directory name for media export is the project name from the app settings.
     */
    public String getExportedMediaDir(Context context) {
        return getSettings().getProjectName(context);
    }

    @Override
    public AppConfig getSettings() {
        // Overrides only to return the superclass settings unchanged; the media export uses it for
        // the directory name.
        return super.getSettings();
    }
}
