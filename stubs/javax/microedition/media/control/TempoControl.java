/*
 * Stand-in for JSR-135's javax.microedition.media.control.TempoControl,
 * which MicroEmulator does not ship and no registry serves.
 * Only the member VMidiSynth calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface TempoControl extends Control {

	/** The tempo now, in milli-beats per minute */
	int getTempo();
}
