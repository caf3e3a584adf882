/*
 * Builds a multipart/form-data request body. Callers add text fields and files in order with the
 * chainable add methods, take the Content-Type header that carries the random boundary, and then
 * have writeTo stream every part to an output stream. Each part is kept as a two-element array of
 * name and value, and whether the value is a File decides how writeTo frames it.
 */
package com.zenvidor.hongyan.android.utils.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body of text fields and files.
 */
public class MultipartBody {

    /**
     * Random for each instance, so the header and the stream agree only when both come from the
     * same body.
     */
    private final String boundary = UUID.randomUUID().toString();
    /**
     * Each entry is {name, value}, written in the order it was added; parts with the same name
     * stay separate.
     */
    private final List<Object[]> parts = new ArrayList<>();

    public MultipartBody addText(String name, String value) {
        parts.add(new Object[]{name, value});
        return this;
    }

    public MultipartBody addFile(String name, File file) {
        parts.add(new Object[]{name, file});
        return this;
    }

    public Header getContentTypeHeader() {
        return new Header("multipart/form-data; boundary=" + boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Object[] part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
            // A file part gets a filename and a generic binary type, followed by the raw bytes.
            // Any other value is written as its string form after a blank line, so a null value is
            // written as "null".
            if (part[1] instanceof File) {
                File file = (File) part[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks; read returns -1 at end of file, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Runs even when a write throws, so the file is closed and the IOException
                    // still reaches the caller.
                    in.close();
                }
            } else {
                head.append("\r\n\r\n").append(part[1]);
                out.write(head.toString().getBytes("UTF-8"));
            }
            // The CRLF that ends each part's content before the next boundary line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // Closing delimiter, the boundary followed by two dashes; with no parts this is the only
        // line written.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    public static class Header {

        private final String value;

        Header(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
