/*
 * Builds SvgImageIcon instances from class-path strings, streams, URLs, files, URIs or SVG source
 * text. Class-path overloads first normalize the path through PathUtils and append a missing .svg
 * suffix, then pass the width, height, scale or class loader to a constructor. Stream and source
 * overloads construct the icon at its own size and resize it with derive. Checked IOExceptions
 * from reading are rethrown unchecked, and the class holds no state.
 */
package com.github.valnorex.springx.swing.svg;

import com.github.valnorex.springx.utils.PathUtils;
import com.github.valnorex.springx.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * SVG
 */
public class Svgs {

    public static ImageIcon loadSvgIcon(String svgClassPath) {
        // -1 for both dimensions is handed unchanged to the SvgImageIcon constructor, which
        // decides its meaning.
        return loadSvgIcon(svgClassPath, -1, -1);
    }

    public static ImageIcon loadSvgIcon(String svgClassPath, int size) {
        return loadSvgIcon(svgClassPath, size, size);
    }

    public static ImageIcon loadSvgIcon(String svgClassPath, int size, ClassLoader classLoader) {
        return loadSvgIcon(svgClassPath, size, size, classLoader);
    }

    public static ImageIcon loadSvgIcon(String svgClassPath, int width, int height) {
        // Normalizing before construction means the constructor always receives a
        // PathUtils-converted path ending in .svg.
        svgClassPath = optimizeSvgClassPath(svgClassPath);
        return new SvgImageIcon(svgClassPath, width, height);
    }

    public static ImageIcon loadSvgIcon(String svgClassPath, int width, int height, ClassLoader classLoader) {
        svgClassPath = optimizeSvgClassPath(svgClassPath);
        // Same as the three-argument overload, except the given class loader is passed on to the
        // constructor.
        return new SvgImageIcon(svgClassPath, width, height, classLoader);
    }

    public static ImageIcon loadSvgIcon(String svgClassPath, float scale) {
        svgClassPath = optimizeSvgClassPath(svgClassPath);
        return new SvgImageIcon(svgClassPath, scale);
    }

    public static ImageIcon loadSvgIcon(InputStream inputStream, int size) {
        // The declared type is ImageIcon even though derive yields an SvgImageIcon, so callers who
        // need derive again must use loadSvgIcon(InputStream).
        return loadSvgIcon(inputStream).derive(size, size);
    }

    public static ImageIcon loadSvgIcon(InputStream inputStream, int width, int height) {
        return loadSvgIcon(inputStream).derive(width, height);
    }

    public static ImageIcon loadSvgIcon(InputStream inputStream, float scale) {
        return loadSvgIcon(inputStream).derive(scale);
    }

    public static SvgImageIcon loadSvgIcon(InputStream inputStream) {
        try {
            return new SvgImageIcon(inputStream);
        } catch (IOException e) {
            // The IOException is kept as the cause, so callers receive an unchecked exception that
            // still carries the original error.
            throw new RuntimeException(e);
        }
    }

    /**
     * The URL, File and URI overloads skip path normalization and add no .svg suffix.
     */
    public static SvgImageIcon loadSvgIcon(URL url) {
        return new SvgImageIcon(url);
    }

    public static SvgImageIcon loadSvgIcon(File file) {
        return new SvgImageIcon(file);
    }

    public static SvgImageIcon loadSvgIcon(URI uri) {
        return new SvgImageIcon(uri);
    }

    public static SvgImageIcon loadSvgIconWithFilePath(String filePath) {
        // filePath is treated as a file-system path through File, not looked up on the classpath.
        return new SvgImageIcon(new File(filePath));
    }

    public static SvgImageIcon loadSvgIconWithSrc(String svgSourceCode) {
        // getBytes uses the platform default charset before delegating to the byte[] overload.
        return loadSvgIconWithSrc(svgSourceCode.getBytes());
    }

    public static SvgImageIcon loadSvgIconWithSrc(String svgSourceCode, int size) {
        return loadSvgIconWithSrc(svgSourceCode.getBytes()).derive(size, size);
    }

    public static SvgImageIcon loadSvgIconWithSrc(byte[] svgSourceCodeBytes) {
        try {
            // Wrapping the array in a ByteArrayInputStream lets in-memory source go through the
            // same stream constructor as files and resources.
            return new SvgImageIcon(new ByteArrayInputStream(svgSourceCodeBytes));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    protected static String optimizeClassPath(String svgClassPath) {
        return PathUtils.getClassloaderClassPath(svgClassPath);
    }

    private static String optimizeSvgClassPath(String svgClassPath) {
        svgClassPath = optimizeClassPath(svgClassPath);
        // For example, a normalized path icons/save becomes icons/save.svg, while a path already
        // ending in .svg is left as it is.
        if (!StringUtils.endWithAnyIgnoreCase(svgClassPath, ".svg")) {
            svgClassPath = svgClassPath + ".svg";
        }
        return svgClassPath;
    }



}
