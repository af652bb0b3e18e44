/*
 * Plays the test tune in real time and reads the sounding notes from the synth's notes hash at
 * times measured from start. It covers pause, continue, stop, replay, switching tracks mid-play,
 * and stepping through instants with a MIDIControl wrapper that records each message sent. Each
 * test gets a fresh synth, and tearDown releases it.
 */
package com.soltevo.vmidi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.MIDIControl;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Patch;
import javax.sound.midi.Sequence;

import org.junit.After;
import org.junit.Test;

/** Plays the test tune, whose beats last 250 ms: notes are read half a beat into each. */
public class VMidiSynthTest implements VMidiConst {

	/**
	 * JUnit builds a new instance per test, so each test has its own synth.
	 */
	private final VMidiSynth synth = new VMidiSynth();
	/**
	 * Wall-clock time right after play. sleepUntil and assertNotes count from it.
	 */
	private long start;

	@After
	public void tearDown() throws Exception {
		synth.destroy();
		synth.closeMidi();
	}

	@Test
	public void playsTrackInTime() throws Exception {
		synth.initSynth(VMidiSequencerTest.load());
		assertArrayEquals(new String[] {"Conductor", "Piano", "Bass"}, synth.getTrackNames());
		play(1);
		assertEquals(SYNTH_STATE_RUNNING, synth.getState());
		// At 125 ms, the middle of beat 0, C4 and E4 sound.
		assertNotes(125, 60, 64);
		// At 375 ms only G4 sounds, since the beat-0 notes ended at tick 96.
		assertNotes(375, 67);
		// Instant 3 is tick 96, where G4 starts.
		assertEquals(3, synth.getCurrentMidiEventNum());
		// About 250 ms, the time of tick 96, allowing 50 ms either way.
		assertTrue(synth.getMidiElapsedTime() >= 200 && synth.getMidiElapsedTime() <= 300);
		// Media time is in microseconds.
		assertTrue(synth.getMediaTime() >= 300000);
		// Beat 2 is silent.
		assertNotes(625);
		// C5 starts at instant 5, tick 288.
		assertNotes(875, 72);
		assertEquals(5, synth.getCurrentMidiEventNum());
		// Waits up to 3 s for the tune to end and the state to return to READY.
		while (synth.getState() != SYNTH_STATE_READY && System.currentTimeMillis() - start < 3000) {
			Thread.sleep(20);
		}
		assertEquals(SYNTH_STATE_READY, synth.getState());
	}

