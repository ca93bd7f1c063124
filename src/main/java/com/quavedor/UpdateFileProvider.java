package com.quavedor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载的更新包交给系统安装器：Android 7.0起不允许file://，用content://<包名>.quavedor.update/<文件名>只读提供
 */
public class UpdateFileProvider extends ContentProvider {
  public static Uri getUri(Context context, File apk) {
    // Below Android 7.0 a plain file URI is still accepted by the installer.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return Uri.fromFile(apk);
    }
    // The authority must match the one this provider is registered under: package name +
    // ".quavedor.update".
    return Uri.parse("content://" + context.getPackageName() + ".quavedor.update/" + apk.getName());
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Only the last name of the URI path is used, so only files directly inside the update
    // directory can be opened.
    File apk = new File(GameUpdater.getUpdateDir(getContext()), new File(uri.getPath()).getName());
    // Opened read-only whatever mode was asked for.
    return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public String getType(Uri uri) {
    return "application/vnd.android.package-archive";
  }

  @Override
  public boolean onCreate() {
    // Nothing to prepare; files are resolved on each openFile call.
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Only openFile and getType are served; the other operations do nothing.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
