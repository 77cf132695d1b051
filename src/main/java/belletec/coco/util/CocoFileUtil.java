package belletec.coco.util;

import android.app.Application;

import java.io.File;

/**
 * 文件工具类
 */
public class CocoFileUtil {
    private static final String LOG_FOLDER = "log";
    private static final String RTC_LOG_FILE = "agora-rtc.log";

    /**
     * Returns the absolute path of the RTC engine's log file, in a "log" folder under the app's
     * external files folder, or under its internal files folder when no external storage is
     * available. The folder is created; the file is left for the engine to create.
     */
    public static String initializeLogFile(Application application) {
        File root = application.getExternalFilesDir(null);
        if (root == null) {
            root = application.getFilesDir();
        }
        File folder = new File(root, LOG_FOLDER);
        folder.mkdirs();
        return new File(folder, RTC_LOG_FILE).getAbsolutePath();
    }
}
