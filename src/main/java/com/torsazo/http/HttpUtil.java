/*
 * Runs a GET on the client from HttpClientFactory in a new thread and reads the body. It then
 * copies the client's cookies into CookieStore.cookies for later WebView pages, and hands the body
 * or the exception to the listener. Every listener call happens on that background thread, not on
 * the caller's thread.
 */
package com.torsazo.http;

import com.torsazo.callback.HttpCallbackListener;
import com.torsazo.utils.Cookie;
import com.torsazo.utils.CookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 发送HTTP请求的工具类
 */
public final class HttpUtil {

    /**
     * 在新线程中发送GET请求，结果通过listener返回：状态码200调用onFinish，其他状态码调用
     * onFinishNotTwo，发生异常调用onError
     */
    public static void sendHttpRequest(final String address, final HttpCallbackListener listener) {
        // Each call starts its own thread, so several calls may run at once on the same client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient client = HttpClientFactory.getClient();
                    HttpResponse response = client.execute(new HttpGet(address));
                    // 未声明字符集的响应按客户端的默认字符集读取
                    String body = EntityUtils.toString(response.getEntity(),
                            HttpProtocolParams.getContentCharset(client.getParams()));
                    // Cookies are saved whatever the status code and before the listener runs, so
                    // a listener that opens the page already sees them.
                    saveCookies(client);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        listener.onFinish(body);
                    } else {
                        listener.onFinishNotTwo(body);
                    }
                } catch (Exception e) {
                    // Any failure, including a refused connection or an unreadable body, skips the
                    // cookie copy and leaves CookieStore.cookies as it was.
                    listener.onError(e);
                }
            }
        }).start();
    }

    // 用客户端当前的cookies替换程序中的全局cookies
    private static void saveCookies(DefaultHttpClient client) {
        List<Cookie> cookies = new ArrayList<>();
        for (org.apache.http.cookie.Cookie clientCookie : client.getCookieStore().getCookies()) {
            Cookie cookie = new Cookie();
            cookie.name = clientCookie.getName();
            cookie.value = clientCookie.getValue();
            cookie.domain = clientCookie.getDomain();
            cookie.path = clientCookie.getPath();
            cookies.add(cookie);
        }
        // The list is swapped whole rather than edited, so a reader still iterating the old list
        // is not disturbed.
        CookieStore.cookies = cookies;
    }
}
