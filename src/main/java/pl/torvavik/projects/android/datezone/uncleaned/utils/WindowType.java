/*
 * Catalogues the app's boot error, warning and info dialogs as enum constants. Each constant holds
 * a numeric id, a title, its message text (one string or several joined with spaces), an icon, a
 * neutral-button label and a click listener. A static index lets getById turn an id back into its
 * constant. createDialog builds an ExtendedDialog from a constant: it resolves the text through
 * getMessage and replaceVariablesInString, then gives the listener the dialog id, context, reply
 * handler and settings, depending on which listener types it extends or implements. Each constant
 * keeps one listener instance, so every dialog built from that constant shares and reconfigures
 * it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.network.NetworkUtils;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.listeners.AppUpdateListener;
import pl.torvavik.projects.android.common.listeners.DialogAdjuster;
import pl.torvavik.projects.android.common.listeners.DiscontinuedListener;
import pl.torvavik.projects.android.common.listeners.GSFWarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ChangelogWarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissBootListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissErrorListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.LicenseListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.PermissionListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.WarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AppSettings;

/**
 * UPDATE_FAILED, SESSION_MANAGER_NOT_INSTANTIATED and AUTO_TAGS_ADJUST_FAILED pass a ResourceList,
 * so their message is several strings joined together. The other constants pass one message id,
 * and a 0 id gives ByteSymbols.EMPTY unless the disclaimers path supplies the text. Each listener
 * here is created once, when the enum initializes.
 */
public enum WindowType implements BootThread.ErrorResult, BootThread.WarningCode {
    ABOUT_INFO(104, R.string.itemAbout_title, 0, R.drawable.info_draw_32,R.string.OK, null),
    CURRENT_CHANGELOG(400, R.string.changelog_service_title, 0, R.drawable.info_draw_32,R.string.OK, new ChangelogWarningListener()),
    WND_DISCLAIMERS(100, R.string.disclaimersInfo_title, 0, R.drawable.info_draw_32, R.string.OK, new WarningListener()),
    FORCED_LOGOUT(103, R.string.itemAbout_title, 0, R.drawable.info_draw_32,R.string.OK, new WarningListener()),
    OFFLINE_DISALLOWED(3, R.string.bootError_title, R.string.no_offline_mode_allowed_text, R.drawable.error_draw_32,R.string.exit_text, new DismissErrorListener()),
    DISCONTINUED_VERSION(9, R.string.discontinued_version_title, R.string.discontinued_version_message, R.drawable.error_draw_32, R.string.OK, new DiscontinuedListener()),
    NO_NETWORK(102, R.string.no_network_connection_title, R.string.no_network_connection_text, R.drawable.alert_draw_32,R.string.OK, new WarningListener()),
    KEEP_ACTIVITIES(101, R.string.keep_activities_Title, R.string.keep_activities_message, R.drawable.alert_draw_32,R.string.OK, new WarningListener()),
    EXPIRED(2, R.string.bootError_title, R.string.licenseExpired_text, R.drawable.error_draw_32, R.string.exit_text,new LicenseListener()),
    UPDATE_FAILED(1, R.string.bootError_title, new ResourceList(R.string.update_failed_text, R.string.try_again_or_visit_help_text), R.drawable.error_draw_32,R.string.exit_text, new DismissErrorListener()),
    SERVER_UNREACHABLE_DISALLOWED(4, R.string.bootError_title, R.string.unreachable_mode_allowed_text, R.drawable.error_draw_32, R.string.exit_text,new DismissErrorListener()),
    SERVER_UNREACHABLE(105, R.string.server_unreachable, R.string.server_unreachable_text, R.drawable.alert_draw_32, R.string.OK, new WarningListener()),
    SESSION_MANAGER_NOT_INSTANTIATED(5, R.string.bootError_title, new ResourceList(R.string.session_manager_not_initialized_text, R.string.try_again_or_visit_help_text), R.drawable.error_draw_32, R.string.exit_text, new DismissErrorListener()),
    AUTO_TAGS_ADJUST_FAILED(110, R.string.bootWarning_Auto_Adjust_Tags_title, new ResourceList(R.string.bootWarning_Auto_Adjust_Tags_failed, R.string.bootWarning_Auto_Adjust_Tags_failed_disable, R.string.try_again_or_visit_help_text), R.drawable.alert_draw_32, R.string.OK, new WarningListener()),
    AUTO_TAGS_ADJUST_LOADED(111, R.string.bootWarning_Auto_Adjust_Tags_title, R.string.bootWarning_Auto_Adjust_Tags_loaded, R.drawable.add_draw_32, R.string.OK, new WarningListener()),
    CRYPTO_ERROR(8, R.string.bootError_title, R.string.cryptoError_text,R.drawable.error_draw_32,  R.string.exit_text, new DismissErrorListener()),
    CRYPTO_GENERATION_FAILED(201, R.string.bootError_title,R.string.cryptoGenerationFailed_text, R.drawable.alert_draw_32, R.string.OK, new WarningListener()),
    CRYPTO_LOAD_FAILED(200, R.string.bootError_title,R.string.cryptoLoadFailed_text,R.drawable.alert_draw_32,R.string.OK, new WarningListener()),
    NEW_VERSION_IS_AVAILABLE(106, R.string.new_version_available_title, R.string.new_version_available_message, R.drawable.alert_draw_32, R.string.OK, new AppUpdateListener()),
    MISSING_SERVICES_GSF(500, R.string.missing_gsf_title, R.string.missing_gsf_message, R.drawable.alert_draw_32, R.string.OK, new GSFWarningListener()),
    MISSING_PERMISSIONS_NORMAL(300, R.string.missing_permissions_title, R.string.missing_permissions_message, R.drawable.alert_draw_32, R.string.OK, new PermissionListener(300)),
    MISSING_PERMISSIONS_DANGEROUS(301, R.string.missing_dangerous_permissions_title, R.string.missing_dangerous_permissions_message, R.drawable.alert_draw_32, R.string.OK, new PermissionListener(301));

