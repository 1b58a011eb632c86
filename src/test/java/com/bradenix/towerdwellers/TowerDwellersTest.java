package com.bradenix.towerdwellers;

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
		assertEquals("ver. 1.4 14", TowerDwellers.getVersion());
		assertEquals(14, TowerDwellers.getVersionCode());
	}
}
