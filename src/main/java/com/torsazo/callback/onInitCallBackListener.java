/*
 * Receives the initialization result as a single string.
 */
package com.torsazo.callback;

/**
 * 初始化结果的回调处理接口
 */
public interface onInitCallBackListener {


    void receiveDataFromInit(String orderStr);
}
