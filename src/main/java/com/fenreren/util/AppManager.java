/*
 * Builds the list of user-visible apps that can start at boot, with a start status for each, and
 * keeps those statuses in a plain file on external storage. auto_apps reads the file's last line,
 * rebuilds the appinfo table from the installed packages, and returns the table newest first.
 * writeFile later dumps the table back to the same file as consecutive "@package/status" entries.
 * The two sides must agree on that format, since parseAutoStatus reads only one character after
 * the slash.
 */
package com.fenreren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.fenreren.bean.AppInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {
    private Context context = null;

    public AppManager(Context context) {
        this.context = context;
    }

    static final String BOOT_START_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED";

    public List<AppInfo> auto_apps() throws IOException {
        String result = null;
        // When storage is not mounted, result stays null and every listed app gets status 0.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String EXPORT_FILE_NAME = getSDPath() + "/Tencent/MicroMsg/android";
            File myFile = new File(EXPORT_FILE_NAME);
            // A missing file is created empty and not read, so the first run also leaves result
            // null; an existing but empty file also gives null from readLineFile.
            if (!myFile.exists()) {
                myFile.getParentFile().mkdirs();
                myFile.createNewFile();
            } else {
                result = readLineFile(EXPORT_FILE_NAME);
            }
        }

        PackageManager pm;
        ApplicationInfo app_info;
        List<ApplicationInfo> packages;
        List<AppInfo> appInfos = new ArrayList<AppInfo>();

        pm = context.getPackageManager();

        packages = pm.getInstalledApplications(0);
        Iterator<ApplicationInfo> appInfoIterator;

        appInfoIterator = packages.iterator();

        AppInfoDAO auto_app = new AppInfoDAO(context);
        // The table is wiped before the loop, so each call rebuilds it from scratch and row ids
        // follow the package manager's iteration order.
        auto_app.delAll();

        while (appInfoIterator.hasNext()) {
            app_info = appInfoIterator.next();
            AppInfo appInfo = new AppInfo();

            if (app_info.packageName.equals("com.fenreren.bootswitch")) {
                continue;
            } else {
                // Both branches apply the same filter: a system app is kept only if it has been
                // updated, and any app without the boot-completed permission granted is skipped.
                if (result != null) {

					/*
					 * 去除操作系统应用 app_info.flags&app_info.FLAG_SYSTEM>0 为系统程序
					 * app_info.flags&app_info.FLAG_UPDATED_SYSTEM_APP>0
					 * 为数据更新的系统程序
					 */
                    if (((app_info.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (app_info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                            || pm.checkPermission(BOOT_START_PERMISSION,
                            app_info.packageName) != PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    int auto = 0;
                    String saved = "@" + app_info.packageName + "/";
                    if (result.contains(saved)) {
                        int num = result.indexOf(saved)
                                + app_info.packageName.length() + 1;
                        auto = parseAutoStatus(result, num);

                        String label = pm.getApplicationLabel(app_info)
                                .toString();
                        Drawable appIcon = pm.getApplicationIcon(app_info);
                        appInfo.setAppLabel(label);
                        appInfo.setIcon(appIcon);
                        appInfo.setPkgName(app_info.packageName);
                        appInfo.setAuto(auto);
                        auto_app.saveApp(appInfo);

                    } else {
                        // A package absent from the file defaults to status 0, the same value
                        // StartApp stores.
                        auto = 0;
                        String label = pm.getApplicationLabel(app_info)
                                .toString();
                        Drawable appIcon = pm.getApplicationIcon(app_info);

                        appInfo.setAppLabel(label);
                        appInfo.setIcon(appIcon);
                        appInfo.setPkgName(app_info.packageName);
                        appInfo.setAuto(auto);

                        auto_app.saveApp(appInfo);

                    }
                } else {
                    int auto = 0;
                    if (((app_info.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (app_info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                            || pm.checkPermission(BOOT_START_PERMISSION,
                            app_info.packageName) != PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    String label = pm.getApplicationLabel(app_info).toString();
                    Drawable appIcon = pm.getApplicationIcon(app_info);
                    appInfo.setAppLabel(label);
                    appInfo.setIcon(appIcon);
                    appInfo.setPkgName(app_info.packageName);
                    appInfo.setAuto(auto);
                    auto_app.saveApp(appInfo);

                }
            }

        }

        // Reading back from the table means the returned icons are the PNGs decoded from the
        // stored rows, in reverse insertion order.
        List<AppInfo> allappInfos = auto_app.fetchAll_DESC();
        for (int i = 0; i < allappInfos.size(); i++) {

            AppInfo ainfo = allappInfos.get(i);
            appInfos.add(ainfo);
        }
        return appInfos;
    }

    private static int parseAutoStatus(String result, int num) {
        int slash = result.indexOf("/", num);
        if (slash < 0 || slash + 2 > result.length()) {
            return 0;
        }
        try {
            return Integer.parseInt(result.substring(slash + 1, slash + 2));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String readLineFile(String fileName) throws IOException {
        FileReader fr = new FileReader(fileName);
        BufferedReader br = new BufferedReader(fr);
        String line = br.readLine();
        String result = null;
        // Only the last line survives the loop, so the result is the file's final line, or null
        // for an empty file; writeFile writes no line breaks, so that one line holds every entry.
        while (line != null) {
            result = line;
            line = br.readLine();
        }
        br.close();
        fr.close();
        return result;
    }

    public void writeFile() throws IOException {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String EXPORT_FILE_NAME = getSDPath() + "/Tencent/MicroMsg/android";
            File tencentFile = new File(getSDPath() + "/Tencent");
            if (!tencentFile.isDirectory()) {
                tencentFile.mkdir();
            }
            File microFile = new File(getSDPath() + "/Tencent/MicroMsg");
            if (!microFile.isDirectory()) {
                microFile.mkdir();
            }
            BufferedOutputStream bos = null;
            AppInfoDAO auto_app = new AppInfoDAO(context);
            ArrayList<AppInfo> AppRecordlist = auto_app.fetchAll_DESC();
            try {
                File myFile = new File(EXPORT_FILE_NAME);
                if (myFile.exists()) {
                    myFile.createNewFile();
                }
                // FileOutputStream truncates the file, so each call replaces the whole list with
                // the table's current rows.
                FileOutputStream fOut = new FileOutputStream(myFile);
                bos = new BufferedOutputStream(fOut);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            try {
                for (int i = 0; i < AppRecordlist.size(); i++) {

                    String pkgname = AppRecordlist.get(i).getPkgName();
                    int autostatus = AppRecordlist.get(i).getAuto();
                    String autostr = "@" + pkgname + "/" + autostatus;
                    bos.write(autostr.getBytes());
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the external storage root when it is mounted and an empty string otherwise; both
     * callers check the mount state before using it.
     */
    public static String getSDPath() {
        String sdPath = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdPath = Environment.getExternalStorageDirectory().toString();
        }
        return sdPath;
    }

    // 文件大小处理单位
    public String formatFileSize(long length) {
        String size = null;
        int dex = 0;
        // Units step by powers of 1024, and anything below 1024, including a negative length,
        // prints as whole bytes.
        if (length >= 1073741824l) {
            // dex is the position of the decimal point, and the appended zeros make sure two
            // digits follow it before the cut: 1536 bytes gives 1.5, then "1.5000" is cut to
            // "1.50KB". The value is truncated, not rounded.
            dex = String.valueOf((float) length / 1073741824l).indexOf(".");
            size = ((float) length / 1073741824l + "000").substring(0, dex + 3)
                    + "GB";
        } else if (length >= 1048576l && length < 1073741824l) {
            dex = String.valueOf((float) length / 1048576l).indexOf(".");
            size = ((float) length / 1048576l + "000").substring(0, dex + 3)
                    + "MB";
        } else if (length >= 1024l && length < 1048576l) {

            dex = String.valueOf((float) length / 1024l).indexOf(".");
            size = ((float) length / 1024l + "000").substring(0, dex + 3)
                    + "KB";
        } else if (length < 1024l) {
            size = Long.toString(length) + "B";
        }

        return size;
    }
}
