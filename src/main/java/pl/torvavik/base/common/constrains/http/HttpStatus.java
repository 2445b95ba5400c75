/*
 * An annotation type whose int fields are implicitly public static final, so they act as plain
 * constants.
 */
package pl.torvavik.base.common.constrains.http;

public @interface HttpStatus {
    int OK = 200;
    int MOVED_PERMANENTLY = 301;
    int FOUND = 302;
    int BAD_REQUEST = 400;
    int NOT_FOUND = 404;
    int METHOD_NOT_ALLOWED = 405;
    int SERVICE_UNAVAILABLE = 503;
    int WEB_SERVER_DOWN = 521;
    int BAD_GATEWAY = 502;
}
