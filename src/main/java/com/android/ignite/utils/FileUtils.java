/*
 * Copies streams and files into the app's storage and names image copies so that each one gets a
 * new file in the feed image directory; copyFile opens the source and hands it to
 * writeStreamToFile, which makes the target's directory, writes through an 8 KB buffer and closes
 * only its own output.
 */
package com.android.ignite.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies and the app's image file names.
 */
public class FileUtils {

    /**
     * A new path in the feed image directory for a copy of the given image: its name without the
     * extension, "_ran_", the current time in milliseconds (13 digits) and the extension, e.g.
     * "IMG_1_ran_1450000000000.jpg". Images without an extension get ".jpg".
     */
    public static String generateImagePath(String path) {
        String name = new File(path).getName();
        String extension = ".jpg";
        int dot = name.lastIndexOf('.');
        // dot > 0 skips a name that only starts with a dot: ".nomedia" keeps its whole name and
        // gets ".jpg", while "a.b.png" splits at the last dot into "a.b" and ".png".
        if (dot > 0) {
            extension = name.substring(dot);
            name = name.substring(0, dot);
        }
        File dir = Config.getBaseFeedImagePath();
        return new File(dir, name + "_ran_" + System.currentTimeMillis() + extension).getPath();
    }

    /**
     * Copies the file at from to the path to, creating its directory, and replacing any file
     * there.
     */
    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            writeStreamToFile(in, new File(to));
        } finally {
            in.close();
        }
    }

    /**
     * Writes the rest of the stream to the file, creating its directory. The stream is not closed.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, which is how copyFile replaces what was
        // there.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Size in bytes, 0 when the file does not exist.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Deletes the file at the path if it is there.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when nothing is there and when the delete fails.
        return file.exists() && file.delete();
    }
}
