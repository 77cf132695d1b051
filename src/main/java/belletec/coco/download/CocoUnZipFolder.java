/*
 * Extracts a zip archive into a folder, either directly through the static UnZipFolder or on a
 * background thread through the AsyncTask entry point, which takes its paths from CocoDownload.
 * Before reading, the target folder is stored both in the static Download_outPathString and in
 * shared preferences. Each entry is resolved against the target and skipped if its canonical path
 * falls outside it; directories are created, and files are written along with their parent
 * folders. Errors are logged and end the extraction without being rethrown.
 */
package belletec.coco.download;

import android.os.AsyncTask;
import android.util.Log;

import belletec.coco.util.CocoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CocoUnZipFolder extends AsyncTask<String, String, String> {
    public static String Download_outPathString;
    public static void UnZipFolder(String zipFileString, String outPathString) {
        Log.e("下载链接：","开始解压zip------------------------------------------开始");
        FileInputStream file = null;
        ZipInputStream inZip = null;
        try {
            Log.d("下载链接：","被解压的文件路径 ------ "+zipFileString);
            Log.d("下载链接：","解压的目的路径 ------ "+outPathString);
            // The target path is recorded before the archive is opened, so it is saved even when
            // the zip file is missing.
            Download_outPathString = outPathString;
            MySharedPreferences.setDownload_outPathString(Download_outPathString,CocoUtil.getContext());
            file = new FileInputStream(zipFileString);
            inZip = new ZipInputStream(file);
            ZipEntry zipEntry = null;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry())!= null){
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()){
                    // Drops the trailing slash of a directory name, e.g. "img/" becomes "img".
                    szName = szName.substring(0,szName.length()-1);
                    File folder = new File(outPathString+File.separator+szName);
                    // An IOException from this check reaches the outer catch and stops the whole
                    // extraction, not just this entry.
                    if (!isInsideFolder(outPathString, folder)) {
                        Log.e("下载链接：","跳过目标目录之外的条目 ------ "+zipEntry.getName());
                        continue;
                    }
                    folder.mkdirs();
                }else {
                    // Parent folders are created here too, as archives need not hold an entry
                    // for each folder.
                    File entryFile = new File(outPathString+File.separator+szName);
                    if (!isInsideFolder(outPathString, entryFile)) {
                        Log.e("下载链接：","跳过目标目录之外的条目 ------ "+zipEntry.getName());
                        continue;
                    }
                    entryFile.getParentFile().mkdirs();
                    entryFile.createNewFile();
                    // 获取文件的输出流
                    try (FileOutputStream out = new FileOutputStream(entryFile)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("下载链接：","解压zip过程中报错-------------------------"+e);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            Log.e("下载链接：","解压zip过程中报错-------------------------"+e);
        } finally {
            if(file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Log.e("下载链接：","解压zip过程中报错-------------------------"+e);
                    e.printStackTrace();
                }
            }
            if(inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("下载链接：","结束解压zip------------------------------------------结束");
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved; the separator suffix keeps
     * a sibling such as "/data/outer" from matching base "/data/out", while "/data/out/a.txt"
     * passes and "../x" resolving to "/data/x" fails.
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    @Override
    protected String doInBackground(String... str) {
        // The varargs are ignored; the archive path is the CocoDownload name plus ".zip", and
        // "down" is returned once extraction ends, whether or not it succeeded.
        CocoUnZipFolder.UnZipFolder(CocoDownload.file_documents_name_unzip.toString()+".zip",CocoDownload.file.toString());
        return "down";
    }
}
