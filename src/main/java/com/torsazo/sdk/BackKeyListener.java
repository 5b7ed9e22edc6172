/*
 * Handles the back key for the payment WebView: it steps back in history, except on pages whose
 * current URL contains "Result".
 */
package com.torsazo.sdk;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

/**
 * 设置webview的后退按钮处理类
 */
final class BackKeyListener implements View.OnKeyListener {

    final TorsazoWebview activity;

    BackKeyListener(TorsazoWebview torsazoWebview) {
        this.activity = torsazoWebview;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && activity.webView.canGoBack()) {

            if (!TextUtils.isEmpty(activity.currentUrl)
                    && !activity.currentUrl.contains("Result")) {

                activity.webView.goBack();
            }
            // The press is consumed even when navigation is skipped, so on a Result page the back
            // key does nothing instead of passing on to default handling.
            return true;
        }

        return false;
    }

}
