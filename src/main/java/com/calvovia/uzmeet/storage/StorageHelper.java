/*
 * Two helpers: one copies the bundled asset mobile_only.json into MySharedPreferences under its
 * file name, and the other encodes a Bitmap as PNG bytes, optionally recycling it.
 */
package com.calvovia.uzmeet.storage;

import android.content.Context;
import android.graphics.Bitmap;

import belletec.coco.download.MySharedPreferences;

import com.calvovia.uzmeet.assets.AssetReader;

import java.io.ByteArrayOutputStream;

public class StorageHelper {

    public static void saveDefaultJson(Context context){
        String default_Json_String="mobile_only.json";
        String default_Json= AssetReader.readAssetText(context,default_Json_String);
        // The asset name is passed along with its text; if reading failed, the stored text is
        // empty or partial.
        MySharedPreferences.setDefault_Download_json(default_Json_String,default_Json,context);
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap,boolean close){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Recycling happens only after compress has written the pixels into the stream, so the
        // returned bytes are complete, but the caller must not draw the bitmap afterwards.
        if(close){
            bitmap.recycle();
        }
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }


}