    /**
     * Filled once by the static block below and read only by getById.
     */
    private static final Map<Integer, WindowType> byId = new HashMap<>();
    private static final int ALERT_PERMISSION_CODE = 12341234;

    static {
        // Ids must be unique. If a constant repeats an existing id, put returns the earlier
        // constant and the exception aborts the enum's class initialization, so the clash surfaces
        // on the first use of WindowType.
        for (WindowType e : WindowType.values()) {
            if (byId.put(e.getId(), e) != null) {
                throw new IllegalArgumentException("duplicate id: " + e.getId());
            }
        }
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private final int _id;
    private final int _title;
    private final int _message;
    private final int _icon;
    private final int _neutralButton;
    /**
     * Not final because createDialog may replace it. ABOUT_INFO is the only constant built with a
     * null listener.
     */
    private DialogInterface.OnClickListener _onClickListener;
    /**
     * Set only by the ResourceList constructors. When it is non-null, getMessage uses it instead
     * of _message.
     */
    private final ResourceList _concatenatedRes;
    /**
     * The initializer value is always overwritten by the eight-argument constructor.
     */
    private boolean _requiresSettings = true;

    /**
     * With the six-argument constructors used by every constant, this is false when the listener's
     * class is exactly WarningListener or DismissErrorListener, and true otherwise.
     */
    public boolean requiresSettings() {
        return _requiresSettings;
    }

    /**
     * The shorter constructors all delegate to the eight-argument one. Message-id variants pass a
     * null ResourceList, list variants pass message 0, and the six-argument forms default
     * requiresSettings to true.
     */
    WindowType(int id, int tittle, int message, int icon, int neutralButton,
               DialogInterface.OnClickListener listener, boolean requiresSettings) {
        this(id, tittle, message, null, icon, neutralButton, listener, requiresSettings);
    }

    WindowType(int id, int tittle, int message, int icon, int neutralButton,
               DialogInterface.OnClickListener listener) {
        this(id, tittle, message, null, icon, neutralButton, listener, true);
    }

    WindowType(int id, int tittle, ResourceList concatenatedRes, int icon, int neutralButton,
               DialogInterface.OnClickListener listener, boolean requiresSettings) {
        this(id, tittle, 0, concatenatedRes, icon, neutralButton, listener, requiresSettings);
    }

    WindowType(int id, int tittle, ResourceList concatenatedRes, int icon, int neutralButton,
               DialogInterface.OnClickListener listener) {
        this(id, tittle, 0, concatenatedRes, icon, neutralButton, listener, true);
    }

    WindowType(int id, int tittle, int message, ResourceList concatenatedRes, int icon, int neutralButton,
               DialogInterface.OnClickListener listener, boolean requiresSettings) {
        this._id = id;
        this._title = tittle;
        this._message = message;
        this._concatenatedRes = concatenatedRes;
        this._icon = icon;
        this._neutralButton = neutralButton;
        this._onClickListener = listener;
        // Compares exact classes, not instanceof, so any other listener class keeps the passed
        // value. For example, NO_NETWORK (WarningListener) gets false while
        // MISSING_PERMISSIONS_NORMAL (PermissionListener) keeps true.
        this._requiresSettings = listener != null && (listener.getClass().equals(WarningListener.class)
                ||
                listener.getClass().equals(DismissErrorListener.class)) ? false : requiresSettings;
    }

    /**
     * zwraca id okna
     *
     * @return Id
     */
    public int getId() {
        return _id;
    }

    /**
     * zwraca typ okna WindowType po id
     *
     * @param id Id
     * @return typ okna
     */
    public static WindowType getById(int id) throws IllegalArgumentException {
        // An unknown id throws instead of returning null, so callers always get a constant or an
        // exception; getById(102) returns NO_NETWORK.
        WindowType wt = byId.get(id);
        if (wt == null) {
            throw new IllegalArgumentException("No associated window with given id:" + id);
        } else {
            return wt;
        }
    }

    /**
     * These overloads pass null for settings and then for the reply handler. Settings reach the
     * disclaimers text and any DialogAdjuster; the handler reaches WarningListener and
     * DismissErrorListener listeners.
     */
    public ExtendedDialog createDialog(Context context) {
        return createDialog(context, null);
    }

    public ExtendedDialog createDialog(Context context, AppConfig settings) {
        return createDialog(context, settings, null);
    }

    /**
     * Text is resolved before the dialog exists. After that come icon setup, listener wiring and
     * the button, and DialogAdjuster runs last.
     */
    public ExtendedDialog createDialog(Context context, AppConfig settings, Handler backHandler) {
        getLogger().trace("Creating extended dialog in Window Type ...");
        String title = getTitle(context);
        String message = getMessageInternal(context, settings);
        ExtendedDialog
                extendedDialog = ExtendedDialog.createThemedDialog(context, title, message);
        // Links in the message are highlighted in the orange5 color, except on devices that
        // NetworkUtils.isTv reports as TV.
        if (!NetworkUtils.isTv(context)) {
            int color = context.getResources().getColor(R.color.orange5);
            extendedDialog.linkyfyMessage(3, color);
        }
        // An icon id of 0 leaves the title image untouched.
        if (_icon != 0) {
            extendedDialog.getTitleIv().setImageResource(_icon);
        }
        DismissBootListener dismissListener = null;
        // A dialog with a listener cannot be cancelled with back or outside taps, so the user must
        // press the button. Dialogs without one stay cancelable and get a DismissListener, which
        // stays on the constant; that one keeps later dialogs of the constant cancelable too.
        if (_onClickListener != null && !(_onClickListener instanceof DismissListener)) {
            // Matches WarningListener and its subclasses. The shared listener gets this constant's
            // id and the caller's handler, and the dialog gets a DismissBootListener. For any
            // other listener type, dismissListener stays null.
            if (WarningListener.class.isAssignableFrom(_onClickListener.getClass())) {
                WarningListener warningListener = ((WarningListener) _onClickListener);
                warningListener.setWarningId(getId());
                warningListener.setReplyHandler(backHandler);
                dismissListener = new DismissBootListener(context, false);
            }
            extendedDialog.setCancelable(false);
        } else {
            extendedDialog.setCancelable(true);
            _onClickListener = new DismissListener();
        }
        //ustawienie listenera na zamknięcie
        extendedDialog.setOnDismissListener(dismissListener);
        //ustawianie aktywności dla listenerów (jeśli są typu DismissErrorListener)
        if (_onClickListener != null &&
                DismissErrorListener.class.isAssignableFrom(_onClickListener.getClass())) {
            // Error constants such as CRYPTO_ERROR get the caller's context, their own id and the
            // handler set on their shared listener before the button can fire.
            DismissErrorListener dismissActivityListener = (DismissErrorListener) _onClickListener;
            dismissActivityListener.setActivity(context);
            dismissActivityListener.setErrorId(getId());
            dismissActivityListener.setReplyHandler(backHandler);
        }
        // By this point _onClickListener is always non-null, because the branch above either keeps
        // it or assigns a DismissListener. The button is added only when a label id is set.
        if (_onClickListener != null && _neutralButton != 0) {
            extendedDialog.setButton(22, getNeutralButton(context), _onClickListener);
        }
        //sprawdzenie czy listener implementuje interfejs do dopasowywania okna
        if (_onClickListener != null && DialogAdjuster.class.isAssignableFrom(_onClickListener.getClass())) {
            // Adjusters run after the text, icon and button are in place, so they act on the
            // finished dialog. settings may be null when the shorter overloads were used.
            DialogAdjuster iOnAdjust = (DialogAdjuster) _onClickListener;
            iOnAdjust.setSettings(settings);
            iOnAdjust.adjust(extendedDialog);
        }
        return extendedDialog;
    }

    private String getMessageInternal(Context context, AppConfig iSettings) {
        // ABOUT_INFO and WND_DISCLAIMERS ignore their message ids and take their text from
        // Classes.getDisclaimersText with the settings; every other constant goes through
        // getMessage.
        boolean isDisclaimers = this.equals(ABOUT_INFO) || this.equals(WND_DISCLAIMERS);
        return isDisclaimers ? Classes.getInstance().getDisclaimersText(context, iSettings) : getMessage(context);
    }

    private String getMessage(Context context) {
        String string = null;
        List<Integer> resIds;
        // Each joined string gets a trailing space. UPDATE_FAILED yields update_failed_text, a
        // space, try_again_or_visit_help_text and a final space.
        if (_concatenatedRes != null) {
            resIds = _concatenatedRes.getResList();
            if (resIds != null) {
                StringBuilder concatenatedStringBuilder = new StringBuilder();
                for (Integer resId : resIds) {
                    concatenatedStringBuilder.append(context.getResources().getString(resId)).
                            append(" ");
                }
                string = concatenatedStringBuilder.toString();
            }
        } else {
            // The single id is still wrapped in a list, so variable replacement and logging see
            // the same shape. For AUTO_TAGS_ADJUST_LOADED the list is
            // [bootWarning_Auto_Adjust_Tags_loaded].
            resIds = new ArrayList<>(Collections.singleton(_message));
            if (_message != 0) {
                string = context.getResources().getString(_message);
            } else {
                string = ByteSymbols.EMPTY;
            }
        }
        // Local placeholders are filled first. Text that still contains ByteSymbols.DOLLAR_STRING
        // afterwards is passed, with the resource ids, to Classes.onWindowTypeCreateMessage.
        string = replaceVariablesInString(context, resIds, string);
        if (string != null && string.contains(ByteSymbols.DOLLAR_STRING)) {
            string = Classes.getInstance().onWindowTypeCreateMessage(string, resIds);
        }
        // A null or empty result is only logged, and the dialog is still built with it.
        if (string == null || string.isEmpty()) {
            getLogger().warn(getClass().getSimpleName() + ":missing dialog message for window: {}, res: {} after replace!", getId(), resIds);
        }
        return string;
    }

    /**
     * Only the auto-tags loaded string has placeholders here: $100 becomes the stored auto-tag
     * version and $200 the stored date. A message containing "version $100" with a stored version
     * of "3" reads "version 3".
     */
    private String replaceVariablesInString(Context context, List<Integer> stringsList, String string) {
        try {
            for (int resId : stringsList) {
                if (resId == R.string.bootWarning_Auto_Adjust_Tags_loaded) {
                    AppSettings autoTags = AppSettings.getInstance(context);
                    string = string.replace("$100", autoTags.getAutoTagVersion()).
                            replace("$200", autoTags.getAutoTagDate());
                    // Stops at the first match, so AppSettings is read at most once.
                    break;
                }
            }
        } catch (NullPointerException npx) {
            // A NullPointerException, such as one from a null version or date passed to replace,
            // is logged. The string is then returned without replacements, because the assignment
            // never completes.
            getLogger().error(npx.getMessage());
        }
        return string;
    }

    private String getTitle(Context context) {
        // A title id of 0 gives ByteSymbols.EMPTY instead of a resource lookup; getNeutralButton
        // below works the same way.
        return _title != 0 ? context.getResources().getString(_title) : ByteSymbols.EMPTY;
    }

    private String getNeutralButton(Context context) {
        return _neutralButton != 0 ? context.getResources().getString(_neutralButton) : ByteSymbols.EMPTY;
    }

    /**
     * Holds message string ids in the order given, which is the order getMessage joins them.
     */
    private static class ResourceList {
        private List<Integer> resIds = new ArrayList<>();

        public ResourceList(Integer... resIds) {
            for (Integer resId : resIds) {
                this.resIds.add(resId);
            }
        }

        public List<Integer> getResList() {
            return resIds;
        }
    }

}
