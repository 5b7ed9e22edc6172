/*
 * Chrome client for the payment WebView that holds its activity reference and overrides no
 * callbacks.
 */
package com.torsazo.sdk;

import android.webkit.WebChromeClient;

/**
 * 支付页面webview使用的WebChromeClient
 */
final class WebViewChromeClient extends WebChromeClient {

    final TorsazoWebview activity;

    WebViewChromeClient(
            TorsazoWebview torsazoWebview) {
        this.activity = torsazoWebview;
    }

}
