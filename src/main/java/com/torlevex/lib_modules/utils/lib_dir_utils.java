package com.torlevex.lib_modules.utils;

import android.content.Context;
import android.os.Environment;

import com.torlevex.babysound.service.WhiteNoiseService;

import java.io.File;

/**
 * Paths of the app's own files: the recorded noise, the lullaby files, and the background
 * pictures.
 */
public class lib_dir_utils {

    /**
     * The saved recording, which the service plays as noise 307.
     */
    public static String getRecodeNoise(Context context) {
        return WhiteNoiseService.getRecoredFilePath(context);
    }

    /**
     * The take being recorded, beside the saved recording.
     */
    public static String getTempNoise(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/recorded_temp.mp4";
    }

    public static void delTempNoiseFile(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getMusicDataDirPath(Context context) {
        return makeDir(new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "lullaby"));
    }

    public static String getMusicDataPath(Context context, String fileName) {
        return getMusicDataDirPath(context) + "/" + fileName;
    }

    /**
     * The applied background pictures.
     */
    public static String getPicturesDirPath(Context context) {
        return makeDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * The pictures picked for the background, before they are applied.
     */
    public static String getDownloadsDirPath(Context context) {
        return makeDir(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
