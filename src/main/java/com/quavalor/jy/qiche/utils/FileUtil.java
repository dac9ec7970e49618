/*
 * Groups file helpers for external storage, saving bitmaps and turning a picked Uri back into a
 * file path. getPath picks a branch by the system document provider's authority, then falls back
 * to the content resolver's data column or to the Uri's own path. Cases it cannot resolve return
 * null.
 */
package com.quavalor.jy.qiche.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 存储卡根目录
     */
    public static String getSDCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 存储卡是否可用
     */
    public static boolean avaiableSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 删除 path 目录下名为 name 的文件；name 为空时什么也不做
     */
    public static void deletePhotoAtPathAndName(String path, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        File file = new File(path, name);
        // isFile skips a missing file and a directory with the same name; the result of delete is
        // not checked.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 把图片存为 PNG 文件（完整路径），失败返回 null
     */
    public static File saveBitmapToFile(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first, because FileOutputStream fails when they
        // do not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // PNG is lossless, so the encoder ignores the quality value of 100.
        return writeBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 把图片按格式和质量写入文件，失败返回 null
     */
    public static File writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            // The file is returned only after the flush, and the stream is closed in finally
            // whether or not the write succeeded.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 由 Uri（file、content 或 4.4 起的文档 Uri）得到文件路径，得不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here have the form "primary:DCIM/a.jpg". Only the primary volume is mapped,
                // to the storage root plus the relative part; other volumes fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the file path after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids have the form "image:42": the part before the colon picks the media table,
                // and the number is matched against _ID.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
            return null;
        }
        // Content Uris that are not documents are queried directly for the data column; file Uris
        // already carry the path.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Returns null when the cursor is null or empty or lacks the data column; the finally
            // block closes the cursor in every case.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) != -1) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
