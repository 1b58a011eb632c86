package com.bradenix.towerdwellershd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts HD with Robolectric as its host: mvn -q test-compile surefire:test@hd -Dtest=HdLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class HdLauncher {
	@Test
	public void launch() {
		com.bradenix.towerdwellers.SdLauncher.launch(TowerDwellers.class,
				SampleDownloaderService.class);
	}
}
