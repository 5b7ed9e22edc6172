/*
 * One static cookie list, shared by all code that uses this class.
 */
package com.torsazo.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序中的全局cookies
 */
public final class CookieStore {

    public static List<Cookie> cookies = new ArrayList<>();

}
