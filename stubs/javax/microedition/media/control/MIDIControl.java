/*
 * Stand-in for JSR-135's javax.microedition.media.control.MIDIControl,
 * which MicroEmulator does not ship and no registry serves.
 * Only the members VMidiSynth calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface MIDIControl extends Control {

	boolean isBankQuerySupported();

	void setProgram(int channel, int bank, int program);

	void shortMidiEvent(int type, int data1, int data2);

	int longMidiEvent(byte[] data, int offset, int length);

	String getProgramName(int bank, int prog) throws MediaException;
}
