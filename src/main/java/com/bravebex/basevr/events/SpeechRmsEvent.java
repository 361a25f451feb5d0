/*
 * Immutable event carrying one audio level reading, rmsdB.
 */
package com.bravebex.basevr.events;

public class SpeechRmsEvent {
	
	public final float mRmsdB;

	public float getRmsdB() {
		return mRmsdB;
	}

	public SpeechRmsEvent(float rmsdB) {
		mRmsdB = rmsdB;
	}
}
