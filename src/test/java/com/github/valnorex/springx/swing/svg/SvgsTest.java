/*
 * Checks that SVG icons from class path names, inline source, streams, files, URIs and URLs are
 * drawn at the asked size. A single helper looks at each result image: it checks the dimensions,
 * that a point in the left half is opaque red, and that a point in the right half is transparent.
 * The sizes come from the 16x8 viewBox, from an explicit width and height, from a scale factor, or
 * from deriving a new icon from a loaded one.
 */
package com.github.valnorex.springx.swing.svg;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ImageIcon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SvgsTest {

    static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"8\" viewBox=\"0 0 16 8\">"
            + "<rect x=\"0\" y=\"0\" width=\"8\" height=\"8\" fill=\"#ff0000\"/></svg>";

    /**
     * The left half of the icon is opaque red, the right half transparent.
     */
    static void assertDrawn(ImageIcon icon, int width, int height) {
        // The cast requires the icon to hold a BufferedImage; any other Image type throws
        // ClassCastException here.
        BufferedImage image = (BufferedImage) icon.getImage();
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // Samples a quarter of the way across, inside the red rect; for width 32 that is x=8.
        assertEquals(0xffff0000, image.getRGB(width / 4, height / 2));
        // The shift leaves only the alpha byte, so 0 means fully transparent; for width 32 this
        // samples x=24.
        assertEquals(0, image.getRGB(width * 3 / 4, height / 2) >>> 24);
    }

    @Test
    void drawsEveryInputAtTheAskedSize(@TempDir Path dir) throws Exception {
        // With no size given, the viewBox gives 16x8; the name works without a leading slash or
        // the .svg suffix.
        assertDrawn(Svgs.loadSvgIcon("icons/add"), 16, 8);
        assertDrawn(Svgs.loadSvgIcon("/icons/add.svg", 32, 16), 32, 16);
        // Scale 2 on the 16x8 viewBox gives 32x16.
        assertDrawn(Svgs.loadSvgIcon("icons/add", 2f), 32, 16);
        assertDrawn(new FlatSVGIcon("icons/add.svg", 64, 32), 64, 32);
        // One size value gives a square image, here 40x40, rather than keeping the 2:1 shape.
        assertDrawn(Svgs.loadSvgIconWithSrc(SVG, 40), 40, 40);
        // Scale 0.5 gives 8x4.
        assertDrawn(Svgs.loadSvgIcon(new ByteArrayInputStream(SVG.getBytes()), 0.5f), 8, 4);
        File file = dir.resolve("icon.svg").toFile();
        Files.write(file.toPath(), SVG.getBytes());
        SvgImageIcon fileIcon = Svgs.loadSvgIcon(file);
        assertDrawn(fileIcon, 16, 8);
        assertDrawn(fileIcon.derive(24, 12), 24, 12);
        // derive scales from the 16x8 base: 3 gives 48x24.
        assertDrawn(fileIcon.derive(3f), 48, 24);
        assertDrawn(Svgs.loadSvgIcon(file.toURI()), 16, 8);
        assertDrawn(Svgs.loadSvgIcon(file.toURI().toURL()), 16, 8);
    }

    @Test
    void missingClassPathIconFails() {
        // A resource that is not on the class path fails with IllegalArgumentException instead of
        // returning an empty icon.
        assertThrows(IllegalArgumentException.class, () -> Svgs.loadSvgIcon("icons/missing", 16));
    }
}
