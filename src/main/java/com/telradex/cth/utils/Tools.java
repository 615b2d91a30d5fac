/*
 * Saves, reads and deletes text files under a directory, returning false or null on failure rather
 * than throwing.
 */
package com.telradex.cth.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Tools {
    public static boolean save(String data, String fileName, String path) {
        File pf = new File(path);
        if(!pf.exists()){
            // Creates any missing parent directories so the FileOutputStream below can open the
            // file.
            pf.mkdirs();
        }
        File f;
        try {
            f = new File(path, fileName);
            try (FileOutputStream ot = new FileOutputStream(f)) {
                // Writes bytes in the platform default charset and replaces any earlier content of
                // the file.
                ot.write(data.getBytes());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static String read(String fileName, String path) {
        String s = null;
        File f;
        try {
            f = new File(path, fileName);
            try (FileInputStream is = new FileInputStream(f)) {
                // The buffer is sized from available(); a missing or unreadable file leaves s
                // null.
                int len = is.available();
                byte[] bts = new byte[len];
                is.read(bts);
                s = new String(bts);
            }
        } catch (Exception e) {
        }
        return s;
    }

    public static void delete (String path) {
        File pf = new File(path);
        if(pf.exists()){
            pf.delete();
        }
    }
}
