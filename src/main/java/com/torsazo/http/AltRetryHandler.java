/*
 * Tells the Apache HTTP client to retry after any I/O exception, whatever its type or context,
 * while executionCount is at most AltHttpClientFactory.retryCount; a retryCount of 2 allows three
 * attempts.
 */
package com.torsazo.http;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * AltHttpClientFactory的请求重试处理器
 */
final class AltRetryHandler implements HttpRequestRetryHandler {

    @Override
    public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // 执行次数不超过AltHttpClientFactory.retryCount时重试
        return executionCount <= AltHttpClientFactory.retryCount;
    }
}
