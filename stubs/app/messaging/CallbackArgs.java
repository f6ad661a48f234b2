// Stand-in for the UI engine's start arguments (FlutterShellArgs).
package app.messaging;

public final class CallbackArgs {
    public final String[] args;

    public CallbackArgs(String... args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }
}
