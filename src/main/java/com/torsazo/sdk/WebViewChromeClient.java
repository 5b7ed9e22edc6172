package com.torsazo.sdk;

import android.webkit.WebChromeClient;

/**
 * 支付页面webview使用的WebChromeClient
 */
final class WebViewChromeClient extends WebChromeClient {

    final TorsazoWebview webview;

    /**
     * Adds no overrides, so the default WebChromeClient behaviour applies.
     */
    WebViewChromeClient(
            TorsazoWebview torsazoWebview) {
        this.webview = torsazoWebview;
    }

}
