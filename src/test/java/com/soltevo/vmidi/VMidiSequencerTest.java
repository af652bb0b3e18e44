/*
 * Writes the test tune with Java Sound, then loads it through the file system and from the jar. It
 * checks the header fields, track names, the instant layout of the piano track, the tempo
 * arithmetic, SMPTE division and the load error messages.
 */
package com.soltevo.vmidi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VMidiSequencerTest implements VMidiConst {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsAndParsesFromFileSystem() throws Exception {
		MidiFiles.write(folder.newFile("tune.mid"));
		Map config = new HashMap();
		config.put("fsRoot", folder.getRoot().getPath() + "/");
		new org.microemu.cldc.file.FileSystem().registerImplementation(config);

		VMidiSequencer sequencer = new VMidiSequencer();
		sequencer.initSequencer("file:///tune.mid", FILESYSTEM_FILE);

		VMidiHeader header = sequencer.getMidiFile().getMidiHeader();
		assertEquals("MThd", new String(header.getChunkId()));
		// A header length of 6 means the tracks begin at byte 14.
		assertEquals(6, header.getChunkSize());
		assertEquals(1, header.getFormatType());
		assertEquals(3, header.getTracksNum());
		assertEquals(TICKS_PER_BEAT, header.getTimeDivisionMode());
		assertEquals(96, header.getTicksPerBeat());
		assertEquals(3, sequencer.getTracksNum());
		assertArrayEquals(new String[] {"Conductor", "Piano", "Bass"}, sequencer.getTrackNames());

		// Conductor instant 1 chains name, tempo, then time signature.
		VMidiEvent timeSig = sequencer.getTrack(0).getMidievents()[1].getNextMidiEvent().getNextMidiEvent();
		assertEquals(TIME_SIGNATURE, timeSig.getMetaEventType());
		assertEquals(3, timeSig.getTimeSigNom());
		// Stored as the power 2, returned as 4.
		assertEquals(4, timeSig.getTimeSigDenom());
		assertEquals(24, timeSig.getTimeSigMetro());
		assertEquals(8, timeSig.getTimeSig32s());

		VMidiTrack piano = sequencer.getTrack(1);
		VMidiEvent[] instants = piano.getMidievents();
		assertNull(instants[0]);
		// Slot 0 plus instants at ticks 0, 48, 96, 192, 288 and 384.
		assertEquals(7, piano.getTrackSize());
		assertNull(instants[piano.getTrackSize()]);
		// 384 ticks is four beats of 96.
		assertEquals(384, sequencer.getTotalTicks(1));
		assertEquals(1, piano.getProgramNum());
		assertEquals(0, piano.channelNum);
		// The bass plays on channel 1, taken from its first channel message.
		assertEquals(1, sequencer.getTrack(2).channelNum);
		// instant 1: name, program change, two note-ons, the second in running status
		VMidiEvent e = instants[1];
		assertEquals("Piano", e.getMetaEventDataStr());
		e = e.getNextMidiEvent();
		assertEquals(PROGRAM_CHANGE, e.getEventTypeValue());
		e = e.getNextMidiEvent();
		assertEquals(NOTE_ON, e.getEventTypeValue());
		assertEquals(60, e.getEventParam1());
		e = e.getNextMidiEvent();
		assertEquals(NOTE_ON, e.getEventTypeValue());
		assertEquals(64, e.getEventParam1());
		assertEquals(100, e.getEventParam2());
		assertNull(e.getNextMidiEvent());
		// instant 2: the sysex, 48 ticks later
		assertEquals(48, instants[2].getDeltaTime());
		assertEquals(SYS_EX, instants[2].getEventTypeValue());
		// The F0 byte is the status. The 5 bytes that follow include the closing F7.
		assertEquals(5, instants[2].getMetaEventLength());
		// instant 3: both note-offs and the next note-on
		e = instants[3];
		assertEquals(NOTE_OFF, e.getEventTypeValue());
		assertEquals(60, e.getEventParam1());
		assertEquals(NOTE_ON, e.getNextMidiEvent().getNextMidiEvent().getEventTypeValue());
		// the last instant ends the track
		e = instants[6].getNextMidiEvent();
		assertEquals(END_OF_TRACK, e.getMetaEventType());

		// A zero-byte file fails to load with this message.
		folder.newFile("empty.mid");
		try {
			new VMidiSequencer().initSequencer("file:///empty.mid", FILESYSTEM_FILE);
			fail();
		} catch (Exception ex) {
			assertEquals("Could not read midi file", ex.getMessage());
		}
	}

	@Test
	public void loadsFromJar() throws Exception {
		// The test classes folder is on the classpath, so "/name" resolves there as a jar
		// resource.
		File classes = new File(getClass().getResource("/").toURI());
		MidiFiles.write(new File(classes, "jartune.mid"));

		VMidiSequencer sequencer = new VMidiSequencer();
		sequencer.initSequencer("/jartune.mid", JAR_FILE);
		assertEquals(SEQ_STATE_READY, sequencer.getState());
		assertArrayEquals(new String[] {"Conductor", "Piano", "Bass"}, sequencer.getTrackNames());

		try {
			new VMidiSequencer().initSequencer("/missing.mid", JAR_FILE);
			fail();
		} catch (Exception ex) {
			assertEquals("Could not load MIDI from Jar", ex.getMessage());
		}

		// over 50000 bytes: a long text event
		Sequence big = new Sequence(Sequence.PPQ, 96);
		big.createTrack().add(new MidiEvent(new MetaMessage(0x01, new byte[60000], 60000), 0));
		MidiSystem.write(big, 0, new File(classes, "big.mid"));
		sequencer = new VMidiSequencer();
		sequencer.initSequencer("/big.mid", JAR_FILE);
		// The data size equals the file length, so the whole file was read.
		assertEquals(new File(classes, "big.mid").length(), sequencer.getMidiFile().getDataSize());
		// 60000 takes a 3-byte VLV (83 D4 60).
		assertEquals(60000, sequencer.getTrack(0).getMidievents()[1].getMetaEventLength());
	}

	@Test
	public void tempoFollowsTheFile() throws Exception {
		VMidiSequencer sequencer = load();
		// SET_TEMPO 250000 us a beat: 240 BPM, 96 ticks a beat
		assertEquals(240000, sequencer.getMidiMilliBPM());
		assertEquals(240000, sequencer.getDefaultMilliBPM());
		// 250000 / 96 = 2604.17, truncated to 2604.
		assertEquals(2604, sequencer.getMicroSecsPerTick());
		assertEquals(240, sequencer.getBPM());

		sequencer.setMilliBPM(120000);
		assertEquals(120000, sequencer.getMidiMilliBPM());
		// At 120 BPM, 500000 / 96 = 5208.3, which becomes 5208.
		assertEquals(5208, sequencer.getMicroSecsPerTick());
		assertEquals(120, sequencer.getBPM());
		// Changing the tempo does not change tick counts.
		assertEquals(384, sequencer.getTotalTicks(2));
	}

	@Test
	public void readsSmpteDivision() throws Exception {
		// 25 frames per second and 40 ticks per frame, written as division bytes E7 28.
		Sequence seq = new Sequence(Sequence.SMPTE_25, 40);
		seq.createTrack();
		File classes = new File(getClass().getResource("/").toURI());
		MidiSystem.write(seq, 0, new File(classes, "smpte.mid"));

		VMidiSequencer sequencer = new VMidiSequencer();
		sequencer.initSequencer("/smpte.mid", JAR_FILE);
		assertEquals(FRAMES_PER_SECOND, sequencer.getTimeDivisionMode());
		assertEquals(25, sequencer.getSMPTE());
		assertEquals(40, sequencer.getTicksPerFrame());
		// A track with no name event gets "".
		assertEquals("", sequencer.getTrackNames()[0]);
		// No program change gives -1.
		assertEquals(-1, sequencer.getTrack(0).getProgramNum());
	}

	/** The test tune, loaded from the jar as a MIDlet loads it */
	static VMidiSequencer load() throws Exception {
		// Written into the test classes folder on each call, so every test reads a fresh copy.
		File classes = new File(VMidiSequencerTest.class.getResource("/").toURI());
		MidiFiles.write(new File(classes, "tune.mid"));
		VMidiSequencer sequencer = new VMidiSequencer();
		sequencer.initSequencer("/tune.mid", JAR_FILE);
		return sequencer;
	}
}
