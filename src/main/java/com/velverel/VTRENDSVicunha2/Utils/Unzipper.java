package com.velverel.VTRENDSVicunha2.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

    /**
     * Extracts every entry of zip under destDir; an entry whose name leaves destDir fails the unzip.
     */
    public static void unzip(File zip, String destDir) throws IOException {
        File dest = new File(destDir);
        // Must run before getCanonicalPath, which resolves links only for paths that exist.
        dest.mkdirs();
        // The trailing separator stops a sibling such as "dest2" from passing the prefix test for
        // "dest".
        String destPath = dest.getCanonicalPath() + File.separator;

        InputStream in = new FileInputStream(zip);
        ZipInputStream zin = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links, so a name like "../x" fails here before
                // anything is written. Files extracted before that entry stay on disk.
                if (!out.getCanonicalPath().startsWith(destPath))
                    throw new IOException("Entrada fora da pasta: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Entries may come without their own directory entries, so the parent is
                    // created for each file.
                    out.getParentFile().mkdirs();
                    // An existing file at this path is overwritten.
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    try {
                        int n;
                        while ((n = zin.read(buffer)) != -1)
                            os.write(buffer, 0, n);
                    } finally {
                        os.close();
                    }
                }
                zin.closeEntry();
            }
        } finally {
            // Also closes the FileInputStream underneath it.
            zin.close();
        }
    }
}
