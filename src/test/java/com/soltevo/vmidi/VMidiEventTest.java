/*
 * Loads the test tune and checks the text forms of a note-on, a tempo event and a time signature,
 * the type names and ABC note names, and that print writes the same text.
 */
package com.soltevo.vmidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VMidiEventTest {

	@Test
	public void eventsAndHeaderDescribeThemselves() throws Exception {
		VMidiSequencer sequencer = VMidiSequencerTest.load();
		// Piano instant 1 is name, program change, then the first note-on, two links along.
		VMidiEvent noteOn = sequencer.getTrack(1).getMidievents()[1].getNextMidiEvent().getNextMidiEvent();
		assertEquals("Delta Time: 0,Event Type: 9:NOTE ON,Channel: 0,Note: 60(C4),Velocity: 100", noteOn.toString());
		// Conductor instant 1 is the track name followed by the tempo.
		VMidiEvent tempo = sequencer.getTrack(0).getMidievents()[1].getNextMidiEvent();
		// The data bytes 03 D0 90 make 250000 µs per beat.
		assertEquals("Delta Time: 0,Event Type: 255:META EVENT,metaEventType: 81,metaEventLength: 3,metaEventData: |3|d0|90, SET TEMPO: 250000", tempo.toString());
		VMidiEvent timeSig = tempo.getNextMidiEvent();
		assertTrue(timeSig.toString().endsWith(",timeSigNom: 3,timeSigDenom: 4,timeSigMetro: 24,timeSig32s: 8"));
		assertEquals("PROGRAM CHANGE", VMidiParser.getEventTypeName(sequencer.getTrack(1).getMidievents()[1].getNextMidiEvent().getEventTypeValue()));
		// Note 60 is C4, so note 1 is C#-1.
		assertEquals("C4,E4,C#-1", VMidiScore.getABCChordNotation(new int[] {60, 64, 1}, 3));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			noteOn.print();
			timeSig.print();
			sequencer.getMidiFile().getMidiHeader().print();
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		assertEquals(noteOn.toString(), lines[0]);
		assertEquals(timeSig.toString(), lines[1]);
		assertEquals("ChunkId: |4d|54|68|64", lines[2]);
		assertEquals("Tracks Num: 3", lines[5]);
		assertEquals("Ticks Per Beat: 96", lines[7]);
	}
}
