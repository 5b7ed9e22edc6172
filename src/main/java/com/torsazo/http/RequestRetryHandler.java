/*
 * Tells the Apache HTTP client to retry after any I/O exception, whatever its type or context,
 * while executionCount is at most HttpClientFactory.retryCount; a retryCount of 0 means no retry.
 */
package com.torsazo.http;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClientFactory的请求重试处理器
 */
final class RequestRetryHandler implements HttpRequestRetryHandler {

    @Override
    public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // 执行次数不超过HttpClientFactory.retryCount时重试
        return executionCount <= HttpClientFactory.retryCount;
    }
}
