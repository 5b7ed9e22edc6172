/*
 * Builds one shared Apache DefaultHttpClient on first use and returns that same instance to every
 * later caller, with AltRetryHandler installed for retries. Because getClient is synchronized,
 * concurrent first calls build the client only once. HTTPS connections go through
 * SystemTrustSocketFactory, which checks server certificates against the platform's trusted roots.
 * A thread-safe connection manager lets the single client serve several threads. Each request
 * carries a comma-joined user agent built from sanitized device fields and the SDK version.
 */
package com.torsazo.http;

import android.os.Build;

import com.torsazo.utils.Constants;
import com.torsazo.utils.TextSanitizer;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 用于获取DefaultHttpClient实例的工厂类
 */
public final class AltHttpClientFactory implements Constants {

    // 请求重试次数
    static int retryCount = 3;
    /**
     * Stays null until a build succeeds; the catch path never stores into it, so a failed build is
     * tried again on the next call.
     */
    private static DefaultHttpClient client;
    // 重试处理器
    private static HttpRequestRetryHandler retryHandler = new AltRetryHandler();

    /**
     * 创建DefaultHttpClient客户端对象
     *
     * @return DefaultHttpClient 创建的请求客户端对象
     */
    public synchronized static DefaultHttpClient getClient() {
        if (client == null) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                // Loading with a null stream creates an empty keystore, which the superclass
                // constructor of SystemTrustSocketFactory needs. Certificate checks actually run
                // through the SSLContext inside that factory.
                trustStore.load(null, null);
                SSLSocketFactory sf = new SystemTrustSocketFactory(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                // 定义HTTP请求参数
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // GBK becomes the default charset for request content that names none.
                HttpProtocolParams.setContentCharset(params, "gbk");
                HttpProtocolParams.setUseExpectContinue(params, true);
                // 客户端从ConnectionManager管理的连接池中取出一个连接的超时时间
                ConnManagerParams.setTimeout(params, 60 * 1000);
                // 建立连接的超时时间
                HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
                // 客户端从服务器段读取数据的超时时间
                HttpConnectionParams.setSoTimeout(params, 60 * 1000);
                HttpConnectionParams.setSocketBufferSize(params, 2048);
                HttpConnectionParams.setTcpNoDelay(params, true); // 关闭Nagle算法
                /**
                 * 在从连接池中取连接时，不检查连接陈旧性，有可能会出现("connection
                 * reset")异常
                 */
                HttpConnectionParams.setStaleCheckingEnabled(params, false);

                // 设置访问协议
                SchemeRegistry schreg = new SchemeRegistry();
                schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                // HTTPS on port 443 uses the custom factory, so both plain and layered HTTPS
                // sockets come from its SSLContext.
                schreg.register(new Scheme("https", sf, 443));
                String brand = Build.BRAND;
                String model = Build.MODEL;
                String androidversion = Build.VERSION.RELEASE;

                brand = TextSanitizer.sanitize(brand, "*");
                model = TextSanitizer.sanitize(model, "*");
                androidversion = TextSanitizer.sanitize(androidversion,
                        "*");

                String brandAndmodel = brand + "-" + model;
                String sysVersion = "Android" + androidversion;

                // For brand "Acme", model "X1" and release "9", ua becomes
                // "Android,Acme-X1,Android9,android_sdk_v1.2.3". TextSanitizer removes commas from
                // each device field, so the four parts stay separable.
                String ua = String.format("%1$s,%2$s,%3$s,%4$s", "Android",
                        brandAndmodel, sysVersion, SDK_VERSION_ANDROID);
                HttpProtocolParams.setUserAgent(params, ua);

                // 使用线程安全的连接管理来创建httpClient
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                        params, schreg);
                client = new DefaultHttpClient(conMgr, params);
                // 设置自动重试策略
                client.setHttpRequestRetryHandler(retryHandler);
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback client has none of the timeouts, user agent, retry handler or HTTPS
                // factory set above, and it is not cached, so the next call attempts the full
                // build again.
                return new DefaultHttpClient();
            }
        }
        return client;
    }
}
