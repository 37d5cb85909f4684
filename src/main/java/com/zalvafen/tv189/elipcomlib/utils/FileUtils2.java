/*
 * Reads and writes simple key=value property text, from app assets or from a file path, as
 * HashMaps of strings. A line is split only at its first '=', and lines without '=' or with an
 * empty key are dropped. No trimming or comment handling is done. mergeProperties copies chosen
 * keys from one map into another and reports whether anything was copied, so callers know whether
 * writeProperties needs to run.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import ch.boye.httpclientandroidlib.util.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FileUtils2 {

    public static HashMap<String,String> readAssetProperties(Context context,
                                                             String filePath) throws IOException{
        HashMap<String,String> properties = new HashMap<String, String>();
        AssetManager am = context.getAssets();
        InputStream in = am.open(filePath);
        InputStreamReader inR = new InputStreamReader(in, "UTF-8");
        BufferedReader br = new BufferedReader(inR);
        String line = null;
        while((line = br.readLine()) != null){
            // Limit 2 keeps any later '=' in the value: "a=b=c" gives key a and value b=c, while
            // "a = b" gives key "a ". A repeated key keeps its last value.
            String[] kv = line.split("=", 2);
            if(kv != null && kv.length == 2 && !TextUtils.isEmpty(kv[0])){
                properties.put(kv[0], kv[1]);
            }
        }
        br.close();
        inR.close();
        in.close();
        return properties;
    }

    public static HashMap<String,String> readFileProperties(Context context, String filePath) throws IOException{
        HashMap<String,String> properties = new HashMap<String, String>();
        File file = new File(filePath);
        // A missing file gives null rather than an empty map, so callers can tell an absent file
        // from an empty one.
        if(file.exists()){
            FileInputStream in = new FileInputStream(file);
            InputStreamReader inR = new InputStreamReader(in, "UTF-8");
            BufferedReader br = new BufferedReader(inR);
            String line = null;
            while((line = br.readLine()) != null){
                String[] kv = line.split("=", 2);
                if(kv != null && kv.length == 2 && !TextUtils.isEmpty(kv[0])){
                    properties.put(kv[0], kv[1]);
                }
            }
            br.close();
            inR.close();
            in.close();
            return properties;
        }
        return null;
    }

    public static boolean mergeProperties(HashMap<String,String> prop1, HashMap<String,String> prop2,
                                       ArrayList<String> includeKeys){
        boolean changed = false;
        for(String key : includeKeys){
            String val = prop2.get(key);
            // Listed keys that prop2 lacks keep their old value in prop1. changed becomes true
            // once any key is copied, even if the value was already equal.
            if(val != null){
                prop1.put(key, val);
                changed = true;
            }
        }
        return changed;
    }

    public static void writeProperties(HashMap<String,String> prop, String filePath) throws IOException{
        File file = new File(filePath);
        FileUtils3.prepareFile(filePath);
        // createNewFile does nothing when the file exists; the FileOutputStream below truncates it
        // either way.
        file.createNewFile();

        Iterator<String> keys = prop.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        // Entries are written in HashMap iteration order, and a null value is written as the text
        // null.
        while(keys.hasNext()){
            String key = keys.next();
            String val = prop.get(key);
            buffer.append(key + "=" + val);
            buffer.append("\n");
        }
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
        bw.write(buffer.toString());
        bw.flush();
        bw.close();
    }

    public static String getExternalPath(String fileName){
        String sdStatus = Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // fileName is appended directly to the storage directory path, so it needs its own leading
        // separator; unmounted storage gives null.
        return Environment.getExternalStorageDirectory() + fileName;
    }

    public static boolean isAssetExist(Context context, String fileName) {
        boolean result = false;
        AssetManager assetManager = context.getAssets();
        String[] names;
        try {
            // Lists only the top level of the assets folder, so a name inside a subfolder isn't
            // found. An IOException is logged and gives false.
            names = assetManager.list("");
            for (String name : names) {
                if (fileName.equals(name)) {
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("isFileExist",e.toString());
        }
        return result;
    }

}
