/*
 * A class holding one error-code literal as a public static final String.
 */
package pl.torvavik.base.common.constrains.http;

/**
 * Class TimeoutErrors.
 */
public class TimeoutErrors {

    public static final String ETIMEDOUT        = "ETIMEDOUT";
}
