package pl.torvavik.base.common.constrains.http;

/**
 * Interface HttpMethods holds http method names.
 */
public interface HttpMethods {
	/**
	 * HTTP method names are case-sensitive, so these must stay upper case.
	 */
	String GET         = "GET";
	String POST        = "POST";
	String OPTIONS     = "OPTIONS";
	String DELETE      = "DELETE";
	String PUT         = "PUT";
}
