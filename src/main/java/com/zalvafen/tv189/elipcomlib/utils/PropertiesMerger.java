/*
 * Copies chosen keys from a properties file in assets into a properties file on storage. The
 * storage file is written only when at least one key was copied.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * a util help to merge properties from asset directory into a properties file on storage
 * @see com.zalvafen.tv189.elipcomlib.utils.FileUtils2
 */
public class PropertiesMerger {

    private Context context = null;

    public PropertiesMerger(Context context){
        this.context = context;
    }

    public boolean mergeConfig(String assetsFilePath, String sdcardExistFile,ArrayList<String> includeKeys) throws IOException {
    HashMap<String,String> assets = FileUtils2.readAssetProperties(context,assetsFilePath);
    // A missing storage file gives null, which becomes an empty map, so the file is then created
    // from the copied keys.
    HashMap<String,String> sdcard = FileUtils2.readFileProperties(context,sdcardExistFile);
    if(assets == null){
        return false;
    } else{
        if(sdcard == null){
            sdcard = new HashMap<String, String>();
        }
    }
    if(FileUtils2.mergeProperties(sdcard,assets,includeKeys)){
        FileUtils2.writeProperties(sdcard, sdcardExistFile);
    }
    // Returns true whether or not anything was written; a missing asset makes readAssetProperties
    // throw IOException.
    return true;
}
}
