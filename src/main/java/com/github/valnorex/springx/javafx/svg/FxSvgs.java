/*
 * Converts SVG icons built by Svgs into JavaFX ImageView nodes. Each overload gets a Swing icon
 * from Svgs, converts its image with SwingFXUtils.toFXImage into a WritableImage, and wraps that
 * image in a new ImageView. Every class-path overload except the scale one funnels into the
 * four-argument overload, which defaults to the class loader that loaded FxSvgs. A single size is
 * used as both width and height. The source-string and stream overloads build the icon at its own
 * size and then call derive to resize or scale it, and no state is kept between calls.
 */
package com.github.valnorex.springx.javafx.svg;

import com.github.valnorex.springx.swing.svg.SvgImageIcon;
import com.github.valnorex.springx.swing.svg.Svgs;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import javax.swing.ImageIcon;

/**
 * SVG
 */
public class FxSvgs {

    public static ImageView loadSvgIcon(String svgClassPath) {
        // The loader that loaded FxSvgs is used whenever the caller supplies none.
        return loadSvgIcon(svgClassPath, FxSvgs.class.getClassLoader());
    }

    public static ImageView loadSvgIcon(String svgClassPath, int size) {
        return loadSvgIcon(svgClassPath, size, FxSvgs.class.getClassLoader());
    }

    public static ImageView loadSvgIcon(String svgClassPath, int width, int height) {
        return loadSvgIcon(svgClassPath, width, height, FxSvgs.class.getClassLoader());
    }

    public static ImageView loadSvgIcon(String svgClassPath, ClassLoader classLoader) {
        // -1 is passed on as both width and height, the same value Svgs.loadSvgIcon(String) uses;
        // SvgImageIcon decides what it means.
        return loadSvgIcon(svgClassPath, -1, classLoader);
    }

    public static ImageView loadSvgIcon(String svgClassPath, int size, ClassLoader classLoader) {
        return loadSvgIcon(svgClassPath, size, size, classLoader);
    }

    public static ImageView loadSvgIcon(String svgClassPath, int width, int height, ClassLoader classLoader) {
        ImageIcon imageIcon = Svgs.loadSvgIcon(svgClassPath, width, height, classLoader);
        // The cast throws ClassCastException unless the Swing icon's image is a BufferedImage.
        // Passing null makes toFXImage allocate a new WritableImage matching that image's size.
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIcon(String svgClassPath, float scale) {
        // Unlike the other class-path overloads, this one names no class loader, so Svgs builds
        // the icon with the scale-only constructor.
        ImageIcon imageIcon = Svgs.loadSvgIcon(svgClassPath, scale);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIconWithSrc(String svgSourceCode) {
        // getBytes encodes with the platform default charset, so non-ASCII characters in the
        // source depend on that setting.
        SvgImageIcon imageIcon = Svgs.loadSvgIconWithSrc(svgSourceCode.getBytes());
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIconWithSrc(String svgSourceCode, int width, int height) {
        // The icon is first parsed at its own size, and derive then gives a width by height icon;
        // the FX image is taken from the derived icon.
        SvgImageIcon imageIcon = Svgs.loadSvgIconWithSrc(svgSourceCode.getBytes()).derive(width, height);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIconWithSrc(String svgSourceCode, int size) {
        // For example, size 32 becomes derive(32, 32) through the width/height overload.
        return loadSvgIconWithSrc(svgSourceCode, size, size);
    }

    public static ImageView loadSvgIconWithSrc(String svgSourceCode, float scale) {
        SvgImageIcon imageIcon = Svgs.loadSvgIconWithSrc(svgSourceCode.getBytes()).derive(scale);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIcon(InputStream inputStream) {
        // Svgs rethrows any IOException from reading the stream as a RuntimeException, so this
        // method declares no checked exception.
        SvgImageIcon imageIcon = Svgs.loadSvgIcon(inputStream);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIcon(InputStream inputStream, int size) {
        return loadSvgIcon(inputStream, size, size);
    }

    public static ImageView loadSvgIcon(InputStream inputStream, int width, int height) {
        SvgImageIcon imageIcon = Svgs.loadSvgIcon(inputStream).derive(width, height);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

    public static ImageView loadSvgIcon(InputStream inputStream, float scale) {
        SvgImageIcon imageIcon = Svgs.loadSvgIcon(inputStream).derive(scale);
        WritableImage fxImage = SwingFXUtils.toFXImage((BufferedImage) imageIcon.getImage(), null);
        return new ImageView(fxImage);
    }

}
