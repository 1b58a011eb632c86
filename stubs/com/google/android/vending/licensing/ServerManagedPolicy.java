// Part of the stand-in for the Play licensing library, which no registry serves. It stands for
// Google Play's licensing server, which always refuses here.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
