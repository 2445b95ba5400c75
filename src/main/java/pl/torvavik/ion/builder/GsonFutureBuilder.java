/*
 * Declares the Gson result types a request can be turned into, each as a ResponseFuture: any
 * class, a generic type described by a TypeToken, or a raw JsonArray or JsonObject, optionally
 * decoded with an explicit charset.
 */
package pl.torvavik.ion.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;

import com.koushikdutta.ion.future.ResponseFuture;

public interface GsonFutureBuilder {
    <T> ResponseFuture<T> as(TypeToken<T> token);
    <T> ResponseFuture<T> as(Class<T> clazz);

    ResponseFuture<JsonArray> asJsonArray();
    ResponseFuture<JsonArray> asJsonArray(Charset charset);

    ResponseFuture<JsonObject> asJsonObject();
    ResponseFuture<JsonObject> asJsonObject(Charset charset);
}
