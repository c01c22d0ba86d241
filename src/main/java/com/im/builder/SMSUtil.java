/*
 * Process-wide, thread-safe frame counter whose first value is 1.
 */
package com.im.builder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 帧序号
 */
public class SMSUtil {
    private static final AtomicLong SEQ = new AtomicLong();

    public static long getSeq() {
        return SEQ.incrementAndGet();
    }
}
