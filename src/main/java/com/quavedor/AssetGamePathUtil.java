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
        String[] filename = {};

        try {
            filename = assets.list("shansu");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String aString = "";
        for ( String files : filename){

            if (("shansu/"+files).equals(packageName)){
                aString = "file:///android_asset/shansu/"+files;
            }
        }
        return aString;
    }
}
