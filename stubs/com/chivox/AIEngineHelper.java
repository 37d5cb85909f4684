// Stands in for Chivox's AIEngineHelper (com.chivox): copies an engine resource out of the assets (unzipped
// when asked) once; device registration needs Chivox's server, which is not reachable here, so no serial
// number is ever issued.
package com.chivox;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AIEngineHelper {

    public static String extractResourceOnce(Context context, String name, boolean unzip) {
        File target = new File(context.getFilesDir(), unzip ? name.replaceFirst("\\.zip$", "") : name);
        if (target.exists()) {
            return target.getAbsolutePath();
        }
        try {
            InputStream in = context.getAssets().open(name);
            try {
                if (!unzip) {
                    copy(in, target);
                } else {
                    ZipInputStream zip = new ZipInputStream(in);
                    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        File f = new File(target, e.getName());
                        if (e.isDirectory()) {
                            f.mkdirs();
                        } else {
                            f.getParentFile().mkdirs();
                            copy(zip, f);
                        }
                    }
                }
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String registerDeviceOnce(Context context, String appKey, String secretKey,
            String deviceId, String userId) {
        return null;
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
