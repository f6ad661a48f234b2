// Stand-in for the web-view plugin's call result: the value, or the exception with isFailure set.
package io.flutter.plugins.webviewflutter;

public final class ResultCompat {
    public final Object value;
    public final Throwable exception;
    public final boolean isFailure;

    public ResultCompat(Object value, Throwable failure) {
        this.value = value;
        this.exception = failure;
        this.isFailure = failure != null;
    }
}
