package pl.torvavik.os.messages;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.locale.LocalizedText;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.network.http.captcha.Captcha;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Message manager
 */
public class MessageManager {
    /**
     * class of neutral
     */
    public static final String neutralMessageClass = "message_neutral";
    /**
     * info about operation sent at back {message_positive}
     */
    public static final String positiveMessageClass = "message_positive";
    /**
     * info about operation fail back {message_negative}
     */
    public static final String negativeMessageClass = "message_negative";
    /**
     * info from ajax back for operation
     * at back name "message_ajax_positive"
     */
    public static final String ajaxPositiveMessageClass = "message_ajax_positive";
    /**
     * error from ajax back for operation
     * at back name "message_ajax_negative"
     */
    public static final String ajaxNegativeMessageClass = "message_ajax_negative";
    /**
     * danger alert css class
     */
    public static final String dangerAlertClass = "alert-danger";
    /**
     * success alert css class
     */
    public static final String successAlertClass = "alert-success";
    /**
     * positive type
     */
    public static final int typePositive = 1;
    /**
     * negative type
     */
    public static final int typeNegative = -1;
    /**
     * neutral type
     */
    public static final int typeNeutral = 0;
    /**
     * other type
     */
    public static final int typeOther = 100;
    /**
     * message type codes
     */
    public @interface MessageTypes {
        /**
         * code10 and code10Repeated share the value 10, so the two cannot be told apart at
         * runtime.
         */
        int code0 = 0;
        int code1 = 1;
        int code2 = 2;
        int code3 = 3;
        int code4 = 4;
        int code5 = 5;
        int code7 = 7;
        int code8 = 8;
        int code10 = 10;
        int code99 = 99;
        int code12 = 12;
        int code10Repeated = 10;
        int code15 = 15;
        int code16 = 16;
        int code17 = 17;
        int code18 = 18;
        int code19 = 19;
        int code20 = 20;
        int code21 = 21;
        int code22 = 22;
        int code23 = 23;
        int code24 = 24;
        int code25 = 25;
        int code26 = 26;
        int code27 = 27;
        int code28 = 28;
        int code29 = 29;
        int code30 = 30;
        int code31 = 31;
        int code32 = 32;
        int code33 = 33;
        int code34 = 34;
    }

    /**
     * error on types
     */
    public interface ErrorCodes {
        /**
         * These codes share values with the type constants: neutralCode equals typeNeutral (0) and
         * negativeCode equals typeNegative (-1). DefaultMessage stores them as message types.
         */
        int neutralCode = 0;
        int fatalCode = -2;
        int negativeCode = -1;
    }

    /**
     * CaptchaProvider url
     */
    private Captcha captcha;

    /**
     * local instance
     */
    private static MessageManager instance;

    /**
     * Empty string constant
     */
    public static final String emptyString = ByteSymbols.EMPTY;

    /**
     * system error manager
     */
    public static MessageManager system = createSystem();

    /**
     * Set captcha
     *
     * @param captchaUrl captcha
     */
    public void setCaptchaUrl(Captcha captchaUrl) {
        this.captcha = captchaUrl;
    }

    /**
     * Get captcha
     *
     * @return captcha
     */
    public Captcha getCaptcha() {
        return captcha;
    }

    /**
     * wrap exception message
     *
     * @param e exception
     * @return message wrapper
     */
    public String wrapExceptionMessage(Exception e) {
        // Never returns null: a null exception, or one without a message, yields a fixed fallback
        // text describing which case occurred.
        return (e != null) ? ((e.getMessage() == null) ? "Exception " + String.valueOf(e.getClass()) + " didn't have a message!"
                : e.getMessage()) : "passed exception to determine message was null!";
    }

    /**
     * wrap exception message
     *
     * @param e exception
     * @return message wrapper
     */
    public String wrapExceptionMessage(Resources resources, Exception e) {
        // Only a LocalizedException is resolved against resources. Anything else, including null,
        // goes to the single-argument overload.
        return (e != null && LocalizedException.class.isAssignableFrom(e.getClass()))
                ? ((((LocalizedException) e).getMessage(resources) == null)
                ? "Exception " + String.valueOf(e.getClass()) + " don't have a message!"
                : (((LocalizedException) e).getMessage(resources)))
                : wrapExceptionMessage(e);
    }


    /**
     * Create error from exception
     *
     * @param e exception
     */
    public void addNewFromException(int senderId, Exception e) {
        addNewFromException(senderId,null,e);
    }

