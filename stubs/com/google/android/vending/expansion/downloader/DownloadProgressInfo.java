// Part of the stand-in for the APK expansion downloader library, which no registry serves: only the
// members that the apps call, written from those callers.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public final long mOverallTotal;
	public final long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}

	/** The text that the game shows, such as "50% (33 of 67 MB)". */
	@Override
	public String toString() {
		return mOverallProgress * 100 / mOverallTotal + "% (" + (mOverallProgress >> 20) + " of "
				+ (mOverallTotal >> 20) + " MB)";
	}
}
