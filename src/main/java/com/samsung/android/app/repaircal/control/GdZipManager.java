package com.samsung.android.app.repaircal.control;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes every regular file under a directory tree into one zip archive, with entry names taken
 * relative to basePath.
 */
public class GdZipManager {
    private static final String TAG = "GdZipManager";

    public static void compress(String path, String basePath, String filename) throws Throwable {
        Log.i(TAG, "compress enter");

        File rootDirectory = new File(path);
        String realFilename = filename;
        // The extension check ignores case, so "log.ZIP" is kept as given and "log.txt" becomes
        // "log.txt.zip".
        if(!filename.substring(filename.lastIndexOf(".")).equalsIgnoreCase(".zip")) {
            realFilename += ".zip";
            Log.i(TAG, "compress outputFileName : " + realFilename);
        }

        if (!rootDirectory.exists()) {
            throw new Exception("Not File!");
        }

        FileOutputStream outputStream = null;
        ZipOutputStream zipOutputStream = null;

        try {
            // The archive is created at realFilename as given, not inside path.
            outputStream = new FileOutputStream(new File(realFilename));
            zipOutputStream = new ZipOutputStream(outputStream);
            searchDirectory(rootDirectory, basePath, zipOutputStream);
            zipOutputStream.close();
            outputStream.close();
        } catch (Throwable error) {
            Log.i(TAG, "Throwable error : " + error.getMessage());
            throw error;
        } finally {
            if (zipOutputStream != null) zipOutputStream.close();
            if (outputStream != null) outputStream.close();
        }
    }

    private static void searchDirectory(File sourceFile, String basePath,
                                        ZipOutputStream zipOutputStream) throws Throwable {
        // The walk is depth-first and directories get no entry of their own, so an empty directory
        // leaves nothing in the archive.
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            for (File f : files) searchDirectory(f, basePath, zipOutputStream);
        } else {
            compressZip(sourceFile, basePath, zipOutputStream);
        }
    }

    private static void compressZip(File sourceFile, String basePath,
                              ZipOutputStream zipOutputStream) throws Exception {
        FileInputStream inputStream = null;

        // Any file whose path contains "SystemLog.zip" is left out of the archive.
        if(sourceFile.getPath().contains("SystemLog.zip")) {
            return;
        }

        try {
            // Every occurrence of basePath is removed, e.g. "/data/log/a.txt" with basePath
            // "/data/" gives the entry "log/a.txt".
            String zipEntryName = sourceFile.getPath().replace(basePath, "");
            inputStream = new FileInputStream(sourceFile);
            zipOutputStream.putNextEntry(new ZipEntry(zipEntryName));

            // The whole file is held in one buffer before it is written to the entry.
            int fileSize = (int) sourceFile.length();
            byte[] bytes = new byte[fileSize];
            inputStream.read(bytes, 0, fileSize);
            zipOutputStream.write(bytes, 0, fileSize);

            zipOutputStream.closeEntry();
        } catch (Throwable error) {
            Log.i(TAG, "Throwable error : " + error.getMessage());
            throw error;
        } finally {
            if (inputStream != null) inputStream.close();
        }
    }
}
