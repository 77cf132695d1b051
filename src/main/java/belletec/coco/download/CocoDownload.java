/*
 * Keeps a language pack on local storage up to date. It fetches a JSON manifest over HTTP and
 * compares its version with the one kept in MySharedPreferences. It then prepares a directory
 * under file_path, downloads the zip with Android's DownloadManager, and afterwards unzips it and
 * reads the language JSON. download_run starts the request and then either parses a reply it
 * already holds or starts the polling runnable. resloving_json calls newDirectory, which calls
 * downLoadZip when the stored version differs or the language file is missing, unless a path check
 * returns early. The completion broadcast signals the TestCallback set up in download_run, and the
 * resulting File locations are kept in static fields shared by all instances.
 */
package belletec.coco.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.base.CocoRtcBaseActivity;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.L;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//当前下载类，
// 发送http请求获取返回的String并解析其中的json内容。
// 进行获取下载版本号是否高于当前版本号，获取url进行下载。
//文件处理模块



public class CocoDownload extends CocoRtcBaseActivity implements TestCallback.Callback {
    final String TAG = "下载链接：";
    /**
     * Created in download_run; the completion receiver in downLoadZip calls it, so download_run
     * must come before any download.
     */
    private TestCallback mCallback;
    private Runnable task;
    public String rid;
    public String name;
    public String version = "0";
    public Long download_long_version;
    public String releaseNotes;
    public String downloadUrl;
    public String ori_downloadUrl;
    public String default_Url;
    public String path;
    /**
     * Base directory for the pack; it must be set before resloving_json runs, because that method
     * reads it.
     */
    public String file_path =null;
    public Long default_long_version;
    public static File file;
    public static File file_documents;
    public static File file_documents_name;
    public static File file_documents_name_unzip;
    public static File language_file;
    public String url ="";
    public String url_zip ="";
    /**
     * Raw manifest text; null until the polling runnable copies it from httpRequest.json_a.
     */
    public String json_string =null;
    public String savedfile_path;

    private Handler mhandler = new Handler();
    private int delay = 1000; //1 second=1000 msecond ，循环轮询
    CocoHttp_request httpRequest = new CocoHttp_request();
    Runnable runnable;
    /**
     * Set when a download is enqueued; the completion receiver signals the callback only while it
     * is true.
     */
    private boolean downloading = false;
    /**
     * Language code given to download_run; it names the file <code>.json inside the pack
     * directory.
     */
    private String json_language = null;
    private String pendingText = "";


