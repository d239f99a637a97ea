/*
 * Packs a fixed list of files into one zip archive, each stored under its base name. The
 * constructor derives the entry names from the paths, and zip() then streams every file into the
 * archive in order, logging and rethrowing any error and closing its streams in finally.
 */
package com.bravilin.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompress {

    private static final String TAG = ZipCompress.class.getSimpleName();

    private String[] m_files;

    private File m_zipFile;

    public String[] m_names;
    private final static int BUFFER = 2048;

    public ZipCompress(String[] files, File zipFile) {
        m_files = files;
        m_zipFile = zipFile;
        m_names = new String[m_files.length];

        for (int i = 0; i < m_files.length; i++) {
            // Text after the last '/', e.g. /data/logs/app.log gives app.log; with no slash the
            // index is -1 + 1 = 0 and the whole path is used. Two paths with the same base name
            // give duplicate entries, which ZipOutputStream rejects with a ZipException.
            m_names[i] = m_files[i].substring(m_files[i].lastIndexOf("/") + 1);
        }
    }

    /**
     * Copies each file in 2048-byte chunks into its own entry; closing out in finally finishes the
     * archive.
     */
    public void zip() throws Exception {
        BufferedInputStream origin = null;

        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(m_zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < m_files.length; i++) {

                Log.v(TAG, "Adding: " + m_files[i]);
                FileInputStream fi = new FileInputStream(m_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(m_names[i]);
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot compress files: " + Arrays.toString(this.m_files) + ", error: " + e.getMessage());
            throw e;
        } finally {
            if (origin != null) {
                try {
                    origin.close();
                } catch (IOException ignored) {
                }
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
