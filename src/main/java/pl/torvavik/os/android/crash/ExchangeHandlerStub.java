package pl.torvavik.os.android.crash;

/**
 * Class ExchangeHandlerStub.
 */
public class ExchangeHandlerStub {

}
