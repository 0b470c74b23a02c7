package com.github.valnorex.springx.testimport;

/**
 * Not a component: becomes a bean only through @Import(classes = ...).
 */
public class ImportedByClass {
}
