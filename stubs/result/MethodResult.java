package result;

/**
 * Stand-in for the UI engine's method-call reply (MethodChannel.Result): the answer the app gives
 * to one method call from its UI.
 */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
