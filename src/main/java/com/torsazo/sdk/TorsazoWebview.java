/*
 * Activity that shows the unpacked trade page in a WebView, after copying CookieStore.cookies into
 * CookieManager. It ends itself when the page navigates to a URL starting with the success or fail
 * return URL passed as intent extras. It then reports code "0" or "1", with the full URL as msg,
 * to SumaPaySDK.payListener.
 */
package com.torsazo.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsazo.utils.Constants;
import com.torsazo.utils.Cookie;
import com.torsazo.utils.CookieStore;
import com.torsazo.utils.StatusReporter;

/**
 * 显示交易页面的Activity，页面跳转到交易的成功或失败返回地址时把结果交给回调
 */
public final class TorsazoWebview extends Activity implements Constants {

    WebView webView;
    String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 交易页面是files目录下的本地文件，targetSdk 30起默认不允许访问
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new SumapaySdkJsInterface(), "SumapaySdk");
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        webView.setWebViewClient(new ResultWebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        // Runs before loadUrl so that the first request of the page already carries the saved
        // cookies.
        for (Cookie cookie : CookieStore.cookies) {
            cookieManager.setCookie(cookie.domain, cookie.name + "=" + cookie.value
                    + "; domain=" + cookie.domain + "; path=" + cookie.path);
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private final class ResultWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records every page start, including ones later overridden, so currentUrl is the
            // latest page the WebView began loading.
            currentUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String code;
            // Success is checked first, so a URL that starts with both return URLs reports code
            // "0".
            if (startsWith(url, SUCCESS_RETURN_URL)) {
                code = "0";
            } else if (startsWith(url, FAIL_RETURN_URL)) {
                code = "1";
            } else {
                // Returning false lets the WebView load any other URL itself.
                return false;
            }
            // 返回地址中带有服务器的交易结果，整个地址作为msg
            if (null != SumaPaySDK.payListener) {
                StatusReporter.report(url, code, SumaPaySDK.payListener);
            }
            // Reporting comes before finish, and returning true stops the WebView from loading the
            // merchant's return page.
            finish();
            return true;
        }

        private boolean startsWith(String url, String returnUrlKey) {
            String returnUrl = getIntent().getStringExtra(returnUrlKey);
            // A missing or empty return URL never matches; without this check "" would prefix
            // every URL and end the first navigation.
            return !TextUtils.isEmpty(returnUrl) && url.startsWith(returnUrl);
        }
    }
}
