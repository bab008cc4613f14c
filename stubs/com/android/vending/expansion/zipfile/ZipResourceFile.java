// Replacement for the APK expansion zip library's ZipResourceFile: reads entries of an expansion
// zip with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipResourceFile {

    private final ZipFile zipFile;

    /**
     * This constructor is package-private and takes a File, whereas the library's public
     * constructor takes a path.
     */
    ZipResourceFile(File file) throws IOException {
        zipFile = new ZipFile(file);
    }

    /** Returns null when the zip holds no entry at assetPath. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null) {
            return null;
        }
        return zipFile.getInputStream(entry);
    }
}
