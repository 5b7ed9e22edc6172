/*
 * Entry point of the payment SDK. init fetches the config JSON through HttpUtil with a
 * ConfigDownloadCallback. parseStr starts a ZipDownloader download for each resource package whose
 * version differs from the one kept in the SumaPaySDK preferences. pay opens the unpacked
 * h5/index.html in TorsazoWebview. The listeners live in static fields, so the latest init or pay
 * call on any instance decides who receives results.
 */
package com.torsazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torsazo.callback.onCallBackListener;
import com.torsazo.callback.onInitCallBackListener;
import com.torsazo.http.HttpUtil;
import com.torsazo.utils.Constants;
import com.torsazo.utils.LogUtils;
import com.torsazo.utils.StatusReporter;
import com.torsazo.utils.ZipDownloader;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付sdk的入口类：初始化（下载配置文件和资源包）并打开交易页面
 */
public class SumaPaySDK implements Constants {

    // 配置文件中的资源包名称
    static final String[] RESOURCE_KEYS = {"h5"};

    // 初始化结果的回调
    static onInitCallBackListener reporter;
    // 交易结果的回调
    static onCallBackListener payListener;

    String responseStr;
    /**
     * pay refuses while this is false; volatile so that a write from another thread is seen by the
     * thread calling pay.
     */
    volatile boolean downloadConfigFlag;

    private final Context context;
    // 资源包的解压目录
    private final File resourceDir;

    public SumaPaySDK(Context context) {
        this.context = context;
        this.resourceDir = new File(context.getFilesDir(), "sumapay");
    }

    /**
     * 下载配置文件，结果通过listener返回，随后在后台更新资源包
     */
    public void init(onInitCallBackListener listener) {
        reporter = listener;
        // A sumapay.configServerUrl system property, when set, replaces CONFIG_SERVER_URL.
        HttpUtil.sendHttpRequest(System.getProperty("sumapay.configServerUrl", CONFIG_SERVER_URL),
                new ConfigDownloadCallback(this, RESOURCE_KEYS));
    }

    /**
     * 版本号与本地保存的不同的资源包重新下载
     */
    void parseStr(String response, String[] keys) {
        try {
            JSONObject config = new JSONObject(response);
            SharedPreferences preferences = context.getSharedPreferences("SumaPaySDK", Context.MODE_PRIVATE);
            for (String key : keys) {
                // getJSONObject throws for a missing key, which ends the loop and skips the
                // remaining keys.
                JSONObject resource = config.getJSONObject(key);
                String version = resource.getString("version");
                // A key never stored gives null, which no version equals, so the first run always
                // downloads; a stored "3" against a config "4" also starts a download.
                if (!version.equals(preferences.getString(key, null))) {
                    ZipDownloader.startDownload(resource.getString("url"), version,
                            resourceDir.getPath(), context, key);
                }
            }
        } catch (JSONException e) {
            LogUtils.v("SumaPaySDK", "配置文件解析失败: " + e.getMessage());
        }
    }

    /**
     * 打开交易页面，交易结果通过listener返回
     */
    public void pay(Activity activity, Map<String, String> params, onCallBackListener listener) {
        // Set before the check so that the refusal also reaches this listener.
        payListener = listener;
        if (!downloadConfigFlag) {
            StatusReporter.report("SDK未初始化", "1", listener);
            return;
        }
        Uri.Builder page = Uri.fromFile(new File(resourceDir, "h5/index.html")).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // appendQueryParameter encodes each value, so "R&1" arrives intact instead of
            // splitting into two parameters.
            page.appendQueryParameter(param.getKey(), param.getValue());
        }
        Intent intent = new Intent(activity, TorsazoWebview.class);
        intent.putExtra("url", page.build().toString());
        intent.putExtra(SUCCESS_RETURN_URL, params.get(SUCCESS_RETURN_URL));
        intent.putExtra(FAIL_RETURN_URL, params.get(FAIL_RETURN_URL));
        activity.startActivity(intent);
    }
}
