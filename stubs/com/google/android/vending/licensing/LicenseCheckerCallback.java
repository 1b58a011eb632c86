// Part of the stand-in for the Play licensing library, which no registry serves. It stands for
// Google Play's licensing server, which always refuses here.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
