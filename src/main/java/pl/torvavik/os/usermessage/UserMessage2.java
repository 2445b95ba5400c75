/*
 * Holds a user message's title and text, and picks from a flat string map the message written in a
 * requested language.
 */
package pl.torvavik.os.usermessage;

import java.util.Map;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;

public class UserMessage2 implements IUserMessage {
    static String KEY_COUNT = "count";
    static String KEY_MESSAGES = "messages";
    static String KEY_LANG = "lang";
    static String KEY_TITLE = "msg_title";
    static String KEY_TEXT = "msg_text";


    private String title;
    private String message;

    public UserMessage2(String title, String message) {

        this.title = title;
        this.message = message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * parsuje mapę wiadomości użytkownika i etraktuje dla podanego języka wiadomość;
     * @param userMessageMap  Map<String, String> mapa wiadomości użytkownika
     * @param userLangOrDefault String kod języka dla wiadomości
     * @return UserMessage2 dla języka lub null
     */
    public static UserMessage2 parseFrom(Map<String, String> userMessageMap, String userLangOrDefault) {
        if(userMessageMap!=null) {
            // Keys follow messages.<i>.lang, messages.<i>.msg_title and messages.<i>.msg_text for
            // i from 1 to count. With count "2" and a match at i = 2, the title comes from
            // messages.2.msg_title.
            String countStr = userMessageMap.get(KEY_COUNT); try {
                // A missing or non-numeric count makes parseInt throw; the exception is caught and
                // the method returns null. A count of 0 or less skips the loop.
                int count = Integer.parseInt(countStr);
                for (int i = 1; i <=count ; i++) {
                    String lang = userMessageMap.get(
                            KEY_MESSAGES +
                            ByteSymbols.DOT_STRING + i + ByteSymbols.DOT_STRING + KEY_LANG);
                    if(lang!=null) {
                        // The first index whose language equals userLangOrDefault exactly wins.
                        // The comparison is case-sensitive and no fallback language is tried.
                        // Title or text may still be null when their keys are absent.
                        if(lang.equals(userLangOrDefault)) {
                            return new UserMessage2(
                                    userMessageMap.get(
                                            KEY_MESSAGES +
                                                    ByteSymbols.DOT_STRING + i+ ByteSymbols.DOT_STRING + KEY_TITLE),
                                    userMessageMap.get(
                                            KEY_MESSAGES +
                                                    ByteSymbols.DOT_STRING + i+ ByteSymbols.DOT_STRING + KEY_TEXT)
                            );
                        }
                    }
                }
            } catch (NumberFormatException ignored) { }
        }
        return null;
    }
}
