package com.dorvevik.Utils;

/**
 * 时间常量
 */
public class TimeConstants {

    /**
     * 时间戳字符串长度
     */
    public static final int TIMESTAMP_LENGTH = 14;
}
