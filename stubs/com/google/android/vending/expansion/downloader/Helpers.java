// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	/** Android's expansion file name: main.<versionCode>.<package>.obb, or patch.… */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the file is in the app's obb folder with exactly that size. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize,
			boolean deleteFileOnMismatch) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + c.getPackageName() + "/" + fileName);
		if (file.length() == fileSize && file.exists()) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}
}
