// Small working replacement of a coroutine cancellation handler: l receives the cause.
package Y3;

public final class X_2 {
    public volatile boolean invoked;
    public volatile Throwable cause;

    public void l(Throwable cause) {
        this.cause = cause;
        this.invoked = true;
    }
}
