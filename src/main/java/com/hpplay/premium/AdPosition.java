package com.hpplay.premium;

/**
 * Sizes of the pre-roll screen, in units of a 1280 wide landscape design.
 */
enum AdPosition {
	AD_MARGIN(40);

	final int designValue;

	AdPosition(int designValue) {
		this.designValue = designValue;
	}
}
