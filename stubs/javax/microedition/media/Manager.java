/*
 * Stand-in for the phone's JSR-135 javax.microedition.media.Manager. It takes the place of
 * MicroEmulator's Manager, which answers "device://midi" with null and whose MIDI player has no
 * MIDIControl and no TempoControl, and hands on to the JDK's javax.sound.midi: a Sequencer plays a
 * MIDI file, the default Synthesizer is the phone's MIDI device. Only the members VMidi calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;

public final class Manager {

	private static Synthesizer synthesizer;
	private static final Timer toneTimer = new Timer(true);

	/** The default synthesizer, opened once and shared by every player, as the phone's one MIDI device */
	static synchronized Synthesizer getSynthesizer() throws MediaException {
		if (synthesizer == null) {
			try {
				Synthesizer opened = MidiSystem.getSynthesizer();
				opened.open();
				synthesizer = opened;
			} catch (MidiUnavailableException e) {
				throw new MediaException("No MIDI device: " + e.getMessage());
			}
		}
		return synthesizer;
	}

	/** "device://midi": a player over the synthesizer alone, for its MIDIControl */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"device://midi".equals(locator)) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new MidiPlayer(null);
	}

	/** "audio/midi": a player over a Sequencer for the Standard MIDI File in stream */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/midi".equals(type)) {
			throw new MediaException("Unsupported content type: " + type);
		}
		try {
			return new MidiPlayer(MidiSystem.getSequence(stream));
		} catch (InvalidMidiDataException e) {
			throw new MediaException("Invalid MIDI data: " + e.getMessage());
		}
	}

	/** Sounds note for duration ms at volume (0-100) without blocking */
	public static void playTone(final int note, int duration, int volume) throws MediaException {
		final MidiChannel channel = getSynthesizer().getChannels()[0];
		channel.noteOn(note, Math.min(volume, 100) * 127 / 100);
		toneTimer.schedule(new TimerTask() {
			public void run() {
				channel.noteOff(note);
			}
		}, duration);
	}
}
