/*
 * Whole-file reads and writes through java.nio, plus a directory listing with a caller-supplied
 * filter.
 */
package com.github.valnorex.springx.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 文件工具类
 */
public class FileUtils {

    public static String readFileToString(File file) throws IOException {
        return readFileToString(file, StandardCharsets.UTF_8);
    }

    public static String readFileToString(File file, Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * 写入文件，不存在的上级目录会被创建
     */
    public static void writeByteArrayToFile(byte[] data, File file) throws IOException {
        // Going through the absolute file gives a relative name like "a.txt" a parent directory
        // instead of null. createDirectories does nothing for directories that already exist.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        // With no open options, Files.write creates the file or truncates an existing one.
        Files.write(file.toPath(), data);
    }

    /**
     * 文件不存在时创建文件及其上级目录
     */
    public static void createNewFile(String filePath) throws IOException {
        File file = new File(filePath);
        // An existing file keeps its content.
        if (!file.exists()) {
            writeByteArrayToFile(new byte[0], file);
        }
    }

    /**
     * 列出目录下 filter 接受的文件和目录的绝对路径
     *
     * @param recursively 是否进入子目录
     */
    public static List<String> listFiles(String dirPath, boolean recursively, Function<File, Boolean> filter) {
        List<String> filePaths = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and this
        // gives an empty list.
        if (files == null) {
            return filePaths;
        }
        for (File file : files) {
            // A null from the filter counts as rejection. The filter only decides what is listed:
            // directories it rejects are still descended into, and each entry is added before its
            // contents.
            if (Boolean.TRUE.equals(filter.apply(file))) {
                filePaths.add(file.getAbsolutePath());
            }
            if (recursively && file.isDirectory()) {
                filePaths.addAll(listFiles(file.getAbsolutePath(), true, filter));
            }
        }
        return filePaths;
    }
}
