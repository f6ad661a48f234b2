// Stand-in for the web-view plugin's chrome client API: pigeonRegistrar is the registrar that
// reports errors.
package io.flutter.plugins.webviewflutter;

public final class WebChromeClientProxyApi {
    public final ProxyApiRegistrar pigeonRegistrar;

    public WebChromeClientProxyApi(ProxyApiRegistrar pigeonRegistrar) {
        this.pigeonRegistrar = pigeonRegistrar;
    }
}
