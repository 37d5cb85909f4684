/*
 * Background thread that keeps a copy of the bundled IDS.txt asset in the app's internal files
 * directory. run hashes the asset and the existing copy with MD5. It rewrites the copy from the
 * asset when the copy is missing or the digests differ; any exception is logged and ends the run.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class IdsFileSyncer extends Thread {
    public static final String TAG = IdsFileSyncer.class.getSimpleName();
    private Context context;

    public IdsFileSyncer(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String originalFile = "IDS.txt";
        String targetFile = context.getFilesDir() + "/" + originalFile;
        File idsFile = new File(targetFile);
        try {
            // computeMd5 reads and closes its stream, so the asset is opened a second time for the
            // copy. If the asset digest is null, the equals call throws and the catch only logs
            // it.
            if(!idsFile.exists() || !computeMd5(context.getResources().getAssets().open(originalFile)).equals(computeMd5(new FileInputStream(idsFile)))) {
                writeStreamToFile(context.getResources().getAssets().open(originalFile), targetFile, null);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private String computeMd5(InputStream in) {
        String md5 = null;
        if (in != null) {
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (digest != null) {
                try {
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A read failure returns null rather than a partial digest.
                    return md5;
                }
                // BigInteger hex drops leading zeros, but both digests are formatted the same way,
                // so comparing them stays consistent.
                md5 = new BigInteger(1, digest.digest()).toString(16);
            }
        }
        return md5;
    }

    private String writeStreamToFile(InputStream stream, String fileName,
                          Context context) {
        try {
            // Creates or overwrites the target file. On failure the error is logged, and fileName
            // is returned anyway.
            FileOutputStream fos = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int count = stream.read(buffer);
            while (count != -1) {
                fos.write(buffer, 0, count);
                count = stream.read(buffer);
            }
            stream.close();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return fileName;
    }
}
