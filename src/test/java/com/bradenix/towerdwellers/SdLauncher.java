package com.bradenix.towerdwellers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts SD with Robolectric as its host: mvn -q test-compile surefire:test@sd -Dtest=SdLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class SdLauncher {
	@Test
	public void launch() {
		launch(TowerDwellers.class, SampleDownloaderService.class);
	}

	/**
	 * The host's part: the app's log goes to stdout, its downloader service runs and can be bound,
	 * and the activity is launched as Android launches it, then returned.
	 */
	public static <T extends Activity> T launch(Class<T> activity, Class<? extends Service> service) {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<? extends Service> controller = Robolectric.buildService(service).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
				controller.get().onBind(null));
		T launched = Robolectric.buildActivity(activity).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			controller.withIntent(started).startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return launched;
	}
}
