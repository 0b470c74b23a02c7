/*
 * Pairs an open input stream with a file name, content type and byte length, with Lombok's @Data
 * generating accessors. The stream constructors without a type default it to
 * application/octet-stream and delegate to the four-argument one, which clamps any non-positive
 * length to zero. The File constructor takes length and name from the file and opens the stream
 * itself.
 */
package com.github.valnorex.springx.web.domain;

import lombok.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@Data
public class InputStreamFile {

	private String fileName;

	private String contextType;

	public InputStreamFile(File file) {
		try {
			this.length = file.length();
			this.fileName = file.getName();
			this.inputStream = new FileInputStream(file);
			this.contextType ="application/octet-stream";
		} catch (FileNotFoundException e) {
			// A missing file becomes an unchecked exception, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public InputStreamFile(InputStream inputStream, String fileName) {
		// Length 0 marks it as unknown, so the content is sent chunked.
		this(inputStream, 0L, fileName, "application/octet-stream");
	}

	public InputStreamFile(InputStream inputStream, String fileName, long length) {
		this(inputStream,length, fileName, "application/octet-stream");
	}

    public InputStreamFile(InputStream inputStream, long length, String fileName, String contextType) {
		this.fileName = fileName;
		this.inputStream = inputStream;
		this.contextType = contextType;
		this.length = length;
		// unknown length: 0, not available(), which may be less than the full size
		if (length <= 0L) {
			this.length = 0L;
		}
	}

	private InputStream inputStream;

	private long length;
}