    /**
     * Create error from exception
     *
     * @param resources
     * @param e         exception
     */
    public void addNewFromException(int senderId, Resources resources, Exception e) {
        // The text always becomes a negative message and replaces any message already stored for
        // this sender.
        String messageText = wrapExceptionMessage(resources, e);
        //---
        addNew(senderId, createNewNegativeMessage(messageText));
    }

    /**
     * Result document has script
     *
     * @param doc document
     * @return true if has
     */
    public boolean hasMoveScript(Document doc) {
        // Matches only scripts whose data contains the exact text "function przenies()", so
        // different spacing is not found. doc must be non-null.
        Elements elements = doc.getElementsByTag("script");
        return findScriptWithPrzeniesFunction(elements) != null;
    }

    /**
     * find from script has
     *
     * @param elements script elements
     * @return first matched {@link Element}
     */
    private Element findScriptWithPrzeniesFunction(Elements elements) {
        for (Element element : elements) {
            if (element.data().contains("function przenies()")) {
                return element;
            }
        }
        return null;
    }

    /**
     * create a form error message based on error type
     *
     * @param context       context to get string resources
     * @param formErrorType type of error
     * @param forLang       which localized for language
     * @return new message
     */
    public DefaultMessage createFormFieldError(Context context, int formErrorType, String forLang) {
        // Only negativeCode (-1) and fatalCode (-2) are handled. Any other value, including
        // neutralCode 0, throws UnsupportedOperationException.
        switch (formErrorType) {
            case ErrorCodes.negativeCode: {
                return createUnhandledMessage(context, R.string.form_error_type_missing_form, forLang);
            }
            case ErrorCodes.fatalCode: {
                return createUnhandledMessage(context, R.string.form_error_type_missing_form_element, forLang);
            }
            default:
                throw new UnsupportedOperationException("Not implemented form error element typer: " + formErrorType);
        }
    }

    /**
     * create translated message
     *
     * @param context         context
     * @param textResourceId  string resource
     * @param defaultLanguage default language
     * @return error message
     */
    private DefaultMessage createUnhandledMessage(Context context, int textResourceId, String defaultLanguage) {
        CharSequence text = LocalizedText.getLocalizedText(context, textResourceId, defaultLanguage);
        // A missing translation still yields a negative message with a fixed fallback text rather
        // than null.
        return createNewNegativeMessage((text != null) ? text.toString() : "Error while creating translated message resource not found null");
    }

    /**
     * Create message from string resource array using default separator and fallback language "en"
     *
     * @param context         context
     * @param textResourceIds messages array
     * @return messages string
     */
    public String createMessageString(Context context, Integer[] textResourceIds) {
        return createMessageString(context, ByteSymbols.CRLF, textResourceIds, "en");
    }

    /**
     * Create message from string resource array
     *
     * @param context         context
     * @param separator       separator
     * @param textResourceIds messages array
     * @param defaultLanguage use if system can't recognize default app's language
     * @return messages string
     */
    public String createMessageString(Context context, String separator, Integer[] textResourceIds, String defaultLanguage) {
        // Every resource must resolve to localized text, because toString is called on the result
        // without a null check. An empty array returns the empty starting string.
        String prevString = emptyString;
        for (int textResourceId : textResourceIds) {
            String nextString = LocalizedText.getLocalizedText(
                    context, textResourceId,
                    defaultLanguage).toString();
            //---- append
            prevString = UtilsManipulation.join(separator, prevString, nextString);
        }
        return prevString;
    }

    /**
     * localise message if having marked to localize
     *
     * @param errorMessage  message
     * @param localizedText localized text
     * @return the message
     */
    public CaptchaInfo localizedMessageIfNeed(CaptchaInfo errorMessage, String localizedText) {
        // For a DefaultMessage, this replaces the text with localizedText and marks it localized,
        // so later calls leave it unchanged.
        return errorMessage.localizeIfNotYet(localizedText);
    }

    /**
     * Get message from class
     *
     * @param messageText      message
     * @param messageTypeClass message class
     * @return message
     */
    @NonNull
    public DefaultMessage createMessageByClass(String messageTypeClass, String messageText) {
        return new DefaultMessage(getMessageTypeInternal(messageTypeClass), messageText);
    }

    /**
     * Get message from class
     *
     * @param messageText       message
     * @param messageTypeClass  message class
     * @param messageShowLength display duration
     * @return message
     */
    @NonNull
    public DefaultMessage createMessageByClass(String messageTypeClass, String messageText, int messageShowLength) {
        return new DefaultMessage(getMessageTypeInternal(messageTypeClass), messageText, messageShowLength);
    }

