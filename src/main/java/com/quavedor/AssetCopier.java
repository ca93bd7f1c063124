/*
 * Copies one file from the app's bundled assets to a file-system path, reading the whole asset
 * into memory and then writing it out. copyAssetToFile returns false instead of throwing when
 * opening, reading or writing fails.
 */
package com.quavedor;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
  private static void copyStreamToFile(InputStream inputStream, String filename) throws IOException {
    ensureParentDir(filename);
    // The buffer size comes from available(), and readFully then reads exactly that many bytes.
    int size = inputStream.available();
    byte[] buffer = new byte[size];
    try {
      new DataInputStream(inputStream).readFully(buffer);
    } finally {
      inputStream.close();
    }

    File file = new File(filename);
    file.createNewFile();
    FileOutputStream fos = new FileOutputStream(file);
    try {
      fos.write(buffer);
    } finally {
      fos.close();
    }
  }

  public static boolean copyAssetToFile(Context context, String asset, String toFilename) {
    AssetManager assetManager = context.getAssets();
    try {
      InputStream open = assetManager.open(asset);
      copyStreamToFile(open, toFilename);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } 
  }

  // creates the directory part of the path (one level only)
  private static void ensureParentDir(String filename) {
    // For "/data/x/f.bin" the split gives "", "data", "x", "f.bin", so the loop builds "/data/x/"
    // and only x is created if it is missing.
    String[] split = filename.split("/");
    String paretDirPath = "";
    for (int i = 0; i < split.length - 1; i++) {
      paretDirPath = paretDirPath + split[i] + "/";
    }
    File paretDir = new File(paretDirPath);
    if (!paretDir.exists())
      paretDir.mkdir(); 
  }
}
