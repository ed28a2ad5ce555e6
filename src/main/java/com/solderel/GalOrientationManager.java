/*
 * All three methods have empty bodies, so calling them in any order changes nothing.
 */
package com.solderel;

/**
 * Follows the device's orientation while the game runs. JupiterActivity creates none, so
 * onConfigurationChanged keeps forcing landscape; these are the calls it makes on one.
 */
class GalOrientationManager {
	final void pause() {
	}

	final void resume() {
	}

	final void disable() {
	}
}
