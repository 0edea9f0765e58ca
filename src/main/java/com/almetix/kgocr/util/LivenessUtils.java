/*
 * Parses a motion sequence string into lowercase action names or LFLivenessSDK motion constants.
 * It also provides file helpers: saveFile writes bytes under a directory, readFile reads a whole
 * file, and deleteFiles removes the plain files in a directory.
 */
package com.almetix.kgocr.util;

import android.util.Log;

import com.welvarex.liveness.LFLivenessSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 动作序列和结果文件的工具
 */
public class LivenessUtils {
    private static final String TAG = "LivenessUtils";

    /**
     * 动作序列，如 "BLINK MOUTH NOD YAW"，以空格或逗号分隔
     */
    private static String[] split(String sequence) {
        // Null or blank input yields an empty array, so both parse methods return empty arrays for
        // it.
        if (sequence == null || sequence.trim().isEmpty()) {
            return new String[0];
        }
        // Trimming first avoids an empty leading token. For example, "blink, MOUTH  nod" splits
        // into blink, MOUTH and nod.
        return sequence.trim().split("[\\s,]+");
    }

    /**
     * 动作名称：blink、mouth、nod、yaw
     */
    public static String[] getDetectActionOrder(String sequence) {
        String[] names = split(sequence);
        for (int i = 0; i < names.length; i++) {
            // Locale.US keeps case mapping independent of the device language.
            names[i] = names[i].toLowerCase(Locale.US);
        }
        return names;
    }

    /**
     * 动作序列对应的 SDK 动作
     */
    public static LFLivenessSDK.LFLivenessMotion[] getMctionOrder(String sequence) {
        String[] names = split(sequence);
        LFLivenessSDK.LFLivenessMotion[] motions = new LFLivenessSDK.LFLivenessMotion[names.length];
        for (int i = 0; i < names.length; i++) {
            // Names are matched to constants case-insensitively; a name with no matching constant
            // throws IllegalArgumentException.
            motions[i] = LFLivenessSDK.LFLivenessMotion.valueOf(names[i].toUpperCase(Locale.US));
        }
        return motions;
    }

    /**
     * 把数据写入 dir 下的 name 文件，返回文件路径；失败返回 null
     */
    public static String saveFile(byte[] data, String dir, String name) {
        // Null data returns null without creating a file.
        if (data == null) {
            return null;
        }
        File file = new File(dir, name);
        // The mkdirs result is ignored; if the directory cannot be made, the stream below throws
        // and null is returned.
        file.getParentFile().mkdirs();
        // An existing file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "保存文件失败: " + e);
            return null;
        }
    }

    /**
     * 读出 path 文件的全部数据
     */
    public static byte[] readFile(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The length is cast to int, so the file must fit in a single array.
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }

    /**
     * 删除 dir 下的文件
     */
    public static void deleteFiles(String dir) {
        // A null dir or a path that is not a directory yields null, and nothing is deleted. Only
        // top-level files are removed; subdirectories stay, and individual delete results are
        // ignored.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
