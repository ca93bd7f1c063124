package com.quavedor;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetGamePathUtil {

    /**
     *    遍历assets/shansu目录，返回与包名匹配的目录路径
     */
    public static String getGameDwPath(Context context,String packageName){

        AssetManager assets = context.getAssets();
        String[] fileNames = {};

        try {
            // If listing throws, fileNames stays the empty array, so the loop is skipped and "" is
            // returned.
            fileNames = assets.list("shansu");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = "";
        for ( String fileName : fileNames){

            if (("shansu/"+fileName).equals(packageName)){
                path = "file:///android_asset/shansu/"+fileName;
            }
        }
        return path;
    }
}
