package com.kk.formula.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 of a file, the number that an asset's .info file holds.
 */
public class FileChecksum {

    /**
     * Returns -1 when the file cannot be read.
     */
    public static long fileCrc32(String path) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[1024 * 64];
        try (InputStream in = new FileInputStream(path)) {
            int count;
            while ((count = in.read(buffer)) > 0) {
                crc.update(buffer, 0, count);
            }
        } catch (IOException e) {
            return -1;
        }
        return crc.getValue();
    }
}
