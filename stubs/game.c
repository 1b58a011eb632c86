/* Stand-in for libgame.so, the game's native part (the cocos2d-x engine and the game's C++ code),
 * which is not rebuilt here. Empty: it only lets System.loadLibrary("game") succeed. */
