/*
 * Opens another installed app at its launcher activity, or sends the user to the home screen.
 * ToApp goes through openPackage, which needs both a context for the target package and a launcher
 * intent for it; if either lookup fails, nothing starts and the false result is dropped.
 */
package belletec.coco.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class CocoUtil_Jump {
    /**
     * jump
     */
    //跳转某应用程序
    public static void ToApp(Context context, String packageName) {
        openPackage(context, packageName);
    }

    //跳转到后台
    public static void ToBackground(Context context) {
        // Only FLAG_ACTIVITY_CLEAR_TOP is set, with no FLAG_ACTIVITY_NEW_TASK, so the context must
        // be an Activity for startActivity to succeed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }


    private static boolean openPackage(Context context, String packageName) {
        Context appContext = getPackageContext(context, packageName);
        Intent appIntent = getAppOpenIntentByPackageName(context, packageName);
        if (appContext != null && appIntent != null) {
            appContext.startActivity(appIntent);
            return true;
        }
        return false;
    }

    private static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        String mainAct = null;
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Takes the first launcher activity whose package matches; if none does, e.g. the app is
        // absent or has no launcher entry, null is returned. FLAG_ACTIVITY_NEW_TASK lets it start
        // from a non-activity package context.
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }


    private static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        // The caller's own package reuses its context; any other needs createPackageContext, which
        // leaves null when the package is not installed.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {

            try {
                pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }


}
