// Part of the stand-in for the Play licensing library, which no registry serves. It stands for
// Google Play's licensing server, which always refuses here.
// No key, setting or date lets a check pass.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** The answer comes later, on the main thread, as the server's would: always not licensed. */
	public void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}
}
