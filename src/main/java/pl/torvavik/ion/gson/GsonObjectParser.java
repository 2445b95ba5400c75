/*
 * Binds Ion's GsonParser to JsonObject so a response body is parsed as a JSON object, optionally
 * with an explicit charset.
 */
package pl.torvavik.ion.gson;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.gson.GsonParser;

import java.nio.charset.Charset;

public class GsonObjectParser extends GsonParser<JsonObject> {
    public GsonObjectParser() {
        super(JsonObject.class);
    }

    public GsonObjectParser(Charset charset) {
        super(JsonObject.class, charset);
    }
}
