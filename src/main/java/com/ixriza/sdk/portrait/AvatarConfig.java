/*
 * Holds the storage paths and the crop size shared by the avatar code. The size stays at the -1
 * sentinel until setSize is called, and getSize falls back to DEFAULT_SIZE while it is unset.
 */
package com.ixriza.sdk.portrait;

import android.os.Environment;

import java.io.File;

public final class AvatarConfig {

    /**
     * Evaluated once when the class loads, so the external storage root is fixed for the process;
     * CROP_DIR and CAMERA_DIR are built from it.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OneMTSDK" + File.separator;

    public static final String CAMERA_DIR_NAME = "camera";

    public static final String CROP_DIR_NAME = "crop";

    public static final int DEFAULT_SIZE = 300;

    public static int size = -1;

    public static String PNG_EXT = ".png";

    public static String JPG_EXT = ".jpg";

    public static final String CROP_DIR = ROOT_DIR + CROP_DIR_NAME + File.separator;

    public static final String CAMERA_DIR = ROOT_DIR + CAMERA_DIR_NAME + File.separator;

    public static void setSize(int inputSize) {
        size = inputSize;
    }

    public static int getSize() {
        // With no setSize call this returns 300; after setSize(500) it returns 500.
        if(size==-1){
            return DEFAULT_SIZE;
        }
        return size;
    }
}
