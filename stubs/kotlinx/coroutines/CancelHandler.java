// Small working replacement of a coroutine cancellation handler: invoke receives the cause.
package kotlinx.coroutines;

public final class CancelHandler {
    public volatile boolean invoked;
    public volatile Throwable cause;

    public void invoke(Throwable cause) {
        this.cause = cause;
        this.invoked = true;
    }
}
