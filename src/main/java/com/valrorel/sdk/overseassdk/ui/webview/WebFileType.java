/*
 * Holds a singleton lookup of a fixed list of file extensions, such as "apk" or "zip", stored as
 * JSONObject keys once init is called; isWebFileType is an exact, case-sensitive key test and
 * returns false for every name until init has run.
 */
package com.valrorel.sdk.overseassdk.ui.webview;

import org.json.JSONObject;

public class WebFileType {

    private String[] fileType = {"exe","pdf","swf","apk","gz","tgz","tbz","zip","rar","tar","7z",
            "mp3","ogg","mp4a","wav","wma","mp4","avi","flv","mkv"
    };

    public static WebFileType getInstance(){
        return instance;
    }

    private static final WebFileType instance = new WebFileType();

    public void init(){
        try{
            for(int x=0;x<fileType.length;x++){
                object.put(fileType[x],fileType[x]);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public boolean isWebFileType(String key){
        if(object!=null){
            return object.has(key);
        }
        return false;
    }

    public JSONObject object = new JSONObject();
}
