package com.weldaza.fma.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    public static byte[] readBytes(File file) {
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);

            // The file length is cast to int, so the whole file must fit in one array.
            byte[] bytes = new byte[(int) file.length()];

            // A single read may return fewer bytes than the file holds, so keep reading until the
            // array is full. Reaching end-of-stream before that nulls the result.
            int offset = 0;
            while (offset < bytes.length) {
                int count = inputStream.read(bytes, offset, bytes.length - offset);
                if (count == -1) break;
                offset += count;
            }
            if (offset < bytes.length) {
                // File Not read
                bytes = null;
            }

            inputStream.close();
            return bytes;
        } catch (IOException e) {
            // fall through and return null
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }
}
