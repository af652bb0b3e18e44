/*
 * Stand-in for the phone's JSR-135 MIDI player, made by the stand-in Manager: over a
 * javax.sound.midi Sequencer for a MIDI file, or over the synthesizer alone for "device://midi".
 * It is its own MIDIControl, on the shared synthesizer, and for a file its own TempoControl.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.TempoControl;
import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

/**
 * A JSR-135 MIDI player that, when realized, takes the shared synthesizer's receiver and, for a
 * file, opens a sequencer that feeds it. Unlike JSR-135, a closed player does not throw
 * IllegalStateException from realize, prefetch or start: those calls return without effect.
 */
class MidiPlayer implements Player, MIDIControl, TempoControl, MetaEventListener {

	private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";
	private static final int END_OF_TRACK = 0x2F;

	private final Sequence sequence; // null for device://midi
	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private Receiver receiver;
	private int state = UNREALIZED;
	private final Vector listeners = new Vector();

	MidiPlayer(Sequence sequence) {
		this.sequence = sequence;
	}

	public void realize() throws MediaException {
		if (state != UNREALIZED) {
			return;
		}
		synthesizer = Manager.getSynthesizer();
		try {
			receiver = synthesizer.getReceiver();
			if (sequence != null) {
				sequencer = MidiSystem.getSequencer(false);
				sequencer.open();
				sequencer.getTransmitter().setReceiver(receiver);
				sequencer.setSequence(sequence);
				sequencer.addMetaEventListener(this);
			}
		} catch (Exception e) {
			throw new MediaException("Could not realize: " + e.getMessage());
		}
		state = REALIZED;
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	/** Goes on from where stop left off; after the end of media, from the beginning */
	public void start() throws MediaException {
		prefetch();
		if (state != PREFETCHED) {
			return;
		}
		if (sequencer != null) {
			if (sequencer.getTickPosition() >= sequencer.getTickLength()) {
				sequencer.setTickPosition(0);
			}
			sequencer.start();
		}
		state = STARTED;
		notifyListeners(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public void stop() throws MediaException {
		if (state != STARTED) {
			return;
		}
		if (sequencer != null) {
			sequencer.stop();
		}
		state = PREFETCHED;
		notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
	}

	public void deallocate() {
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state == CLOSED) {
			return;
		}
		deallocate();
		if (sequencer != null) {
			sequencer.close();
		}
		state = CLOSED;
		notifyListeners(PlayerListener.CLOSED, null);
	}

	/** The sequencer reached the end of the sequence */
	public void meta(MetaMessage message) {
		if (message.getType() == END_OF_TRACK && state == STARTED) {
			state = PREFETCHED;
			notifyListeners(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
		}
	}

	public long setMediaTime(long now) throws MediaException {
		if (sequencer == null) {
			throw new MediaException("No media time on device://midi");
		}
		sequencer.setMicrosecondPosition(now);
		return getMediaTime();
	}

	public long getMediaTime() {
		return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondPosition();
	}

	public long getDuration() {
		return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondLength();
	}

	public int getState() {
		return state;
	}

	public String getContentType() {
		return "audio/midi";
	}

	public void setLoopCount(int count) {
		// Unlike JSR-135, which throws IllegalStateException while the player is STARTED, this
		// stub passes a new count to the sequencer at any state.
		if (sequencer != null) {
			sequencer.setLoopCount(count < 0 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
		}
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	private void notifyListeners(String event, Object eventData) {
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++) {
			((PlayerListener) current[i]).playerUpdate(this, event, eventData);
		}
	}

	/** Takes a control's short name or its fully qualified one */
	public Control getControl(String type) {
		String name = type.startsWith(CONTROL_PACKAGE) ? type.substring(CONTROL_PACKAGE.length()) : type;
		if (name.equals("MIDIControl") || (sequencer != null && name.equals("TempoControl"))) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	// MIDIControl, on the synthesizer

	public boolean isBankQuerySupported() {
		return true;
	}

	public void setProgram(int channel, int bank, int program) {
		synthesizer.getChannels()[channel].programChange(bank, program);
	}

	/** type is a status byte, which may come as a signed Java byte */
	public void shortMidiEvent(int type, int data1, int data2) {
		try {
			receiver.send(new ShortMessage(type & 0xFF, data1 & 0xFF, data2 & 0xFF), -1);
		} catch (InvalidMidiDataException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** data holds whole channel messages one after the other */
	public int longMidiEvent(byte[] data, int offset, int length) {
		// Unlike JSR-135, where long events are generally system exclusive messages, this stub
		// splits the bytes into channel messages of two or three bytes and sends no system
		// exclusive data.
		int i = offset;
		while (i < offset + length) {
			int status = data[i] & 0xFF;
			boolean oneDataByte = (status & 0xE0) == 0xC0; // program change, channel pressure
			shortMidiEvent(status, data[i + 1], oneDataByte ? 0 : data[i + 2]);
			i += oneDataByte ? 2 : 3;
		}
		return length;
	}

	public String getProgramName(int bank, int prog) throws MediaException {
		Instrument instrument = synthesizer.getDefaultSoundbank().getInstrument(new Patch(bank, prog));
		if (instrument == null) {
			throw new IllegalArgumentException("No program " + prog + " in bank " + bank);
		}
		return instrument.getName();
	}

	// TempoControl, on the sequencer

	public int getTempo() {
		return Math.round(sequencer.getTempoInBPM() * 1000);
	}
}
