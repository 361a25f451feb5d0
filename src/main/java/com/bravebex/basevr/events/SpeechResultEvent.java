/*
 * Immutable recognizer output: the text, and whether that utterance is finished.
 */
package com.bravebex.basevr.events;

public class SpeechResultEvent {
	public final String result;
	public final boolean finished;
	
	public SpeechResultEvent(String result, boolean finished) {
		this.result = result;
		this.finished = finished;
	}
}
