/*
 * Receives an HTTP request's outcome through three callbacks, including one for exceptions.
 */
package com.torsazo.callback;

/**
 * HTTP请求结果的回调接口
 */
public interface HttpCallbackListener {


    void onFinish(String response);

    void onFinishNotTwo(String response);

    void onError(Exception e);

}
