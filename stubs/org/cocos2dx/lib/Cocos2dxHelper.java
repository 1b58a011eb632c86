// Stand-in for the cocos2d-x engine's helper: there is no audio engine here, so it only records
// that the background music is paused.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static boolean sBackgroundMusicPaused;

	public static void pauseBackgroundMusic() {
		sBackgroundMusicPaused = true;
	}
}
