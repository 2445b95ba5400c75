/*
 * Binds Ion's GsonParser to JsonArray so a response body is parsed as a JSON array, optionally
 * with an explicit charset.
 */
package pl.torvavik.ion.gson;

import com.koushikdutta.ion.gson.GsonParser;

import java.nio.charset.Charset;

public class GsonArrayParser extends GsonParser<com.google.gson.JsonArray> {
    public GsonArrayParser() {
        super(com.google.gson.JsonArray.class);
    }

    public GsonArrayParser(Charset charset) {
        super(com.google.gson.JsonArray.class, charset);
    }
}
