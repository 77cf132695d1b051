/*
 * Reads a text file line by line into one string and saves it as the stored json in shared
 * preferences, while also mirroring the partial text into CocotoJson.StringToJson as each line
 * arrives. Lines are joined without separators, and a null path, a folder, an unopenable file or
 * an empty file leaves the stored value untouched.
 */
package belletec.coco.download;

import android.util.Log;

import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.util.CocoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Cocoread_file extends CocoRtcBaseActivity{
    /**
     * 读取filePath路径下的json文件,保存到SharedPreferences
     * @param filePath 文件绝对路径
     */
    public void readFile(String filePath) {
        Log.e("下载链接：","尝试打开json文件 ------------------------------------------尝试打开json文件   "+filePath);
        if(filePath == null) {
            return;
        }

        File file = new File(filePath);
        if(file.isDirectory()) {
            Log.d("下载链接：",filePath + " is directory");
            return;
        }

        try {
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // An open failure is only printed; fs stays null and the empty check below ends
                // the method.
                e.printStackTrace();
            }

            String json = null;
            try {
                if(fs != null) {
                    InputStreamReader inputReader = new InputStreamReader(fs);
                    BufferedReader bufferReader = new BufferedReader(inputReader);
                    String line;
                    while ((line = bufferReader.readLine()) != null) {
                        // json starts as null, so the first append yields "null" plus the line;
                        // e.g. lines {"a":1 and } give null{"a":1}, which is trimmed below to
                        // {"a":1}.
                        json = json + line;
                        // StringToJson holds every line read so far, including the leading "null"
                        // text.
                        CocotoJson.StringToJson = json;
                    }
                    bufferReader.close();
                }
                // 文件打不开或为空时没有内容可保存
                if (json == null) {
                    return;
                }
                Log.e("下载链接：","读取的json内容为------------------------------------------");
                // 拼接从null开始，去掉开头的"null"
                if (json.indexOf("null")>=0){
                    json = json.substring(4,json.length());
                }
                Log.d("下载链接：",json);
                Log.e("下载链接：","读取的json内容为------------------------------------------");
                MySharedPreferences.setJson(json,CocoUtil.getContext());
            } catch (FileNotFoundException e) {
                Log.d("下载链接：","打开json文件 " + filePath + " doesn't found!");
            }
        } catch (IOException e) {
            Log.d("下载链接：","打开json文件  " + filePath + " read exception, " + e.getMessage());
        }
    }
}
