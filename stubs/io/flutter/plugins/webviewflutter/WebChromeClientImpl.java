// Stand-in for the web-view plugin's chrome client: api is its API object, whose pigeonRegistrar
// reports errors.
package io.flutter.plugins.webviewflutter;

public final class WebChromeClientImpl {
    public final WebChromeClientProxyApi api;

    public WebChromeClientImpl(WebChromeClientProxyApi api) {
        this.api = api;
    }
}
