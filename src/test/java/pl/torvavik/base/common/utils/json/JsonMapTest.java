/*
 * Checks that JsonMap.get flattens nested JSON objects into one HashMap of string values keyed by
 * dot-joined paths, and gives null for text that is not a JSON object.
 */
package pl.torvavik.base.common.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonMapTest {

    /** The client service's replies are read as one flat map keyed by dotted paths. */
    @Test
    public void nestedObjectsFlattenToDottedPaths() {
        // The number 7 comes back as the string "7".
        HashMap<String, String> map = JsonMap.get("{\"user\":{\"id\":7,\"vc\":{\"balance\":\"12\"}},\"status\":\"ok\"}");
        assertEquals("7", map.get("user.id"));
        assertEquals("12", map.get("user.vc.balance"));
        assertEquals("ok", map.get("status"));
        // Only leaf values get keys; "user" and "user.vc" have no entries of their own, hence 3.
        assertEquals(3, map.size());
    }

    @Test
    public void notAnObjectGivesNull() {
        // An HTML page gives null, not an empty map, so callers must check for null.
        assertNull(JsonMap.get("<html>maintenance</html>"));
    }
}
