/*
 * Every public constructor first resolves an SVGDocument, from a classpath name, stream, URL, file
 * or URI. It then hands the document to the private (document, width, height) constructor, which
 * rasterizes it into an ARGB BufferedImage at once and sets that image as the icon's image. The
 * document is kept so that derive can render new sizes without loading or parsing again. A missing
 * resource or an unparsable document becomes IllegalArgumentException. The final width and height
 * must both be at least 1, or BufferedImage throws.
 */
package com.github.valnorex.springx.swing.svg;

import com.github.valnorex.springx.utils.PathUtils;
import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.FloatSize;
import com.github.weisj.jsvg.view.ViewBox;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * 由 jsvg 绘制的 SVG 图标，图像为指定大小的 BufferedImage；宽高为 -1 时取 SVG 自身的大小
 */
public class SvgImageIcon extends ImageIcon {

    private final SVGDocument document;

    public SvgImageIcon(String name) {
        this(name, -1, -1);
    }

    public SvgImageIcon(String name, int width, int height) {
        this(name, width, height, SvgImageIcon.class.getClassLoader());
    }

    public SvgImageIcon(String name, int width, int height, ClassLoader classLoader) {
        // The name is mapped through PathUtils.getClassloaderClassPath before the lookup, but an
        // error message shows the original name, not the mapped path.
        this(load(classLoader.getResource(PathUtils.getClassloaderClassPath(name)), name), width, height);
    }

    public SvgImageIcon(String name, float scale) {
        // This constructor always uses this class's loader; no scale constructor takes a
        // ClassLoader.
        this(load(SvgImageIcon.class.getClassLoader().getResource(PathUtils.getClassloaderClassPath(name)), name), scale);
    }

    public SvgImageIcon(InputStream inputStream) throws IOException {
        // The stream is read here but not closed, so the caller still owns it. A null parse result
        // becomes IllegalArgumentException.
        this(check(new SVGLoader().load(inputStream, null, LoaderContext.createDefault()), "input stream"), -1, -1);
    }

    public SvgImageIcon(URL url) {
        this(load(url, String.valueOf(url)), -1, -1);
    }

    public SvgImageIcon(File file) {
        // Converts File to URI and then to URL, so a file goes through the same load(URL, name)
        // checks as a classpath resource.
        this(file.toURI());
    }

    public SvgImageIcon(URI uri) {
        this(toUrl(uri));
    }

    private SvgImageIcon(SVGDocument document, float scale) {
        // The scale applies to the SVG's own size and rounds to the nearest pixel. A 16×16 SVG at
        // 1.5 gives 24×24; at 0.01 it rounds to 0×0, which BufferedImage rejects.
        this(document, Math.round(document.size().width * scale), Math.round(document.size().height * scale));
    }

    private SvgImageIcon(SVGDocument document, int width, int height) {
        this.document = document;
        FloatSize size = document.size();
        // Any negative value, not just -1, means the natural size rounded up, so a 15.2×10 SVG
        // gives 16×10. Zero is not treated as natural size and fails in BufferedImage.
        int imageWidth = width < 0 ? (int) Math.ceil(size.width) : width;
        int imageHeight = height < 0 ? (int) Math.ceil(size.height) : height;
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // The rendering hints are set before render because they only affect drawing done after
        // them.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        document.render(null, graphics, new ViewBox(0, 0, imageWidth, imageHeight));
        graphics.dispose();
        // The rendered image replaces the image held by ImageIcon.
        setImage(image);
    }

    /**
     * 以新的宽高重新绘制
     */
    public SvgImageIcon derive(int width, int height) {
        // Renders again from the kept document, with no reload or re-parse, and leaves this icon
        // unchanged.
        return new SvgImageIcon(document, width, height);
    }

    /**
     * 以 SVG 自身大小乘以 scale 重新绘制
     */
    public SvgImageIcon derive(float scale) {
        return new SvgImageIcon(document, scale);
    }

    /**
     * url is null when the classloader found no resource; that case is reported separately from a
     * failed parse.
     */
    private static SVGDocument load(URL url, String name) {
        if (url == null) {
            throw new IllegalArgumentException("svg not found: " + name);
        }
        return check(new SVGLoader().load(url), name);
    }

    private static SVGDocument check(SVGDocument document, String name) {
        if (document == null) {
            throw new IllegalArgumentException("svg can not be parsed: " + name);
        }
        return document;
    }

    private static URL toUrl(URI uri) {
        try {
            return uri.toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
