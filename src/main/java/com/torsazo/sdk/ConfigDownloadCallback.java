/*
 * Handles the configuration download result for SumaPaySDK. On success it stores the response,
 * sets downloadConfigFlag and parses the response with the given keys. An exception or an
 * onFinishNotTwo response clears the flag. Each path reports status "0" or "1" to
 * SumaPaySDK.reporter, but only when one is set.
 */
package com.torsazo.sdk;

import com.torsazo.callback.HttpCallbackListener;
import com.torsazo.utils.StatusReporter;

/**
 * 下载配置文件的回调处理类
 */
final class ConfigDownloadCallback implements
        HttpCallbackListener {

    final SumaPaySDK sdk;
    private final String[] keys;

    ConfigDownloadCallback(SumaPaySDK sumaPaySDK, String[] keys) {
        this.sdk = sumaPaySDK;
        this.keys = keys;
    }

    @Override
    public final void onFinish(final String responseString) {
        if (null != SumaPaySDK.reporter) {
            StatusReporter.report("初始化成功", "0", SumaPaySDK.reporter);
        }

        // The response is stored and the flag set before parseStr is called with the keys given at
        // construction.
        sdk.responseStr = responseString;
        sdk.downloadConfigFlag = true;
        sdk.parseStr(responseString, keys);
    }

    @Override
    public final void onError(Exception e) {
        sdk.downloadConfigFlag = false;
        if (null != SumaPaySDK.reporter) {
            StatusReporter.report("网络错误,初始化失败", "1", SumaPaySDK.reporter);
        }
    }

    @Override
    public final void onFinishNotTwo(final String responseString) {
        sdk.downloadConfigFlag = false;
        if (null != SumaPaySDK.reporter) {
            StatusReporter.report("网络错误,初始化失败", "1", SumaPaySDK.reporter);
        }
    }

}
