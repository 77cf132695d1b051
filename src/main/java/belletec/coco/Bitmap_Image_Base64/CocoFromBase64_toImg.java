/*
 * Decodes a Base64 string into a bitmap and saves it as a JPEG, PNG or WEBP file directly under
 * the DCIM Camera folder of external storage, then asks the media scanner to index it;
 * Bitmap2StrByBase64 goes the other way, compressing a bitmap to JPEG and encoding it as Base64.
 * GenerateImage builds a time-stamped file name and hands the bitmap to saveBitmap, which picks
 * the compression format from image_type. Failures along the way are logged and reported as false
 * rather than thrown.
 */
package belletec.coco.Bitmap_Image_Base64;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Time;
import belletec.coco.webViewEvent.JS_Web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CocoFromBase64_toImg extends JS_Web {


    public CocoFromBase64_toImg(Context context) {
        super(context);


    }

    //将 Base64编码 转为图片存储    image_type有png jpg  webp
    public static boolean GenerateImage(String base64, String image_type) {
        Log.d(TAG_save, "Base64转换为图片   " + "GenerateImage拿到的编码为:   " + base64);
        Log.d(TAG_save, "Base64转换为图片   " + "GenerateImage拿到的image_type为:   " + image_type);

        //编码数据合法性检查
        if (base64 == null) { //图像数据为空
            return false;
        }

        // Bad Base64 input, or a failure inside saveBitmap such as compressing a bitmap that could
        // not be decoded, ends in the catch below and returns false.
        try {
            //Base64解码
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            // 生成图片
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String fileName;
            //依据格式存储
            fileName = "UZMeet_" + CocoUtil_Time.getTime_Standard() + "." + image_type;
            return saveBitmap(bitmap, fileName, image_type);
        } catch (Exception e) {
            Log.e(TAG_save, "Base64转换为图片报错!!!!!!:   " + e.toString());
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 图片保存到系统相册   image_type有png jpg  webp
     */
    private static boolean saveBitmap(Bitmap bitmap, String filename, String image_type) {
        //注意：大多数系统设备拍摄的照片都存储到 /sdcard/DCIM/Camera/ 的默认目录
        String DCIM_path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(DCIM_path + filename);
        Log.d(TAG_save, "Base64转换为图片  " + "保存路径为:  " + file);
        Log.d(TAG_save, "Base64转换为图片  " + "保存图片名字为:  " + filename);
        try {
            //文件必须直接位于相册目录下
            if (!new File(DCIM_path).getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                Log.e(TAG_save, "保存路径无效:  " + file);
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG_save, "报错C!!!!!!:   " + e.toString());
            e.printStackTrace();
            return false;
        }
        // An existing file of the same name is deleted first so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }

        //建流
        try (FileOutputStream out = new FileOutputStream(file)) {

            //压缩
            Bitmap.CompressFormat format;
            // Both "jpg" and "jpeg" map to JPEG and "png" to PNG; any other value, including
            // "webp", is written as WEBP.
            if (image_type.equals("jpg") || image_type.equals("jpeg")) {
                Log.d(TAG_save, "压缩:Bitmap.CompressFormat.JPEG");
                format = Bitmap.CompressFormat.JPEG;
            } else if (image_type.equals("png")) {
                Log.d(TAG_save, "压缩:Bitmap.CompressFormat.PNG");
                format = Bitmap.CompressFormat.PNG;
            } else {
                Log.d(TAG_save, "压缩:Bitmap.CompressFormat.WEBP");
                format = Bitmap.CompressFormat.WEBP;
            }

            //压缩参数   0/低【缺点：容易失真】 - 100【缺点：占用空间大】
            if (bitmap.compress(format, 80, out)) {
                //关闭io
                out.flush();
                out.close();
            } else {
                // When compress fails the file already exists on disk, but the media scanner is
                // not asked to index it.
                return false;
            }

            //更新相册
            scanFIle(CocoUtil.getContext(), file.toString());

        } catch (FileNotFoundException e) {
            Log.e(TAG_save, "报错A!!!!!!:   " + e.toString());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Log.e(TAG_save, "报错B!!!!!!:   " + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 更新图库
     */
    private static void scanFIle(Context context, String filePath) {
        // The scan runs asynchronously and the listener only logs the scanned path, so saveBitmap
        // returns true before indexing completes.
        MediaScannerConnection.scanFile(context,
                new String[]{filePath}, new String[]{"image", "video"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        Log.d(TAG_save, "同步更新扫描系统相册图库完成:  " + path);
                    }
                });
    }


    /**
     * 转换图片为Base64
     */

    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();//创建新的字节数组输出流
        // Quality 40 is lower than the 80 used when saving, trading image detail for a shorter
        // Base64 string.
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);//将输出流传入,进行流压缩(40表示压缩质量, bos是个输出流)
        byte[] bytes = bos.toByteArray();  //得到字节数组
        return Base64.encodeToString(bytes, Base64.DEFAULT); //转换字节数组为字符串, 参二表示编码标志

    }


}
