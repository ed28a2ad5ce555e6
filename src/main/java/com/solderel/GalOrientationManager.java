package com.solderel;

/**
 * Follows the device's orientation while the game runs. JupiterActivity creates none, so
 * onConfigurationChanged keeps forcing landscape.
 */
class GalOrientationManager {
	private boolean listening = true;

	final void pause() {
		listening = false;
	}

	final void resume() {
		listening = true;
	}

	final void disable() {
		listening = false;
	}
}
