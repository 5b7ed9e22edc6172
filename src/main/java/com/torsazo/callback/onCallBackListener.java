/*
 * Receives the payment flow's result as a single string.
 */
package com.torsazo.callback;

/**
 * 交易成功或失败的回调处理接口
 */
public interface onCallBackListener {


    void receiveDataFromPayment(String orderStr);
}