    public CocoDownload() {
        // Polls for the HTTP reply. Each run either parses json_string and stops, or copies
        // httpRequest.json_a and reposts itself on mhandler after delay ms, so a missing reply is
        // checked once a second. The first run happens on the thread started in download_run;
        // later runs happen on the looper of the thread that built this object.
        runnable = new Thread(new Runnable() {
            @Override
            public void run() {
                if (json_string!=null){
                    Log.e(TAG, "解析url重复执行任务--- ："+" 获取到url返回的string内容 循环任务结束，开始处理将String转换成json进行处理");
                    try {
                        resloving_json(json_string);
                        // removeCallbacks clears any repost still queued. A JSONException also
                        // ends the polling, because no new post is made.
                        mhandler.removeCallbacks(runnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    json_string = httpRequest.json_a;
                    Log.e(TAG, "解析url重复执行任务--- ："+" 还未从url获取返回的String内容");
                    mhandler.postDelayed(runnable, delay);
                }
            }
        });
    }

    /**
     * Walks the tree depth-first and deletes every plain file, leaving the directories themselves
     * in place. Each delete result is ignored, so true only means that no exception occurred. A
     * directory whose listFiles gives null ends up in the catch and returns false.
     */
    private boolean deleteFiles(File file_path) {
        try {
            if (file_path.isDirectory()) {
                File[] files = file_path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    Log.e(TAG, "删除文件>>>>>> " + files[i].toString());
                    deleteFiles(files[i]);
                }
            } else {
                file_path.delete();
            }
            System.gc();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "删除报错！！！: " + e.toString());
            return false;
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. A separator
     * is appended to the base before the prefix test so that a sibling with a longer name does not
     * match: base /d/pack gives the prefix /d/pack/, which accepts /d/pack/a.zip but rejects
     * /d/packs. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File target, boolean allowSame) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (allowSame && targetPath.equals(basePath)) {
                return true;
            }
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tries File.delete up to 10 times, requesting a garbage collection before each try, and
     * returns whether the last try succeeded.
     */
    public static boolean forceDelete(final String filePath) {
        final File f = new File(filePath);
        int i = 0;
        boolean result = false;
        while (!result && (i < 10) ) {
            i++;
            System.gc();
            result = f.delete();
        }
        return result;
    }

    private void downLoadZip() {
        Log.e(TAG, "开始下载 ------------------------------------------下载中");
        // downloadUrl here is the .zip address derived in resloving_json, while ori_downloadUrl
        // serves only as the local file name.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationInExternalFilesDir(CocoUtil.getContext(), "/Documents/"+path+"/", ori_downloadUrl);
        DownloadManager mDownloadManager = (DownloadManager) CocoUtil.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloading = true;
        // enqueue returns at once with the download id while the file is fetched in the
        // background; the unzip waits for DownloadManager's completion broadcast of that id.
        final long id = mDownloadManager.enqueue(request);
        Log.e(TAG, "结束下载 ------------------------------------------下载结束,下载文件的id为 " + id);
        CocoUtil.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DOWNLOAD_COMPLETE is broadcast for every download, so other ids are ignored. The
                // receiver stays registered until its own id arrives and then unregisters itself,
                // so it acts only once.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                CocoUtil.getContext().unregisterReceiver(this);
                if (downloading){
                    mCallback.dofirst();
                }else{
                    Log.e(TAG, "不运行解压方法" );
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }

    @Override
    public void onDoFirst() {
        Log.e(TAG, "onDoFirst ++++方法执行");
        Log.e(TAG, "读取json重复执行 unzip 任务--- ：" + " 获取到存在zip   ");
        final CocoUnZipFolder UnZipFolder = new CocoUnZipFolder();
        // Called once the download has completed: the unzip starts at once and the language file
        // is read 4 s later. Failures are only logged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    UnZipFolder.doInBackground(file_documents_name_unzip.toString(), file.toString());
                    Log.d(TAG,"unZipFolder  "+file_documents_name_unzip.toString()+"    file: "+file.toString());
                } catch (Exception e) {
                    L.e("解读json文件出错，未找到");
                }
            }
        }, 0);

        //读取语言,待执行
        final String finalPath_language = file.toString() + "/" + json_language + ".json";
        Log.e(TAG, "获取到的语言信息为:   " + json_language);
        MySharedPreferences.setJson_language(this.json_language,CocoUtil.getContext());
        final Cocoread_file read_file = new Cocoread_file();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    read_file.readFile(finalPath_language);
                } catch (Exception e) {
                    L.e("解读json文件出错，未找到");
                }
            }
        }, 4000);


    }

    @Override
    public void onDoSecond() {
        Log.e(TAG, "onDoSecond ++++方法执行");
    }

    /**
     * Entry point. this.url must already hold the manifest address, and the request started from
     * it fills httpRequest.json_a, which the polling runnable picks up. The language code is
     * stored first because resloving_json and newDirectory read it. mCallback is created before
     * parsing can lead to a download.
     */
    public void download_run(String json_language) throws JSONException {
        Looper.myLooper();
        Looper.getMainLooper();
        this.json_language = json_language;
        httpRequest.download_http(this.url);
        mCallback = new TestCallback();
        mCallback.setCallback(this);
        //运行
        if (json_string != null) {
            resloving_json(json_string);
        } else {
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Reads only version and downloadUrl from the first array element, and version must parse as a
     * Long or NumberFormatException is thrown. It also overwrites this.version, the value
     * resloving_json stores when no version is stored yet.
     */
    public void resloving_Default_json(String json_string) throws JSONException {
        Log.e(TAG, "开始解析url内容 ------------------------------------------开始 ");
        //创建一个JSONArray 对应String
        JSONArray jsonArray = new JSONArray(json_string);
        //取出[]之间的对象
        JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
        //分别提取json内容，并打印
        this.version = jsonObject.get("version").toString();
        this.default_long_version = Long.valueOf(version);
        this.default_Url = jsonObject.get("downloadUrl").toString();
    }

    /**
     * Expects a JSON array whose first element is an object with rid, name, version, path,
     * releaseNotes and downloadUrl. A missing key throws JSONException, and a non-numeric version
     * throws NumberFormatException.
     */
    public void resloving_json(String json_string) throws JSONException {
        Log.e(TAG, "开始解析url内容 ------------------------------------------开始 ");
        //创建一个JSONArray 对应String
        JSONArray jsonArray = new JSONArray(json_string);
        //取出[]之间的对象
        JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
        //分别提取json内容，并打印
        this.rid = jsonObject.get("rid").toString();
        this.name = jsonObject.get("name").toString();
        // The stored version is the one on disk. Only when none is stored yet is "0" stored, so the
        // check below then stores the new version.
        if (MySharedPreferences.getVersion(CocoUtil.getContext()) == null) {
            MySharedPreferences.setVersion(this.version, CocoUtil.getContext());
        }
        this.version = jsonObject.get("version").toString();
        this.download_long_version = Long.valueOf(version);
        this.path = jsonObject.get("path").toString();
        if (MySharedPreferences.getVersion(CocoUtil.getContext()).equals("0")) {
            MySharedPreferences.setVersion(this.version, CocoUtil.getContext());
            Log.e(TAG, "第一次加载，不存在version" + "------------------------------------------" + "结束");
        } else {
            Log.e(TAG, "不是第一次加载，存在version" + "------------------------------------------" + "结束");
        }
        this.releaseNotes = jsonObject.get("releaseNotes").toString();
        String url_rnd = null;
        String url_before = null;
        // The zip address comes from the manifest address: everything before "json" is kept,
        // "zip?" is added, and everything from "ts" on is appended. For example, x/pack.json?ts=5
        // gives x/pack.zip?ts=5. The manifest's own downloadUrl is kept only as ori_downloadUrl.
        if (url.contains("json")) {
            int index = url.indexOf("json");
            url_before = url.substring(0, index);
            index = url.indexOf("ts");
            url_rnd = url.substring(index, url.length());
        }
        this.ori_downloadUrl = jsonObject.get("downloadUrl").toString();
        this.downloadUrl = jsonObject.get("downloadUrl").toString();
        this.downloadUrl = url_before + "zip" + "?" + url_rnd;
        Log.d(TAG, "解析的内容为: rid:" + rid + " name:" + name + " version: " + version + " releaseNotes: " + releaseNotes + " downloadUrl: " + downloadUrl + " path: " + path);
        Log.e(TAG, "结束解析json内容 ------------------------------------------" + "结束");
        boolean doc = this.file_path.contains("Documents");
        newDirectory(this.file_path, this.path, doc);
    }

    /**
     * Sets file to <file_path>/<Directory_name> and returns before touching the disk unless that
     * directory lies inside file_path and the zip target lies inside it. A manifest path or file
     * name such as ../x that resolves outside therefore stops here.
     */
    public void newDirectory(String file_path, String Directory_name, boolean document) {
        Log.e(TAG, "开始进行文件创建 ------------------------------------------" + "开始");
        Log.d(TAG, "获取的下载链接为： " + file_path);
        Log.d(TAG, "获取的要创建文件的名字为： " + Directory_name);
        Log.d(TAG, "获取的路径为： " + this.file_path);
        this.file = new File(file_path + "/" + Directory_name);
        this.file_documents = new File(file_path);
        if (!isWithin(this.file_documents, this.file, true)
                || !isWithin(this.file, new File(file_path + "/" + Directory_name + "/" + ori_downloadUrl), false)) {
            Log.e(TAG, "创建文件 ： " + "路径不在 " + file_path + " 之内，不进行任何操作");
            return;
        }
        try {
            // mkdir creates a single level only, so the parent of file_path must already exist.
            if (!this.file_documents.exists()) {
                Log.d(TAG, "创建文件 ： " + "没有 Documents " + "先创建一个");
                this.file_documents.mkdir();
            }
            if (!this.file.exists()) {
                Log.d(TAG, "创建文件 ： " + "没有 " + Directory_name + " 先创建一个");
                this.file.mkdir();
            } else if (!MySharedPreferences.getVersion(CocoUtil.getContext()).equals(this.version)
                    || !new File(this.file, this.json_language + ".json").exists()) {
                // An existing directory is emptied of files from a previous version before the new
                // archive is fetched; a current pack, which the check below keeps, stays.
                System.gc();
                String ok = deleteFiles(this.file) ? ": 成功删除文件" : ": 删除功能待添加";
                Log.d(TAG, ok);
            }
        } catch (Exception e) {
            Log.e(TAG, "创建文件 ： " + "报错" + e.toString());
            e.printStackTrace();
        }
        Log.d(TAG, "创建文件 ： " + this.file.toString());
        Log.e(TAG, "结束进行文件创建 ------------------------------------------" + "结束");
        file_documents_name = new File(file_path + "/" + Directory_name + "/" + ori_downloadUrl);
        // ori_downloadUrl must contain "zip" after at least one character. The unzip directory
        // name drops the dot and the extension: Okn-2.8.39.zip has zip at index 11, so
        // substring(0, 10) gives Okn-2.8.39.
        int end_int = ori_downloadUrl.indexOf("zip"); //"Okn-2.8.39.zip"
        String ori_unzip_name = ori_downloadUrl.substring(0, end_int - 1);
        file_documents_name_unzip = new File(file_path + "/" + Directory_name + "/" + ori_unzip_name);
        if (!isWithin(this.file, file_documents_name_unzip, false)) {
            Log.e(TAG, "解压路径不在 " + this.file + " 之内，不进行任何操作");
            return;
        }
        Log.d(TAG, "ori_unzip_name为 " + ori_unzip_name);
        Log.d(TAG, "file_documents_name为 " + file_documents_name);
        Log.d(TAG, "file_documents_name_unzip为 " + file_documents_name_unzip);
        Log.d(TAG, "版本语言为 " + MySharedPreferences.getJson_language(CocoUtil.getContext())+"    "+ CocoVideoActivity.json_language);
        language_file = new File(this.file.toString()+"/"+this.json_language+".json");
        Log.d(TAG, "language_file "+language_file);

        if (MySharedPreferences.getVersion(CocoUtil.getContext()).equals(this.version) && language_file.exists()) {
            Log.e(TAG, "结束************" + "结束" + "。新获得的版本<=当前已有的版本，不进行任何操作。" + "结束************" + "结束");
        } else {
            Log.d(TAG, "监测文件 ： " + "监测已有版本小于新版本号，或者不存在文件");
            // An existing unzip directory is kept as it is; otherwise an empty one is created to
            // receive the unzip.
            if (file_documents_name_unzip.exists()) {
                Log.d(TAG, "文件 " + file_documents_name_unzip.toString() + " 存在，将其删除");
                Log.d(TAG, "删除---删除---删除---删除---删除---删除---删除  " + file_documents_name_unzip.toString());
            } else {
                file_documents_name_unzip.mkdir();//创建文件夹
                Log.d(TAG, "监测解压过的文件 ： " + "监测---不存在解压出来的文件   " + file_documents_name_unzip);
            }
            // The version fetched now is the one on disk from here on.
            MySharedPreferences.setVersion(this.version, CocoUtil.getContext());
            // A zip left from an earlier run under the same name is deleted before the new
            // download is enqueued.
            if (file_documents_name.exists()) {
                Log.d(TAG, "文件 " + file_documents_name.toString() + " 存在，将其删除");
                file_documents_name.delete();//删除文件
                Log.d(TAG, "删除---删除---删除---删除---删除---删除---删除  " + file_documents_name.toString());
            }
            downLoadZip();
        }
    }

}
