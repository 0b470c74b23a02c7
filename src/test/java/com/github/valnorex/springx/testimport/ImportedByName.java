package com.github.valnorex.springx.testimport;

/**
 * Not a component: becomes a bean only through ImportSelector.selectImports.
 */
public class ImportedByName {
}
