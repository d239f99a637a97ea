/*
 * Streams a file as an OkHttp request body in small chunks and tells an optional listener how many
 * bytes have been written so far, so upload progress can be shown.
 */
package com.bravilin.network;

import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.MediaType;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;

public class ProgressMultiPartEntity extends RequestBody {

    private final File file;
    private final String contentType;
    private final OnProgressListener listener;

    private final static int SEGMENT_SIZE = 2048;

    public ProgressMultiPartEntity(File file, String contentType, OnProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.get(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        okio.Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            // Each read moves at most 2048 bytes straight into the sink's buffer, which is flushed
            // before the running total is reported; a 5000-byte file read in full segments reports
            // 2048, 4096, then 5000.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) {
                    listener.transferred(total);
                }
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
