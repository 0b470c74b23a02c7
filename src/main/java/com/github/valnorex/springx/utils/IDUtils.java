/*
 * Generates numeric ids from a millisecond clock and a per-millisecond sequence held in static
 * state, plus random UUID strings.
 */
package com.github.valnorex.springx.utils;

import java.util.UUID;

/**
 * 主键生成工具类
 */
public class IDUtils {

    /**
     * 2020-01-01 00:00:00 UTC
     */
    private static final long EPOCH = 1577836800000L;
    private static final int SEQUENCE_BITS = 12;
    private static final int WORKER_BITS = 10;
    /**
     * The low 12 bits are all set, giving 4095, so the sequence wraps to 0 after 4096 ids in one
     * millisecond.
     */
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private static long lastTimestamp = -1L;
    private static long sequence = 0L;

    /**
     * 雪花算法ID：41位毫秒时间戳、10位机器号（为 0）、12位序号，同一进程内递增且不重复
     */
    public static synchronized long getSnowflakeId() {
        // Math.max keeps the timestamp from moving back if the clock steps backwards; in that case
        // the last timestamp is reused and its sequence continues.
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // 当前毫秒的序号用完，借用下一毫秒
                timestamp = lastTimestamp + 1;
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // The offset is shifted by 22 bits and the worker bits stay zero. An offset of 1000 ms and
        // sequence 3 give 4194304003.
        return ((timestamp - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | sequence;
    }

    /**
     * 36位UUID，如 123e4567-e89b-12d3-a456-426614174000
     */
    public static String getUUIDString() {
        return UUID.randomUUID().toString();
    }

    /**
     * 32位UUID，不含“-”
     */
    public static String get32UUIDString() {
        return getUUIDString().replace("-", "");
    }
}
