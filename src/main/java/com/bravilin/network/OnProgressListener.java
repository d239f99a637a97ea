package com.bravilin.network;

/**
 * Reports the bytes written so far by an upload body (ProgressMultiPartEntity).
 */
public interface OnProgressListener {
    /**
     * num is cumulative: the total number of bytes transferred up to now.
     */
    void transferred(long num);
}
