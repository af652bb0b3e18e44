package com.soltevo.vmidi;

import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

/** Writes the small MIDI files the tests read: 96 ticks a beat at 240 BPM, so a beat lasts 250 ms. */
public class MidiFiles {

	/** Track 0 "Conductor": tempo, 3/4. Track 1 "Piano" (ch 0, program 1): C4+E4 on beat 0, sysex, G4 on beat 1, C5 on beat 3.
	 *  Track 2 "Bass" (ch 1, program 33): C2 on beat 1, G2 on beat 3. A beat's notes end with it. */
	public static File write(File file) throws Exception {
		// 96 ticks per quarter note.
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		Track conductor = seq.createTrack();
		name(conductor, "Conductor");
		// Set tempo: 0x03D090 = 250000 us a beat, which is 240 BPM.
		conductor.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x03, (byte) 0xD0, (byte) 0x90}, 3), 0));
		// Time signature: 3 over 2^2 = 4, 24 clocks per click, 8 32nds per quarter.
		conductor.add(new MidiEvent(new MetaMessage(0x58, new byte[] {3, 2, 24, 8}, 4), 0));
		Track piano = seq.createTrack();
		name(piano, "Piano");
		piano.add(event(ShortMessage.PROGRAM_CHANGE, 0, 1, 0, 0));
		note(piano, 0, 60, 0, 96);
		note(piano, 0, 64, 0, 96);
		// At tick 48, half a beat in, while C4 and E4 still sound. In the file F0 is the status
		// and the length counts the 5 bytes after it.
		piano.add(new MidiEvent(new SysexMessage(new byte[] {(byte) 0xF0, 0x7E, 0x7F, 0x09, 0x01, (byte) 0xF7}, 6), 48));
		note(piano, 0, 67, 96, 192);
		note(piano, 0, 72, 288, 384);
		Track bass = seq.createTrack();
		name(bass, "Bass");
		bass.add(event(ShortMessage.PROGRAM_CHANGE, 1, 33, 0, 0));
		note(bass, 1, 36, 96, 192);
		note(bass, 1, 43, 288, 384);
		// Type 1 writes each Track as its own MTrk chunk, each ending in an end-of-track event.
		MidiSystem.write(seq, 1, file);
		return file;
	}

	static void name(Track track, String name) throws Exception {
		// The length comes from the character count, which equals the byte count only for ASCII
		// names.
		track.add(new MidiEvent(new MetaMessage(0x03, name.getBytes(), name.length()), 0));
	}

	static void note(Track track, int channel, int note, long on, long off) throws Exception {
		track.add(event(ShortMessage.NOTE_ON, channel, note, 100, on));
		track.add(event(ShortMessage.NOTE_OFF, channel, note, 0, off));
	}

	static MidiEvent event(int command, int channel, int data1, int data2, long tick) throws Exception {
		MidiMessage message = new ShortMessage(command, channel, data1, data2);
		return new MidiEvent(message, tick);
	}
}
