package pl.torvavik.os.messages;

/**
 * A message for the user: its type (MessageManager.MessageTypes), text, display duration and the
 * text colour suited to its type.
 */
public interface CaptchaInfo {

    String getMessageText();

    int getMessageTypeId();

    int getDuration();

    /**
     * @return this message
     */
    CaptchaInfo setDuration(int duration);

    /**
     * Sets the type and the text colour suited to it.
     *
     * @return this message
     */
    CaptchaInfo setNewMessageType(int messageTypeId);

    /**
     * Replaces the text with the localized one unless already localized.
     *
     * @return this message
     */
    CaptchaInfo localizeIfNotYet(String languageCode);

    int getPreferredTextColor();

    void setPreferredTextColor(int preferredTextColor);
}
