package com.torsazo.utils;

/**
 * 实现Constants接口的空类
 */
public final class ConstantsHolder implements Constants {


}
