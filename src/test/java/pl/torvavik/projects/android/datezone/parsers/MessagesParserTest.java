/*
 * Feeds fixed HTML to MessagesParser through Jsoup and checks the message objects it builds, that
 * pages missing a required part yield null, and how IHtmlParts turns a smiley tag inside text into
 * a text face. The parse is given the message class to instantiate, the user id, the user's login
 * and the conversation id, and the ids reappear on each message.
 */
package pl.torvavik.projects.android.datezone.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessagesParserTest {

    /**
     * The page carries three things the parser reads: a first box with the other side's profile
     * link and avatar, a second box whose img has the classes img-rounded avatar-sm and shows the
     * user's own avatar, and the messages table. The table's first row holds only the load-older
     * link.
     */
    private static final String PAGE =
            "<html><body>"
            + "<div class='v-offset-lg text-center'><a href='/profil/bob'><img src='https://img.example/bob.jpg'></a></div>"
            + "<div class='v-offset-xl text-center hidden-xs-down'><img class='img-rounded avatar-sm' src='https://img.example/anna.jpg'></div>"
            + "<table id='tabela_wiadomosci'><tbody>"
            + "<tr class='message row'><td colspan='3'><a id='load_old_messages' href='#'>older</a></td></tr>"
            + "<tr class='message row'><td><a href='/profil/bob'><img src='https://img.example/bob.jpg'></a></td>"
            + "<td><p>hi anna</p></td><td>01.02.2020 10:00</td></tr>"
            + "<tr class='message row'><td><a href='/profil/anna'><img src='https://img.example/anna.jpg'></a></td>"
            + "<td><p>see photo</p><p data-message-status>przeczytana</p>"
            + "<p><button data-zalczanik-link='https://img.example/attachments/ab/p.jpg'>"
            + "<img src='https://img.example/attachments/ab/small_p.jpg'></button></p></td>"
            + "<td>01.02.2020 10:05</td></tr>"
            + "</tbody></table></body></html>";

    /** A conversation page becomes its messages: sender and recipient sides, date, text, read status and attachment. */
    @Test
    public void readsConversationPage() {
        List<? extends IMessage> messages = new MessagesParser().getMessageListFromDocument(
                UserMessage.class, 7L, "anna", "c1", Jsoup.parse(PAGE));

        // Three table rows give two messages, because the load-older row produces none.
        assertEquals(2, messages.size());
        IMessage fromBob = messages.get(0);
        assertEquals("bob", fromBob.getFromLogin());
        assertEquals("anna", fromBob.getToLogin());
        // A received message's recipient is the user, so its To avatar is the one from the second
        // box.
        assertEquals("https://img.example/anna.jpg", fromBob.getToAvatarLink());
        assertEquals("hi anna", fromBob.getText());
        // The expected value is computed with string2long from the cell's date text rather than
        // written as a number, so it matches whatever that conversion gives in this environment.
        assertEquals(UtilsManipulation.string2long("01.02.2020 10:00"), fromBob.getMessageTimestampForDb());
        assertEquals(7L, fromBob.getUserId());
        assertEquals("c1", fromBob.getMessageConversationId());
        // The first message's cell has no button, so it has no attachment.
        assertNull(fromBob.getAttachment());

        IMessage fromAnna = messages.get(1);
        assertEquals("anna", fromAnna.getFromLogin());
        assertEquals("bob", fromAnna.getToLogin());
        // A sent message's recipient is the other side, whose avatar is in the first box.
        assertEquals("https://img.example/bob.jpg", fromAnna.getToAvatarLink());
        assertEquals("see photo", fromAnna.getText());
        // The cell's status paragraph turns into status 1.
        assertEquals(Integer.valueOf(1), ((UserMessage) fromAnna).getStatus());
        // The thumbnail path after attachments/ is ab/small_p.jpg; the two stored parts are the
        // text on either side of small_, "ab/" and "p.jpg".
        assertEquals("ab/", fromAnna.getAttachment().getAttachmentContentBeforeSmall());
        assertEquals("p.jpg", fromAnna.getAttachment().getAttachmentContentAfterSmall());
    }

    /** A page without the messages table, or without the user's avatar box, gives null rather than a partial list. */
    @Test
    public void missingPagePartsGiveNull() {
        MessagesParser parser = new MessagesParser();
        assertNull(parser.getMessageListFromDocument(UserMessage.class, 7L, "anna", "c1", Jsoup.parse("<p>login first</p>")));
        // Renaming the avatar class removes the box the parser looks for while the table stays,
        // and the result is null, not a list.
        String noAvatar = PAGE.replace("img-rounded avatar-sm", "other");
        assertNull(parser.getMessageListFromDocument(UserMessage.class, 7L, "anna", "c1", Jsoup.parse(noAvatar)));
    }

    /** Outside emoji mode a message's smiley tag is shown as its text face, "$" and all. */
    @Test
    public void smileyBecomesItsTextFace() {
        // With emoji mode off, the selector text in the input is replaced by its face and the
        // words around it are kept.
        assertEquals("hi :$ anna", IHtmlParts.getReplacedText(RuntimeEnvironment.getApplication(), false,
                "hi img[src$=blush.gif] anna", 12).toString());
    }
}
