/*
 * Ordinary and non-breaking space; String.trim strips only the first, as trim drops only
 * characters up to U+0020.
 */
package pl.torvavik.base.common.constrains.constants;

/**
 * Class Spaces.
 */
public class Spaces {
    public static final String SPACE_VALUE = " ";
    public static final String NBSP = "\u00A0";
}
