/*
 * Reads a text file from the app's assets as UTF-8 and returns its lines, each trimmed of
 * surrounding whitespace and joined with no separator. On an IOException the stack trace is
 * printed and whatever was read so far is returned.
 */
package com.calvovia.uzmeet.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取asset文件
 */
public class AssetReader {
    public static String readAssetText(Context context,String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                // Newlines are dropped and each line is trimmed, so the lines " {" and " }" become
                // "{}".
                stringBuilder.append(line.trim());
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();

    }
}
