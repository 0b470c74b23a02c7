/*
 * Stream helpers that read until end of stream; toByteArray holds the entire content in memory.
 */
package com.github.valnorex.springx.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO 工具类，流不由这里关闭
 */
public class IoUtils {

    /**
     * 复制输入流的全部内容到输出流，返回复制的字节数
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        // transferTo and readAllBytes need Java 9 or later.
        return inputStream.transferTo(outputStream);
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
