/*
 * Builds the JSON string once per call and passes it to receiveDataFromInit or
 * receiveDataFromPayment on the caller's thread.
 */
package com.torsazo.utils;

import com.torsazo.callback.onCallBackListener;
import com.torsazo.callback.onInitCallBackListener;

import org.json.JSONObject;

/**
 * 把结果以JSON字符串{"code":..,"msg":..}交给回调接口
 */
public final class StatusReporter {

    public static void report(String msg, String code, onInitCallBackListener listener) {
        listener.receiveDataFromInit(toJson(msg, code));
    }

    public static void report(String msg, String code, onCallBackListener listener) {
        listener.receiveDataFromPayment(toJson(msg, code));
    }

    private static String toJson(String msg, String code) {
        try {
            // JSONObject.put with a null value removes the key, so a null msg with code "1" gives
            // {"code":"1"} with no msg field.
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
