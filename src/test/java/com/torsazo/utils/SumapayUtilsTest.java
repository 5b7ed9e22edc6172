/*
 * Robolectric tests of the utility code: RSA and AES round trips through SumapayUtils, random
 * value ranges, TextSanitizer, the two cached HTTP clients, and DownloadTask's cleanup when the
 * server answers 404.
 */
package com.torsazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.torsazo.http.AltHttpClientFactory;
import com.torsazo.http.HttpClientFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SumapayUtilsTest {

    /**
     * Mixes Chinese and ASCII, so UTF-8 byte length rather than character count decides how many
     * RSA blocks are needed.
     */
    private static final String TEXT = "支付sdk: merchantCode=M001&requestId=R1&sum=12.50 and more, "
            + "long enough to span three RSA blocks of 117 bytes each; 支付sdk 支付sdk 支付sdk 支付sdk 支付sdk "
            + "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567";

    @Test
    public void rsaDecryptsWhatThePublicKeyEncryptedOverSeveralBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String encrypted = SumapayUtils.encryptByPublicKeyForRSA(TEXT, ByteCodec.encode(keys.getPublic().getEncoded()));

        // A 1024-bit key gives 128 bytes per block, so three blocks show that the text was split.
        assertEquals(3 * 128, ByteCodec.decode(encrypted).length);
        assertEquals(TEXT, SumapayUtils.decryptByPrivateKeyForRSA(encrypted, ByteCodec.encode(keys.getPrivate().getEncoded())));
        // Empty text gives null even with the invalid key string "key".
        assertNull(SumapayUtils.encryptByPublicKeyForRSA("", "key"));
    }

    @Test
    public void aesDecryptsWithTheSameKeyStringAndGivesNullForEmptyInput() {
        String encrypted = SumapayUtils.encryptForAES(TEXT, "merchant-key");

        assertEquals(TEXT, SumapayUtils.decryptForAES(encrypted, "merchant-key"));
        assertNull(SumapayUtils.encryptForAES("", "merchant-key"));
        // An empty key string also gives null rather than throwing.
        assertNull(SumapayUtils.decryptForAES(encrypted, ""));
    }

    @Test
    public void randomValuesStayInTheirRangeAndAlphabet() {
        for (int i = 0; i < 200; i++) {
            int number = Integer.parseInt(SumapayUtils.getRandomNum(10, 20));
            // The upper bound is exclusive: (10, 20) gives 10 to 19.
            assertTrue(number >= 10 && number < 20);
            // The alphabet excludes l and L.
            assertTrue(SumapayUtils.getRandomStr(20).matches("[a-km-zA-KM-Z]{20}"));
        }
        // Equal bounds give the lower bound instead of failing.
        assertEquals("7", SumapayUtils.getRandomNum(7, 7));
        assertEquals("", SumapayUtils.getRandomStr(0));
    }

    @Test
    public void sanitizeReplacesCommasAndNonAsciiAndTrims() {
        // The outer spaces are trimmed, and ",", "中" and the tab each become "*", giving "Pixel*7a
        // Pro**~".
        assertEquals("Pixel*7a Pro**~", TextSanitizer.sanitize("  Pixel,7a Pro中\t~ ", "*"));
    }

    @Test
    public void eachFactorySharesOneClientWithAFourFieldUserAgent() {
        DefaultHttpClient client = HttpClientFactory.getClient();
        DefaultHttpClient altClient = AltHttpClientFactory.getClient();

        // Repeated calls return the same client for each factory, but the two factories keep
        // separate ones.
        assertSame(client, HttpClientFactory.getClient());
        assertSame(altClient, AltHttpClientFactory.getClient());
        assertNotSame(client, altClient);
        for (DefaultHttpClient each : new DefaultHttpClient[]{client, altClient}) {
            // The user agent has four comma-separated fields: the first is "Android" and the last
            // is the SDK version string.
            String[] fields = HttpProtocolParams.getUserAgent(each.getParams()).split(",");
            assertEquals(4, fields.length);
            assertEquals("Android", fields[0]);
            assertEquals("android_sdk_v1.2.3", fields[3]);
        }
    }

    @Test
    public void aFailedDownloadLeavesNoZipAndStoresNoVersion() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 404 with length -1 sends no body, so DownloadTask takes its non-200 path.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "sumapay");
        dir.mkdirs();
        File zip = new File(dir, "h5.zip");
        // A leftover zip that the failure cleanup must remove.
        assertTrue(zip.createNewFile());
        try {
            // run is called directly, so the download finishes before the assertions.
            new DownloadTask("v2", "h5", "http://127.0.0.1:" + server.getAddress().getPort() + "/h5.zip",
                    dir.getPath(), context).run();
        } finally {
            server.stop(0);
        }

        assertFalse(zip.exists());
        assertNull(context.getSharedPreferences("SumaPaySDK", Context.MODE_PRIVATE).getString("h5", null));
        // a directory that does not exist yet holds no zip to delete
        ZipDownloader.deleteIncompleteZip(new File(dir, "missing").getPath(), "h5.zip");
    }
}