    /**
     * Get message with type Id
     *
     * @param messageTypeId message type id
     * @param messageText   message text
     * @return message
     */
    @NonNull
    public DefaultMessage createMessageById(int messageTypeId, String messageText) {
        return new DefaultMessage(messageTypeId, messageText);
    }

    /**
     * Get message with type Id
     *
     * @param messageTypeId   message type id
     * @param messageText     message text
     * @param messageDuration display duration
     * @return message
     */
    @NonNull
    public DefaultMessage createMessageById(int messageTypeId, String messageText, int messageDuration) {
        return new DefaultMessage(messageTypeId, messageText, messageDuration);
    }

    /**
     * Create negative message info
     *
     * @param messageText message info
     * @return negative information class
     */
    @NonNull
    public DefaultMessage createNewNegativeMessage(String messageText) {
        return new DefaultMessage(ErrorCodes.negativeCode, messageText);
    }

    /**
     * Create positive message info
     *
     * @param messageText message info
     * @return positive information class
     */
    @NonNull
    public DefaultMessage createNewPositiveMessage(String messageText) {
        return new DefaultMessage(typePositive, messageText);
    }

    /**
     * Create neutral message info
     *
     * @param messageText message info
     * @return information class with neutral type
     */
    @NonNull
    public DefaultMessage createNewNeutraleMessage(String messageText) {
        return new DefaultMessage(ErrorCodes.neutralCode, messageText);
    }

