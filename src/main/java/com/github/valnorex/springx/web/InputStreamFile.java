package com.github.valnorex.springx.web;

import java.io.File;
import java.io.InputStream;

/**
 * An earlier version of {@link com.github.valnorex.springx.web.domain.InputStreamFile}; extending
 * it, it is sent as an attachment too.
 */
public class InputStreamFile extends com.github.valnorex.springx.web.domain.InputStreamFile {

    public InputStreamFile(File file) {
        super(file);
    }

    public InputStreamFile(InputStream inputStream, String fileName) {
        this(inputStream, fileName, "application/octet-stream");
    }

    public InputStreamFile(InputStream inputStream, String fileName, String contextType) {
        super(inputStream, 0L, fileName, contextType);
    }
}
