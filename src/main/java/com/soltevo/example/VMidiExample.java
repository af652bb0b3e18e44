/*
 * A MIDlet that loads the tune from the jar into a sequencer and a synth when it starts, then
 * hands over to a worker thread. The worker asks the user for a track, plays it, and refreshes the
 * sounding notes and the elapsed time about ten times a second. Exit sets quit, stops and destroys
 * the synth, and ends the MIDlet. The synth and the quit flag are shared between the thread that
 * delivers commands and the worker.
 */
package com.soltevo.example;

import com.soltevo.utils.ByteUtils;
import com.soltevo.utils.ChooseDialog;
import com.soltevo.utils.UIUtils;
import com.soltevo.vmidi.VMidiConst;
import com.soltevo.vmidi.VMidiNote;
import com.soltevo.vmidi.VMidiScore;
import com.soltevo.vmidi.VMidiSequencer;
import com.soltevo.vmidi.VMidiSynth;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * VMidi example: asks for a track of the bundled tune, plays it and shows the notes that sound now.
 */
public class VMidiExample extends MIDlet implements CommandListener, Runnable {
	
	/**
	 * Jar resource path, read with VMidiConst.JAR_FILE as the source type.
	 */
	public static final String MIDI_FILE = "/vmidi-example.mid";
	
	private Form screen = new Form("VMidi");
	private StringItem notesItem = new StringItem("Notes: ", "");
	private StringItem timeItem = new StringItem("Time: ", ByteUtils.getTime(0));
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	
	/**
	 * Left null when loading fails. VMidiExampleTest reads it directly from the same package.
	 */
	protected VMidiSynth synth;
	/**
	 * Written by destroyApp on the command thread and read by the loop in run on the worker
	 * thread. Volatile makes sure the loop sees the change and ends.
	 */
	private volatile boolean quit = false;
	
	public VMidiExample(){
		screen.append(notesItem);
		screen.append(timeItem);
		screen.addCommand(exitCommand);
		screen.setCommandListener(this);
	}
	
	protected void startApp(){
		// startApp runs again after a pause. Returning here avoids reloading the file and starting
		// a second worker.
		if(synth != null) return;
		Display.getDisplay(this).setCurrent(screen);
		VMidiSequencer sequencer = new VMidiSequencer();
		try {
			sequencer.initSequencer(MIDI_FILE, VMidiConst.JAR_FILE);
			synth = new VMidiSynth();
			synth.initSynth(sequencer);
		} catch (Exception e) {
			// Reset so that destroyApp skips stop and destroy on a synth that never finished
			// initSynth.
			synth = null;
			UIUtils.showAlert("Could not load " + MIDI_FILE + ": " + e.getMessage(), this);
			return;
		}
		// ChooseDialog blocks until the user answers: not on the thread that delivers commands
		new Thread(this).start();
	}
	
	/** Asks for the track, plays it and refreshes the screen until the MIDlet ends **/
	public void run(){
		// The last argument preselects the synth's current track. Cancel returns that same index,
		// so cancelling plays the current track.
		int track = new ChooseDialog("Track", synth.getTrackNames(), null, screen, this, synth.getCurrTrack()).getIndex();
		synth.play(track);
		while(!quit){
			StringBuffer notes = new StringBuffer();
			// Each sounding note is formatted on its own as a one-note chord. For example, note 60
			// gives "C4 ".
			for(Enumeration e = synth.getNotesHash().elements(); e.hasMoreElements();){
				int[] note = {((VMidiNote) e.nextElement()).getNote()};
				notes.append(VMidiScore.getABCChordNotation(note, 1)).append(" ");
			}
			notesItem.setText(notes.toString());
			// Milliseconds shown as minutes:seconds:hundredths. For example, 61234 gives
			// "01:01:23".
			timeItem.setText(ByteUtils.getTime(synth.getMidiElapsedTime()));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
	
	protected void pauseApp(){
	}
	
	protected void destroyApp(boolean unconditional){
		// Set first so the worker loop exits on its next check, at most about 100 ms later.
		quit = true;
		if(synth != null){
			// Stop comes before destroy. After Exit the test expects the synth READY with no
			// player.
			synth.stop();
			synth.destroy();
		}
	}
	
	public void commandAction(Command c, Displayable d){
		if(c == exitCommand){
			// notifyDestroyed does not call destroyApp, so the cleanup is run here first.
			destroyApp(true);
			notifyDestroyed();
		}
	}
}