    /**
     * create system
     *
     * @return instance
     */
    private static MessageManager createSystem() {
        // Runs during static initialisation, when instance is still null, so the shared system
        // manager is created here once. Other managers can still be made with new.
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * sender custom message
     *
     * @param sender  sender id
     * @param capInfo message info
     */
    public void addNew(int sender, CaptchaInfo capInfo) {
        // One message per sender: a later call replaces the earlier one, and a null message is
        // ignored.
        if (capInfo != null) {
            messagesBySender.put(sender, capInfo);
        }
    }

    /**
     * Add new message by type id
     *
     * @param sender        sender id
     * @param messageTypeId message type code
     * @param message       message
     */
    public void addNewById(int sender, int messageTypeId, String message) {
        addNew(sender, new DefaultMessage(messageTypeId, message));
    }

    /**
     * by class
     *
     * @param sender    sender id
     * @param message   message text
     * @param cssMarked css class type
     */
    public void addNewByClass(int sender, String message, String cssMarked) {
        addNewById(sender, getMessageTypeInternal(cssMarked), message);
    }

    /**
     * Translate from type to code
     *
     * @param cssMarked css class
     * @return error code
     */
    private int getMessageTypeInternal(String cssMarked) {
        // Substring checks let a multi-class value such as "box message_negative" match, while the
        // alert classes must equal the whole string. Negative classes are tested first, so a value
        // holding both kinds maps to negativeCode. Null or unknown input maps to neutralCode.
        if (cssMarked != null) {
            if (cssMarked.contains(MessageManager.negativeMessageClass) || cssMarked.contains(MessageManager.ajaxNegativeMessageClass)) {
                return MessageManager.ErrorCodes.negativeCode;
            } else if (cssMarked.contains(MessageManager.positiveMessageClass) || cssMarked.contains(MessageManager.ajaxPositiveMessageClass) ||
                    cssMarked.equals(MessageManager.successAlertClass)) {
                return MessageManager.typePositive;
            } else if (cssMarked.equals(MessageManager.dangerAlertClass)) {
                return MessageManager.ErrorCodes.negativeCode;
            }
        }
        return MessageManager.ErrorCodes.neutralCode;
    }

    /**
     * message by group
     */
    @NonNull
    private HashMap<Integer, CaptchaInfo> messagesBySender =
            new HashMap<>();

    /**
     * get message by sender
     *
     * @param sender sender id
     * @return info about general error condition
     */
    @NonNull
    public DefaultMessage getErrorForSender(int sender) {
        DefaultMessage newErrorOutThere;
        try {
            // remove makes each stored message readable once. For a sender with nothing stored,
            // the getters throw and the shared neutralMessage is returned instead. The copy keeps
            // type, text and duration, but its text colour is recomputed from the type and it is
            // not marked localized.
            CaptchaInfo errMsgs = messagesBySender.remove(sender);
            newErrorOutThere = new DefaultMessage(errMsgs.getMessageTypeId(), errMsgs.getMessageText(), errMsgs.getDuration());
        } catch (NullPointerException ex) {
            newErrorOutThere = this.neutralMessage;
        }
        return newErrorOutThere;
    }

    /**
     * Try get possible message from current document
     *
     * @param document
     * @return message
     */
    public DefaultMessage tryGetMessageOrThrow(@NonNull Document document) throws NoSuchElementException {
        return tryGetMessageOrThrow(document, null);
    }

    /**
     * Try get possible message from current document
     *
     * @param document
     * @param extSel   extension selector
     * @return message
     */
    public DefaultMessage tryGetMessageOrThrow(@NonNull Document document, String extSel) throws NoSuchElementException {
        return tryGetMessageOrThrow(document, extSel, false);
    }

    private DefaultMessage createMessageByFirstApplicableClass(Set<String> set, String messageText) {
        for (String cssClass : set) {
            if (isApplicableClass(cssClass)) {
                return createMessageByClass(cssClass, messageText);
            }
        }
        return createNewNeutraleMessage(messageText);
    }

    /**
     * is class applicable
     *
     * @param cssClassName class
     * @return true if
     */
    private boolean isApplicableClass(String cssClassName) {
        // Only exact alert-danger and alert-success count, so the first of these in the element's
        // class set decides the type. Without either, the text goes to createNewNeutraleMessage.
        return cssClassName.equals(dangerAlertClass) || cssClassName.equals(successAlertClass);
    }

    /**
     * Default message
     */
    public class DefaultMessage implements CaptchaInfo {
        /**
         * Negative info code
         */
        public static final int negativeTypeId = -1;
        /**
         * type of message
         */
        @NonNull
        private int typeId;
        /**
         * message text
         */
        @NonNull
        private String text;
        /**
         * duration of text display
         */
        @NonNull
        private int duration;

        /**
         * preferred text color suited for each type of error
         */
        private int textColor = Color.WHITE;

        /**
         * cached already localized text
         */
        private boolean localized = false;

        /**
         * get localized
         *
         * @return localized
         */
        boolean isLocalized() {
            return this.localized;
        }

        /**
         * private message info constructor
         *
         * @param messageTypeId
         * @param messageText
         */
        private DefaultMessage(@NonNull int messageTypeId, @NonNull String messageText) {
            // Without an explicit duration, the message stores -2, the value of
            // ErrorCodes.fatalCode.
            this(messageTypeId, messageText, ErrorCodes.fatalCode);
        }

        private DefaultMessage(@NonNull int messageTypeId, @NonNull String messageText, int duration) {
            this.typeId = messageTypeId;
            this.text = messageText;
            this.duration = duration;
            //
            trySetPreferredTextColor(this.typeId);

        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DefaultMessage that = (DefaultMessage) o;

            // text must be non-null for equals and hashCode. All three fields are mutable, so a
            // message changed after being put in a hash-based collection is no longer found there.
            return duration == that.duration && typeId == that.typeId && text.equals(that.text);
        }

        @Override
        public int hashCode() {
            int result = duration;
            result = 31 * result + typeId;
            result = 31 * result + text.hashCode();
            return result;
        }

        @Override
        public int getPreferredTextColor() {
            return textColor;
        }

        @Override
        @NonNull
        public String getMessageText() {
            return this.text;
        }

        @Override
        @NonNull
        public int getMessageTypeId() {
            return this.typeId;
        }

        @Override
        public int getDuration() {
            return this.duration;
        }

        @Override
        public CaptchaInfo setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public CaptchaInfo setNewMessageType(int messageTypeId) {
            this.typeId = messageTypeId;
            // ---try to set preferred text color
            trySetPreferredTextColor(messageTypeId);
            return this;
        }

        @Override
        public void setPreferredTextColor(int preferredTextColor) {
            this.textColor = preferredTextColor;
        }

        @Override
        public CaptchaInfo localizeIfNotYet(String languageCode) {
            if (!isLocalized()) {
                //--- translate if needed
                setNewMessageText(languageCode, true);
            }
            return this;
        }

        /**
         * tries to set preferred text color
         *
         * @param messageTypeId type id
         */
        private void trySetPreferredTextColor(int messageTypeId) {
            // Types other than -1, 0 and 1 leave the current colour unchanged. A new message with
            // typeOther (100) stays white, and one retyped from negative to 100 stays black.
            switch (messageTypeId) {
                case ErrorCodes.negativeCode: {
                    textColor = Color.BLACK;
                    break;
                }
                case ErrorCodes.neutralCode: {
                    textColor = Color.BLACK;
                    break;
                }
                case typePositive: {
                    textColor = Color.WHITE;
                    break;
                }
            }
        }

        /**
         * Sets the localized flag as given, so passing false lets localizeIfNotYet replace the
         * text again.
         */
        public CaptchaInfo setNewMessageText(String messageText, boolean localized) {
            this.text = messageText;
            this.localized = localized;
            return this;
        }
    }

    // ---Default messages
    /**
     * logged in message
     */
    @NonNull
    public DefaultMessage loggedInMessage =
            new DefaultMessage(
                    typePositive,
                    "Logged In"
            );

    /**
     * neutral empty message
     */
    @NonNull
    public DefaultMessage neutralMessage =
            new DefaultMessage(
                    ErrorCodes.neutralCode,
                    emptyString
            );

    /**
     * Unexpected error occured
     */
    @NonNull
    public DefaultMessage unexpectedErrorMessage =
            new DefaultMessage(
                    ErrorCodes.negativeCode,
                    "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji."
            );

    /**
     * Unexpected error while getting consent info
     */
    @NonNull
    public DefaultMessage consentErrorMessage =
            new DefaultMessage(
                    ErrorCodes.negativeCode,
                    "Wystąpił nieoczekiwany błąd przy pobieraniu informacji o zgodzie spróbuj ponownie lub skontaktuj się z deweloperem"
            );

    /**
     * not found
     */
    @NonNull
    public DefaultMessage notFoundMessage =
            new DefaultMessage(
                    ErrorCodes.negativeCode,
                    "Wystąpił błąd 404: nie znaleziono pliku."
            );

    /**
     * Tries to get message from body
     *
     * @param document document
     * @return message
     */
    @Nullable
    public DefaultMessage tryGetMessage(Document document) {
        return tryGetMessage(document, null);
    }

    /**
     * Tries get possible message from current document
     *
     * @param document document
     * @param extSel   ext selector
     * @return message
     */
    @Nullable
    public DefaultMessage tryGetMessage(Document document, String extSel) {
        return tryGetMessage(document, extSel, false);
    }

    /**
     * Tries get possible message from current document
     *
     * @param document document
     * @param extSel   ext selector
     * @return message
     */
    @Nullable
    public DefaultMessage tryGetMessage(Document document, String extSel, boolean tryGetMsg) {
        try {
            // Always goes through the shared system manager, whichever instance it is called on. A
            // null document or a page without a visible message layout returns the shared
            // neutralMessage, so this never returns null. Changing that instance, for example with
            // setDuration, changes it for every caller.
            DefaultMessage found = system.tryGetMessageOrThrow(document, extSel, tryGetMsg);
            return found;
        } catch (NoSuchElementException ignored) {
            return system.neutralMessage;
        }
    }

    /**
     * Try get possible message from current document
     *
     * @param document
     * @param extSel   extended selector
     * @param msgSel   whether to also use the default message selectors with the extended selector
     * @return message
     */
    @NonNull
    public DefaultMessage tryGetMessageOrThrow(@NonNull Document document, String extSel, boolean msgSel) throws NoSuchElementException {
        if (document == null) throw new NoSuchElementException("No document!");
        // div.alert elements take precedence. The default or extended selector is used only when
        // no alert is present.
        Elements possibleError = document.select("div.alert");
        String firstSel = "div[id=message],div[class=message]";
        // A null extSel keeps the default selectors. Otherwise, msgSel true adds extSel to them
        // and false uses extSel alone.
        if (extSel != null) {
            firstSel = (msgSel) ? firstSel + "," + extSel : extSel;
        }
        possibleError = (possibleError.isEmpty()) ? document.select(firstSel) : possibleError;
        // hasClass on the selection is true if any matched element carries hide, and then the
        // whole result is rejected and this throws.
        if (possibleError.size() > 0 && !possibleError.hasClass("hide")) {
            //Ok
            Elements messages = possibleError.select("p");
            // The text comes from the first paragraph among all matches, or from the first matched
            // element when none has one. The type comes only from the classes of the first matched
            // element.
            Element message = messages.isEmpty() ? possibleError.first() : messages.first();
            //
            Set<String> set = possibleError.first().classNames();
            DefaultMessage msg = system.createMessageByFirstApplicableClass(set, message.text());
            //
            return msg;
        } else {
            //error
            throw new NoSuchElementException("No Message Layout ID on document!");
        }
    }

    /**
     * is document not found type
     *
     * @param asDocument
     * @return true if not found
     */
    public boolean isNotFound(Document asDocument) {
        Elements sections = asDocument.select("section");
        // Only the first section is checked, and its h2 text must equal the phrase exactly. A page
        // without a section gives false.
        return (sections.first() != null) ? sections.first().select("h2").text().equals("Wystąpił błąd") : false;
    }

}
