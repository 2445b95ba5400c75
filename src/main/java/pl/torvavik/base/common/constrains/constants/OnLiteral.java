package pl.torvavik.base.common.constrains.constants;

/**
 * A plain class, not an interface, holding one string literal; it keeps a default public
 * constructor.
 */
public class OnLiteral {
	public static final String ON = "on";
}
