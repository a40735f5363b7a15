/*
 * Every file goes into the app cache directory with the current time in milliseconds in its name.
 * The flow is takePhoto, then resolveImage for picked content on the way back, decodeBitmap for a
 * reduced bitmap, and saveBitmap2File to write the JPEG for upload.
 */
package net.branovio.ticket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.branovio.ticket.base.APP;
import net.branovio.ticket.config.Constants;

/**
 * 拍照与取图：相机把照片写到缓存目录的文件里（经 FileProvider 交给相机），取回的图片先复制成本地文件再解码
 */
public class CameraUtils {
    private static final int MAX_SIDE = 1024;

    /**
     * 打开相机，结果以 TAKE_PHOTO 回到 activity；返回照片将写入的 Uri
     */
    public static Uri takePhoto(Activity activity) {
        Uri uri = createPhotoUri(activity);
        // The camera writes to the given Uri, so the caller must keep the returned Uri to find the
        // photo when TAKE_PHOTO comes back.
        activity.startActivityForResult(captureIntent(uri), Constants.Camera.TAKE_PHOTO.getCode());
        return uri;
    }

    public static Uri takePhoto(Fragment fragment) {
        Uri uri = createPhotoUri(fragment.getContext());
        fragment.startActivityForResult(captureIntent(uri), Constants.Camera.TAKE_PHOTO.getCode());
        return uri;
    }

    private static Uri createPhotoUri(Context context) {
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + "." + Constants.Mime.IMAGE.getExtension());
        // The authority must match a FileProvider declared for this package, with the cache
        // directory among its paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static Intent captureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app read and write the content Uri it was handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 把拍到或选中的图片（content Uri）复制成缓存目录里的文件，返回其 file Uri；读取失败返回 null
     */
    public static Uri resolveImage(Context context, Uri uri) {
        // Null and file Uris need no copy and are returned unchanged.
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri;
        }
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + "." + Constants.Mime.IMAGE.getExtension());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at end of stream; try-with-resources
            // closes both streams.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write error yields null, which the caller has to handle.
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * 解码 file Uri 指向的图片，长边缩到 MAX_SIDE 左右
     */
    public static Bitmap decodeBitmap(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        // Integer division sets the sample size, never below 1. For example, 4000×3000 gives
        // 4000/1024 = 3, which the decoder rounds down to the power of two 2, so the bitmap is
        // 2000×1500. Sides up to 2047 decode at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    /**
     * 把图片存成缓存目录里的 JPEG 文件，供上传
     */
    public static File saveBitmap2File(Bitmap bitmap) {
        File file = new File(APP.getInstance().getCacheDir(), "upload_" + System.currentTimeMillis() + "." + Constants.Mime.IMAGE.getExtension());
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail. On error the stack trace is printed and the file
            // is still returned, possibly empty.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
