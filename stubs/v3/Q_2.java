// Stand-in for the web-view plugin's chrome client (WebChromeClientImpl): b is its API object,
// whose a is the registrar that reports errors.
package v3;

public final class Q_2 {
    public static final class Api {
        public final K2.t_2 a;

        public Api(K2.t_2 a) {
            this.a = a;
        }
    }

    public final Api b;

    public Q_2(Api b) {
        this.b = b;
    }
}
