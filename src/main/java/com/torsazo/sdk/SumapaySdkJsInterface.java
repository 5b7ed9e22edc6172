/*
 * Exposes two fixed values to page JavaScript through @JavascriptInterface methods: a source flag
 * of "1" and the SDK version constant.
 */
package com.torsazo.sdk;

import android.webkit.JavascriptInterface;

import com.torsazo.utils.Constants;

/**
 * 供javascript调用的接口类
 */
public class SumapaySdkJsInterface implements Constants {

    @JavascriptInterface
    public String getSourceFlag() {
        return "1";
    }

    @JavascriptInterface
    public String getSDKVersion() {
        return SDK_VERSION_ANDROID;
    }
}
