/*
 * Robolectric tests that run SumaPaySDK against a real HTTP server. stubs/ConfigServer.java is
 * started once as a separate JVM in a temp directory, and its printed address becomes the config
 * URL through the sumapay.configServerUrl property. Each test then drives init or pay and reads
 * the results from a queue that the listener fills, often from background threads.
 */
package com.torsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.torsazo.callback.onCallBackListener;
import com.torsazo.callback.onInitCallBackListener;
import com.torsazo.utils.CookieStore;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SumaPaySDKTest {

    private static final String SERVER_URL_PROPERTY = "sumapay.configServerUrl";
    /**
     * Expected init report both for a non-200 answer and for an unreachable server.
     */
    private static final String INIT_FAILED = "{\"code\":\"1\",\"msg\":\"网络错误,初始化失败\"}";

    // The stand-in of stubs/, run as a user would, on a copy of stubs/h5 that a test may change
    private static Process standIn;
    private static Path standInLog;
    private static Path standInPage;
    private static String standInUrl;

    /**
     * Filled from whichever thread calls the listener, and drained in arrival order by nextResult.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final Results listener = new Results();
    private Context context;
    private SharedPreferences versions;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The process runs with this directory as its working directory, so its relative stubs/h5
        // path reads the copy made below.
        Path dir = Files.createTempDirectory("stand-in");
        standInPage = Files.createDirectories(dir.resolve("stubs/h5")).resolve("index.html");
        Files.copy(Paths.get("stubs/h5/index.html"), standInPage);
        standInLog = dir.resolve("requests.log");
        // Runs the single-file source with the test JVM's own java launcher and port 0, so the
        // server picks a free port.
        standIn = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                Paths.get("stubs/ConfigServer.java").toAbsolutePath().toString(), "0")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(standInLog.toFile()).start();
        // Polls the log every 100 ms, up to 600 times (60 s), for the address line the server
        // prints once it is bound.
        for (int i = 0; i < 600 && standInUrl == null; i++) {
            Thread.sleep(100);
            for (String line : Files.readAllLines(standInLog)) {
                if (line.startsWith("ConfigServer listening on ")) {
                    standInUrl = line.substring(26) + "/sdkServer/download.do";
                }
            }
        }
        assertNotNull("the stand-in server did not start", standInUrl);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
        // Clears the property so that later test classes in the same JVM use CONFIG_SERVER_URL
        // again.
        System.clearProperty(SERVER_URL_PROPERTY);
    }

    @Before
    public void pointAtStandIn() {
        // Reset before every test because initReportsFailureForAServerErrorAndForNoServer points
        // it elsewhere.
        System.setProperty(SERVER_URL_PROPERTY, standInUrl);
        context = RuntimeEnvironment.getApplication();
        versions = context.getSharedPreferences("SumaPaySDK", Context.MODE_PRIVATE);
    }

    @Test
    public void initDownloadsTheResourcePackageOnlyWhenItsVersionChanges() throws Exception {
        // Counts the zip requests made so far, so downloads by other tests in the same server log
        // don't affect the final check.
        int downloadsBefore = Collections.frequency(Files.readAllLines(standInLog), "GET /h5.zip");
        SumaPaySDK sdk = new SumaPaySDK(context);
        sdk.init(listener);
        assertEquals("{\"code\":\"0\",\"msg\":\"初始化成功\"}", nextResult());
        // The download runs in the background after the init report, so the test waits for the
        // stored version instead of assuming it.
        String version = awaitNewVersion(null);
        File page = new File(context.getFilesDir(), "sumapay/h5/index.html");
        assertEquals(new String(Files.readAllBytes(standInPage), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // A successful download must remove the temporary zip.
        assertFalse(new File(context.getFilesDir(), "sumapay/h5.zip").exists());
        // The config response set a SESSIONID cookie, which saveCookies copied out of the client.
        assertEquals("SESSIONID", CookieStore.cookies.get(0).name);

        sdk.init(listener);
        // awaitNewVersion already saw the version stored, so this init finds it unchanged and
        // requests no zip.
        nextResult();
        // Appending changes the SHA-256 that the server sends as version, so the next init must
        // download again.
        Files.write(standInPage, "<!-- changed -->".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        sdk.init(listener);
        nextResult();
        awaitNewVersion(version);
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).endsWith("<!-- changed -->"));
        // the init with an unchanged version asked for no package
        assertEquals(downloadsBefore + 2, Collections.frequency(Files.readAllLines(standInLog), "GET /h5.zip"));
    }

    @Test
    public void initReportsFailureForAServerErrorAndForNoServer() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A 500 with a five-byte body exercises the non-200 path.
            exchange.sendResponseHeaders(500, 5);
            exchange.getResponseBody().write("error".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        failing.start();
        System.setProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        SumaPaySDK sdk = new SumaPaySDK(context);
        sdk.init(listener);
        assertEquals(INIT_FAILED, nextResult());

        // With the server stopped the connection is refused, which exercises the exception path.
        failing.stop(0);
        sdk.init(listener);
        assertEquals(INIT_FAILED, nextResult());
        // Neither failure set the flag that pay checks.
        assertFalse(sdk.downloadConfigFlag);
    }

    @Test
    public void payBeforeInitIsRefused() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh instance has downloadConfigFlag false, whatever earlier tests initialized.
        new SumaPaySDK(context).pay(host, new LinkedHashMap<String, String>(), listener);
        assertEquals("{\"code\":\"1\",\"msg\":\"SDK未初始化\"}", nextResult());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void payOpensTheTradePageAndReportsItsReturnUrls() throws Exception {
        SumaPaySDK sdk = new SumaPaySDK(context);
        sdk.init(listener);
        nextResult();
        awaitNewVersion(null);
        Map<String, String> params = new LinkedHashMap<>();
        // Values with a space and an ampersand check that pay encodes the query and that the
        // loaded URL decodes back to the same values.
        params.put("merchantCode", "M 001");
        params.put("requestId", "R&1");
        params.put("sum", "12.50");
        params.put("successReturnUrl", "https://merchant.example/success");
        params.put("failReturnUrl", "https://merchant.example/fail");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.pay(host, params, listener);

        Intent started = shadowOf(host).getNextStartedActivity();
        // Builds the Activity from the exact Intent pay started, since Robolectric only records
        // the start.
        TorsazoWebview page = Robolectric.buildActivity(TorsazoWebview.class, started).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        Uri loaded = Uri.parse(web.getLastLoadedUrl());
        assertEquals("file", loaded.getScheme());
        assertEquals(new File(context.getFilesDir(), "sumapay/h5/index.html").getPath(), loaded.getPath());
        for (Map.Entry<String, String> param : params.entrySet()) {
            assertEquals(param.getValue(), loaded.getQueryParameter(param.getKey()));
        }
        SumapaySdkJsInterface js = (SumapaySdkJsInterface) web.getJavascriptInterface("SumapaySdk");
        assertEquals("1", js.getSourceFlag());
        assertEquals("android_sdk_v1.2.3", js.getSDKVersion());
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").startsWith("SESSIONID="));

        WebViewClient client = web.getWebViewClient();
        // A URL that starts with neither return URL loads normally and leaves the Activity
        // running.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://merchant.example/help"));
        assertFalse(page.isFinishing());
        String success = "https://merchant.example/success?status=ok";
        // The success URL, query included, becomes msg with code "0" and finishes the Activity.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, success));
        assertResult("0", success);
        assertTrue(page.isFinishing());

        // A second Activity is built from the same Intent, because the first has finished.
        TorsazoWebview second = Robolectric.buildActivity(TorsazoWebview.class, started).setup().get();
        String fail = "https://merchant.example/fail?status=fail";
        assertTrue(shadowOf(second.webView).getWebViewClient().shouldOverrideUrlLoading(second.webView, fail));
        assertResult("1", fail);
        assertTrue(second.isFinishing());
    }

    @Test
    public void backGoesBackInThePageButNotOnAResultPage() {
        Intent intent = new Intent(context, TorsazoWebview.class).putExtra("url", "file:///trade/index.html");
        TorsazoWebview page = Robolectric.buildActivity(TorsazoWebview.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        // Gives the back key a history to go back in.
        web.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Robolectric's WebView hands no key to its listener, so the test calls the registered one
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(page.webView, "mListenerInfo"), "mOnKeyListener");

        // Sets the current page through the client; on an ordinary page, back calls goBack once.
        web.getWebViewClient().onPageStarted(page.webView, "file:///trade/card.html", null);
        assertTrue(keys.onKey(page.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());

        web.getWebViewClient().onPageStarted(page.webView, "file:///trade/payResult.html", null);
        assertTrue(keys.onKey(page.webView, KeyEvent.KEYCODE_BACK, back));
        // On payResult.html the key is still consumed, but goBack is not called again.
        assertEquals(1, web.getGoBackInvocations());
    }

    private String nextResult() throws InterruptedException {
        // Times out after 60 s, so a lost callback fails the test instead of hanging it.
        String result = results.poll(60, TimeUnit.SECONDS);
        assertNotNull("no result reached the listener", result);
        return result;
    }

    private void assertResult(String code, String msg) throws Exception {
        JSONObject result = new JSONObject(nextResult());
        assertEquals(code, result.getString("code"));
        assertEquals(msg, result.getString("msg"));
    }

    // Waits for the background download to store a version other than the given one
    private String awaitNewVersion(String previous) throws InterruptedException {
        // Polls every 100 ms for up to 60 s; a null previous accepts any stored version.
        for (int i = 0; i < 600; i++) {
            String version = versions.getString("h5", null);
            if (version != null && !version.equals(previous)) {
                return version;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no new resource package version was stored");
    }

    /**
     * One object serves as both listeners, so init and pay results share the queue and arrive in
     * order.
     */
    private final class Results implements onInitCallBackListener, onCallBackListener {
        @Override
        public void receiveDataFromInit(String orderStr) {
            results.add(orderStr);
        }

        @Override
        public void receiveDataFromPayment(String orderStr) {
            results.add(orderStr);
        }
    }
}