	@Test
	public void pausesContinuesStopsAndPlaysAgain() throws Exception {
		synth.initSynth(VMidiSequencerTest.load());
		play(1);
		assertNotes(375, 67);
		synth.pause();
		assertEquals(SYNTH_STATE_PAUSED, synth.getState());
		// Media time is taken at the pause so the test can check it stays frozen.
		long pausedAt = synth.getMidiPlayer().getMediaTime();
		Thread.sleep(200);
		long elapsed = synth.getMidiElapsedTime();
		Thread.sleep(400);
		// past the time G4's note-on would have come: the player and the listeners hold
		assertEquals(pausedAt, synth.getMidiPlayer().getMediaTime());
		assertEquals(elapsed, synth.getMidiElapsedTime());
		assertFalse(notes().contains(new Integer(72)));

		synth.cont();
		assertEquals(SYNTH_STATE_RUNNING, synth.getState());
		// Resume counts as tune time 375 ms, so later offsets line up with the tune.
		start = System.currentTimeMillis() - 375;
		assertNotes(875, 72);
		assertTrue(synth.getMediaTime() > pausedAt);

		// Taken before stop so the test can check the threads end after it.
		Thread[] listeners = synth.getEventListenerThread();
		synth.stop();
		assertEquals(SYNTH_STATE_READY, synth.getState());
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].join(1000);
			assertFalse(listeners[i].isAlive());
		}

		// Playing again starts from the beginning: C4 and E4 sound, and media time is under 250000
		// µs.
		play(1);
		Thread.sleep(125);
		assertTrue(notes().containsAll(set(60, 64)));
		assertTrue(synth.getMediaTime() < 250000);
	}

	@Test
	public void switchesTrackWhilePlaying() throws Exception {
		synth.initSynth(VMidiSequencerTest.load());
		play(1);
		Thread.sleep(125);
		// Switched to the bass at 125 ms. By 375 ms C2 (36) sounds and not the piano's G4, and at
		// 875 ms G2 (43) sounds instead of C5.
		synth.updateMidiTrack(2);
		assertEquals(2, synth.getCurrTrack());
		Thread.sleep(250);
		assertTrue(notes().contains(new Integer(36)));
		assertFalse(notes().contains(new Integer(67)));
		sleepUntil(875);
		assertTrue(notes().contains(new Integer(43)));
		assertFalse(notes().contains(new Integer(72)));
	}

	@Test
	public void stepsForwardAndBackSoundingNotes() throws Exception {
		synth.initSynth(VMidiSequencerTest.load());
		// The listener threads are stopped so only step changes the notes.
		synth.stopEventListener();
		synth.initMidiControlStep();
		// Records every message the synth sends from here on.
		RecordingControl device = new RecordingControl(synth.getmControl());
		synth.setmControl(device);

		// Stepping back at instant 0 stays at 0 and sends nothing.
		synth.step(STEP_DIRECTION_BACK, STEP_MODE_FAST, true, 0);
		assertEquals(0, synth.getCurrentMidiEventNum());
		assertEquals(0, device.sent.size());

		synth.setMidiPlaybackMethod(STEP_METHOD_LONG_MIDI);
		synth.step(STEP_DIRECTION_FORW, STEP_MODE_FAST, true, 0);
		assertEquals(1, synth.getCurrentMidiEventNum());
		assertEquals(set(60, 64), notes());
		// Instant 1's note-ons go out as one long message: 90 3c 64 is note-on, channel 0, note
		// 60, velocity 100.
		assertEquals("long 90 3c 64 90 40 64", device.sent.get(0));

		// the sysex instant sounds nothing: one step goes on to the next note-on
		synth.setMidiPlaybackMethod(STEP_METHOD_SHORT_MIDI);
		// The first message recorded for this step is C4's note-off, and the step ends on instant
		// 3.
		synth.step(STEP_DIRECTION_FORW, STEP_MODE_FAST, true, 0);
		assertEquals(3, synth.getCurrentMidiEventNum());
		assertEquals(set(67), notes());
		assertEquals("short 80 3c 0", device.sent.get(1));

		synth.setMidiPlaybackMethod(STEP_METHOD_PLAY_TONE);
		synth.step(STEP_DIRECTION_FORW, STEP_MODE_FAST, true, 0);
		assertEquals(5, synth.getCurrentMidiEventNum());
		assertEquals(set(72), notes());
		// The tone method sends nothing through MIDIControl, so the record still holds 2 entries.
		assertEquals(2, device.sent.size());

		// back over G4's note-off, then undoes G4's note-on and gives back C4 and E4
		synth.setMidiPlaybackMethod(STEP_METHOD_LONG_MIDI);
		// From 5 back to 4, the instant holding only G4's note-off.
		synth.step(STEP_DIRECTION_BACK, STEP_MODE_FAST, true, 0);
		assertEquals(4, synth.getCurrentMidiEventNum());
		synth.step(STEP_DIRECTION_BACK, STEP_MODE_FAST, true, 0);
		assertEquals(2, synth.getCurrentMidiEventNum());
		assertEquals(set(60, 64), notes());
		// The second back step resends C4 and E4 at velocity 0x7f and a note-off for G4 (0x43).
		assertEquals("long 90 3c 7f 90 40 7f 80 43 64", device.sent.get(3));
	}

	@Test
	public void stepsTheOnlyTrackOfASingleTrackFile() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		// A format 0 file with a single note.
		MidiFiles.note(seq.createTrack(), 0, 60, 0, 96);
		MidiSystem.write(seq, 0, new File(new File(getClass().getResource("/").toURI()), "solo.mid"));
		VMidiSequencer sequencer = new VMidiSequencer();
		sequencer.initSequencer("/solo.mid", JAR_FILE);
		synth.initSynth(sequencer);
		synth.stopEventListener();
		synth.initMidiControlStep();
		synth.step(STEP_DIRECTION_FORW, STEP_MODE_FAST, false, 0);
		assertEquals(set(60), notes());
	}

	@Test
	public void controlsTheInstrument() throws Exception {
		try {
			// A null sequencer is rejected with this message.
			synth.initSynth(null);
			fail();
		} catch (Exception ex) {
			assertEquals("Invalid Sequencer", ex.getMessage());
		}
		synth.initSynth(VMidiSequencerTest.load());
		// The expected name is read from Java Sound's default soundbank, bank 0, program 33.
		String bass = MidiSystem.getSynthesizer().getDefaultSoundbank().getInstrument(new Patch(0, 33)).getName();
		assertEquals(bass, synth.getProgramName(2));
		assertEquals(240000, synth.getPlayerMilliBPM());
		// Both values come from the file's tempo of 240 BPM.
		assertEquals(240000, synth.getPlayerTempo());

		RecordingControl device = new RecordingControl(synth.getmControl());
		synth.setmControl(device);
		synth.setCurrTrack(2);
		synth.setProgram();
		// Channel 1, bank 0 and program 33 for the bass track.
		assertEquals("program 1 0 33", device.sent.get(0));
		synth.midiStopAll();
		// One program message plus 16 controller 0x78 messages, one per channel from B0 to BF.
		assertEquals(17, device.sent.size());
		assertEquals("short b0 78 0", device.sent.get(1));
		assertEquals("short bf 78 0", device.sent.get(16));
	}

	private void play(int track) {
		synth.play(track);
		start = System.currentTimeMillis();
	}

	private void sleepUntil(long ms) throws InterruptedException {
		long left = start + ms - System.currentTimeMillis();
		if (left > 0) {
			Thread.sleep(left);
		}
	}

	/**
	 * With no expected notes, this asserts that nothing sounds.
	 */
	private void assertNotes(long ms, int... expected) throws InterruptedException {
		sleepUntil(ms);
		assertEquals("notes at " + ms + " ms", set(expected), notes());
	}

	private static Set set(int... notes) {
		Set set = new HashSet();
		for (int i = 0; i < notes.length; i++) {
			set.add(new Integer(notes[i]));
		}
		return set;
	}

	/**
	 * A copy, so later changes by the listener threads do not alter the snapshot.
	 */
	private Set notes() {
		return new HashSet(synth.getNotesHash().keySet());
	}

	/** The device's MIDIControl, with a record of what VMidiSynth sends through it */
	static class RecordingControl implements MIDIControl {
		final MIDIControl device;
		/**
		 * Each message as text, in the order sent.
		 */
		final List sent = new ArrayList();

		RecordingControl(MIDIControl device) {
			assertNotNull(device);
			this.device = device;
		}

		public boolean isBankQuerySupported() {
			return device.isBankQuerySupported();
		}

		public void setProgram(int channel, int bank, int program) {
			sent.add("program " + channel + " " + bank + " " + program);
			// Every call is forwarded, so the device still receives it after recording.
			device.setProgram(channel, bank, program);
		}

		public void shortMidiEvent(int type, int data1, int data2) {
			// The status is masked to one byte so it prints as two hex digits, for example b0.
			sent.add("short " + Integer.toHexString(type & 0xFF) + " " + Integer.toHexString(data1) + " " + Integer.toHexString(data2));
			device.shortMidiEvent(type, data1, data2);
		}

		public int longMidiEvent(byte[] data, int offset, int length) {
			StringBuffer bytes = new StringBuffer("long");
			for (int i = offset; i < offset + length; i++) {
				bytes.append(' ').append(Integer.toHexString(data[i] & 0xFF));
			}
			sent.add(bytes.toString());
			return device.longMidiEvent(data, offset, length);
		}

		public String getProgramName(int bank, int prog) throws MediaException {
			return device.getProgramName(bank, prog);
		}
	}
}
