package com.bradenix.towerdwellershd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TowerDwellersTest {
	@Test
	public void startReadsVersionFromManifest() {
		Robolectric.buildActivity(TowerDwellers.class).setup();
		assertEquals("ver. 1.0.6 6", TowerDwellers.getVersion());
		assertEquals(6, TowerDwellers.getVersionCode());
	}
}
