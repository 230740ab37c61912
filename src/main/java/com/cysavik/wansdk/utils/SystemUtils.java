/*
 * Reads device and packaging facts and installs a bundled APK. It reports screen orientation, a
 * channel name taken from an entry under META-INF in the installed APK, and marker file names
 * found among the asset root entries. installYqwbApp copies the bundled APK out of assets and
 * hands it to the system installer. The channel and asset lookups return an empty string when
 * nothing matches or reading fails.
 */
package com.cysavik.wansdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.cysavik.wansdk.view.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 系统配置信息获取
 */

public class SystemUtils {

    /**
     * Subdirectory under the chosen storage root that receives the copied APK.
     */
    private static final String DOWNLOAD_PATH = "/yqwb/apps";

    /**
     * 获取当前屏幕是横屏还是竖屏
     *
     * @return true 代表横屏，false 代表竖屏
     */
    public static boolean isLandscape(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 从Apk中获取渠道信息
     */
    public static String getChannelFromApk(Context context, String channelKey) {
        //从apk包中获取
        String channelName = "";
        // sourceDir is the path of the installed APK, which is read as a zip archive.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String channelNamePrefix = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Prefix match, and the first matching entry in archive order wins.
                if (entryName.startsWith(channelNamePrefix)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: "META-INF/chan_abc" splits into "META-INF" and "chan_abc", so the whole file
        // name, including the key, is returned; with no match the value stays empty.
        String[] split = channelName.split("/");
        if (split.length > 1) {
            channelName = split[1];
        }
        return channelName;
    }

    /**
     * 从asset中读取渠道文件,读取yqwb_channel_`name`这样格式的文件名
     */
    public static String getChannelFromAssets(Context context) {
        String channel = "";
        AssetManager am = context.getAssets();
        try {
            // Lists only the top level of assets; the full file name containing the marker is
            // returned, not just the part after it.
            String[] names = am.list("");
            for (String name : names) {
                if (name.contains("yqwb_channel")) {
                    channel = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static String getVersionFromAssets(Context context) {
        String version = "";
        AssetManager am = context.getAssets();
        try {
            String[] names = am.list("");
            for (String name : names) {
                // Same rule as the channel lookup: the first root asset whose name contains the
                // marker, returned whole.
                if (name.contains("yqwb_version")) {
                    version = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getApkFromAssets(Context context) {
        String name = "";
        AssetManager am = context.getAssets();
        try {
            String[] names = am.list("");
            for (String n : names) {
                // Returns the first root asset ending in ".apk", in listing order.
                if (n.endsWith(".apk")) {
                    name = n;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static void installYqwbApp(Context context) {
        File mFile = null;
        try {
            // From 24 on the installer reads the copy through the FileProvider, so it stays in the
            // app's own files; before that it can only open a file: URI on shared storage.
            File root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir() : Environment.getExternalStorageDirectory();
            // Example on API 24+: the app's files dir followed by "/yqwb/apps/yqwan.apk".
            String destPath = root + DOWNLOAD_PATH + File.separator + "yqwan.apk";
            mFile = new File(destPath);
            File parent = mFile.getParentFile();
            if (!parent.exists()) {
                boolean dirs = parent.mkdirs();
                // If the directory cannot be created, the method returns without installing and
                // without showing the failure toast.
                if (!dirs) return;
            }

            // try-with-resources closes both streams even if the copy throws partway.
            try (InputStream mInputStream = context.getAssets().open("yqwb.apk");
                 FileOutputStream mFileOutputStream = new FileOutputStream(mFile)) {
                byte[] mbyte = new byte[1024];
                int len = -1;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = mInputStream.read(mbyte)) > 0) {
                    mFileOutputStream.write(mbyte, 0, len);
                }
            }
        } catch (IOException e) {
            // Any failure clears mFile, which sends control to the failure toast below.
            mFile = null;
        } catch (Exception e) {
            mFile = null;
        }

        if (mFile != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only the read grant is set here, with no FLAG_ACTIVITY_NEW_TASK, so this start
            // relies on context being an Activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared with package name + ".fileProvider"
            // whose paths cover this file; otherwise getUriForFile throws
            // IllegalArgumentException, which is not caught here.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", mFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            Logger.d("FileProvider");
        } else if (mFile != null) {
            Intent intentOpen = new Intent(Intent.ACTION_VIEW);
            intentOpen.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets this start work from a non-Activity context.
            intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentOpen);
            Logger.d("not FileProvider");
        } else {
            Toaster.show(context, "安装失败");
        }
    }
}
