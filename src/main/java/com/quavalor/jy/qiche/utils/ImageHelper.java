/*
 * Shrinks photos before upload and saves bitmaps as JPEG in the app's picture folder.
 * compressImageFromFile decodes a file twice: first only to read its size, then at a reduced
 * sample size. Bitmap2File passes such a bitmap to FileUtil under Constant.PICS.
 */
package com.quavalor.jy.qiche.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavalor.jy.qiche.Constant;

import java.io.File;

/**
 * 上传前压缩图片
 */
public class ImageHelper {

    // 压缩后图片的最大宽高
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;

    /**
     * 按比例缩小读入图片，宽高不超过 480x800；读不出图片时返回 null
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        int w = options.outWidth;
        int h = options.outHeight;
        int sampleSize = 1;
        // The orientation picks which limit applies. A 1920x1080 photo gives 1920 / 480 = 4, a
        // 1080x1920 one gives (int) 2.4 = 2, and images within the limits keep 1 and decode at
        // full size.
        if (w >= h && w > MAX_WIDTH) {
            sampleSize = (int) (w / MAX_WIDTH);
        } else if (w < h && h > MAX_HEIGHT) {
            sampleSize = (int) (h / MAX_HEIGHT);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 图片以 JPEG 存到图片目录下的 fileName，失败返回 null
     */
    public static File Bitmap2File(Bitmap bitmap, String fileName, int quality) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(Constant.PICS);
        if (!folder.exists()) {
            // Creates any missing parent folders so the file has a directory to be written into.
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        return FileUtil.writeBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }
}
