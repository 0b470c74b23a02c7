/*
 * Renders a 16x8 SVG whose left half is opaque red and whose right half is empty through each
 * FxSvgs loader, then checks the image size and samples one pixel in each half.
 */
package com.github.valnorex.springx.javafx.svg;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FxSvgsTest {

    static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"8\" viewBox=\"0 0 16 8\">"
            + "<rect x=\"0\" y=\"0\" width=\"8\" height=\"8\" fill=\"#ff0000\"/></svg>";

    static void assertDrawn(ImageView view, int width, int height) {
        Image image = view.getImage();
        assertEquals(width, (int) image.getWidth());
        assertEquals(height, (int) image.getHeight());
        // A quarter and three quarters of the width fall inside the left and right halves at every
        // tested size; 0xffff0000 is opaque red.
        assertEquals(0xffff0000, image.getPixelReader().getArgb(width / 4, height / 2));
        // >>> 24 keeps only the alpha byte, which must be 0 in the empty half.
        assertEquals(0, image.getPixelReader().getArgb(width * 3 / 4, height / 2) >>> 24);
    }

    @Test
    void drawsSvgsIntoImageViews() {
        assertDrawn(FxSvgs.loadSvgIcon("icons/add"), 16, 8);
        assertDrawn(FxSvgs.loadSvgIcon("icons/add.svg", 32, 16), 32, 16);
        // Scale 2 doubles 16x8 to 32x16; scale 0.5 in the stream call gives 8x4.
        assertDrawn(FxSvgs.loadSvgIcon("icons/add", 2f), 32, 16);
        assertDrawn(FxSvgs.loadSvgIconWithSrc(SVG, 24), 24, 24);
        assertDrawn(FxSvgs.loadSvgIcon(new ByteArrayInputStream(SVG.getBytes()), 0.5f), 8, 4);
    }
}
