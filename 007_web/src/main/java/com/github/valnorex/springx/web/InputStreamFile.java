package com.github.valnorex.springx.web;

import lombok.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Data
public class InputStreamFile {
    private String fileName;
    private String contextType;
    private InputStream inputStream;
    private long length;

    public InputStreamFile(File file) {
        try {
            // Length is read before the stream is opened; a missing file gives length 0 and then
            // fails opening with a runtime exception.
            this.length = file.length();
            this.fileName = file.getName();
            this.inputStream = new FileInputStream(file);
            this.contextType = "application/octet-stream";
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public InputStreamFile(InputStream inputStream, String fileName) {
        this(inputStream, fileName, "application/octet-stream");
    }

    public InputStreamFile(InputStream inputStream, String fileName, String contextType) {
        this.fileName = fileName;
        this.inputStream = inputStream;
        this.contextType = contextType;
        try {
            // available() gives only what can be read without blocking, so for network or buffered
            // streams the length may be smaller than the full content.
            this.length = inputStream.available();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
