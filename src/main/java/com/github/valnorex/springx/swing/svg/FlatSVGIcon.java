/*
 * Subclass of SvgImageIcon whose two constructors pass name and size straight to the superclass.
 */
package com.github.valnorex.springx.swing.svg;

public class FlatSVGIcon extends SvgImageIcon {
    public FlatSVGIcon(String name) {
        super(name);
    }

    public FlatSVGIcon(String name, int width, int height) {
        super(name, width, height);
    }
}
