/*
 * Four constants naming a web service choice, including BOTH and NONE.
 */
package com.zalnenor.app.enumerations;

public enum WebService {
	BACKGROUND_IMAGES3, LAUNCH3, BOTH, NONE;
}
