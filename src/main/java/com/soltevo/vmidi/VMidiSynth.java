/*
 * Drives MIDI playback through the mobile media API. It loads a sequencer's file bytes into a
 * Player, then starts, pauses, resumes and stops it, and runs one VMidiEventListener thread per
 * track. It also offers a step mode: stepMidi walks the current track one instant at a time,
 * builds raw note-on/note-off bytes, sends them through MIDIControl or Manager.playTone, and
 * records the sounding notes in notesHash. initSynth must run first, because it stores the
 * sequencer, builds the player and starts the listeners. State changes are made inside statelock
 * and followed by notifyAll. Most getters read the current track's listener while listeners exist,
 * and otherwise read this object's own step-mode fields.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.VolumeControl;

public class VMidiSynth implements VMidiConst, PlayerListener {

    /**
     * Keys are Integer note numbers taken from event param1, and values are VMidiNote entries. The
     * MIDI channel is not part of the key, so the same note on two channels shares one entry.
     */
    protected Hashtable notesHash = new Hashtable(); // holds current notes being played
    /**
     * Monitor shared with other threads. Each method here that changes state or sleeps in step
     * mode holds it, and calls notifyAll before releasing it.
     */
    public final Object statelock = new Object();
    protected boolean multitrack;
    protected int tracksNum;
    protected int currTrack;
    protected long startTime = 0;
    protected Thread[] eventListenerThread;
    protected Thread stepThread;
    protected boolean pauseToggle = false;
    protected MIDIControl mControl;
    protected Player midiPlayer = null;
    protected boolean eventListenerQuit = true;
    /**
     * Holds one of the SYNTH_STATE_* constants. getStateValue uses any value other than NULL and
     * INIT as an index into SYNTH_STATE_STR.
     */
    protected int state = SYNTH_STATE_NULL;
    protected TempoControl tempoControl;
    protected VolumeControl volumeControl;
    protected long seqElapsedTime = 0;
    protected int lastMidiEventIndex;
    protected long lag = 0;
    protected long sleepTime = 0;
    protected VMidiEvent nextMidievent;
    protected boolean bankQuerySupport = false;
    /**
     * Tempo in milli-beats per minute, the unit of TempoControl, so 120000 means 120 beats per
     * minute.
     */
    protected int playerMilliBPM = 120000;
    protected int midiMilliBPM = 120000;
    protected boolean tempoHasBeenSet = false;
    protected boolean noteDisplayed = false;
    /**
     * Raw MIDI bytes built by the last stepMidi call, three per note event. Only the first ptrArr
     * bytes are filled.
     */
    protected byte[] longmidievent;
    protected int ptrArr;
    protected InputStream soundStreams;
    protected boolean notesPlayed;
    protected boolean stepNotesPlayed = false;
    protected long midiDuration = 0;
    protected VMidiEventListener[] eventListener;
    /**
     * Index into the current track's event array. After a stepMidi call it points at the last
     * event processed, not at the one after it.
     */
    protected int nextMidiEventIndex = 0;
    protected long millisecs = 0; // milliseconds to next event
    protected int nextMidiTime = 0;
    protected long midiElapsedTime = 0; // in ms
    protected long midiTicks = 0;
    protected long deltaTime = 0;
    protected long ticksStart;
    protected long ticksEnd;
    protected int midiEventStart;
    protected int midiEventEnd;
    /**
     * When set, a stepMidi call with delay MIDI_DELAY registers its new notes as ready before it
     * sleeps for the event's duration.
     */
    protected boolean stepMidiGhost = false;
    /**
     * Chooses how stepMidi sounds notes: one short event, the whole long event buffer, or
     * Manager.playTone.
     */
    protected int midiPlaybackMethod = STEP_METHOD_LONG_MIDI;
    protected VMidiSequencer midiSequencer;

    /**
     * Walks the player down its life cycle and re-reads the state after each step, so one call can
     * take a STARTED player through stop, deallocate and close. A player that is already
     * UNREALIZED is closed directly. The field and state are reset even when there was no player.
     */
    public void closeMidi() throws MediaException {
        if (midiPlayer != null) {
            if (midiPlayer.getState() == Player.STARTED) {
                midiPlayer.stop();
            }
            if (midiPlayer.getState() == Player.PREFETCHED) {
                midiPlayer.deallocate();
            }
            if (midiPlayer.getState() == Player.REALIZED || midiPlayer.getState() == Player.UNREALIZED) {
                midiPlayer.close();
            }
        }

        midiPlayer = null;
        state = SYNTH_STATE_NULL;
    }

    /**
     * Maps a Player state constant to its name, and returns "NOSTATE" for any value it does not
     * recognise.
     */
    public String getPlayerStateValue(int midiState) {
        String midiStateStr = "NOSTATE";
        if (midiState == Player.CLOSED) {
            midiStateStr = "CLOSED";
        }
        if (midiState == Player.PREFETCHED) {
            midiStateStr = "PREFETCHED";
        }
        if (midiState == Player.REALIZED) {
            midiStateStr = "REALIZED";
        }
        if (midiState == Player.STARTED) {
            midiStateStr = "STARTED";
        }
        if (midiState == Player.UNREALIZED) {
            midiStateStr = "UNREALIZED";
        }
        return midiStateStr;
    }

    /**
     * NULL and INIT are handled directly. Any other state is used as an index into
     * SYNTH_STATE_STR, so it must be in that array's range. A null entry keeps "NOSTATE".
     */
    public String getStateValue() {
        String midiStateStr = "NOSTATE";
        if (state == SYNTH_STATE_NULL) {
            midiStateStr = "NULL";
        } else if (state == SYNTH_STATE_INIT) {
            midiStateStr = "INITIALIZATION";
        } else {
            String stateStr = VMidiConst.SYNTH_STATE_STR[state];
            if (stateStr != null) {
                midiStateStr = stateStr;
            }
        }
        if (midiStateStr == null) {
            UIUtils.log("state is null");
        }
        return midiStateStr;

    }

    /**
     * Reads the names in track order from the sequencer's parsed file data. The array length is
     * tracksNum as captured by initSynth.
     */
    public String[] getTrackNames() {
        String[] trackValue = new String[this.tracksNum];
        for (int i = 0; i < this.tracksNum; i++) {
            trackValue[i] = midiSequencer.midiFile.getMidiData().midiTracks[i].trackName;
        }
        return trackValue;
    }

    /**
     * Leaves state at INIT if any step throws. It reaches READY only after the player is built and
     * prefetched. Calling it again replaces midiPlayer without closing the old one, which is why
     * playMidi calls closeMidi first.
     */
    public void initMidi()
            throws Exception {
        state = SYNTH_STATE_INIT;
        byte[] midiContents;
        try {
            // Any failure while reading the file bytes is reported only as an invalid sequencer.
            // The original exception is dropped.
            midiContents = midiSequencer.midiFile.getMidiFileContents();
        } catch (Exception e) {
            throw new Exception("Invalid/Empty Sequencer");
        }

        soundStreams = new ByteArrayInputStream(midiContents);

        midiPlayer = Manager.createPlayer(soundStreams, "audio/midi");
        // Realizing and then prefetching leaves the player in PREFETCHED, so its duration and
        // controls can be queried right away.
        midiPlayer.realize();
        midiPlayer.prefetch();

        // MMAPI reports duration in microseconds, or TIME_UNKNOWN when it cannot tell.
        this.midiDuration = midiPlayer.getDuration();

        // With two or more tracks the default current track is index 1; with one track it is index
        // 0. playMidi overwrites this choice afterwards.
        if (midiSequencer.getTracksNum() > 1) {
            currTrack = 1;
        } else {
            currTrack = 0;
        }

        // The control may be absent. In that case mControl stays null, and every MIDI-sending
        // method checks for null or catches the failure. bankQuerySupport is only ever raised
        // here, never cleared.
        mControl = (MIDIControl) midiPlayer.getControl("MIDIControl");
        if (mControl == null) {
            UIUtils.log("Could not Instantiate MidiControl...");
        } else if (mControl.isBankQuerySupported()) {
            this.bankQuerySupport = true;
        }

        state = SYNTH_STATE_READY;
    }

    /**
     * Builds a player on the device's MIDI port instead of file data, for sending live events in
     * step mode. If player setup fails, getControl runs on whatever midiPlayer held before. A null
     * player then throws inside the second try block and is only logged.
     */
    public void initMidiControlStep() {
        try {
            midiPlayer = Manager.createPlayer("device://midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
        } catch (IOException ex) {
            UIUtils.log("Could not setup player " + ex.getMessage());
        } catch (MediaException ex) {
            UIUtils.log("Could not setup player " + ex.getMessage());
        }

        try {
            mControl = (MIDIControl) midiPlayer.getControl("MIDIControl");
            if (mControl == null) {
                UIUtils.log("Could not Instantiate MidiControl...");
            } else if (mControl.isBankQuerySupported()) {
                this.bankQuerySupport = true;

            }
        } catch (Exception e) {
            UIUtils.log("Could not Instantiate MidiControl: " + e.getMessage());
        }
        // Sets the current track's instrument on the freshly obtained control.
        this.setProgram();
    }

    /**
     * Sends a program change on the current track's channel in bank 0, but only for programNum
     * greater than 0. Program 0 is never sent, so the synthesizer keeps its default for it.
     */
    public void setProgram() {
        try {
            if (mControl != null) {
                if (midiSequencer.getTrack(currTrack).
                        programNum > 0) {
                    mControl.setProgram(midiSequencer.getTrack(currTrack).
                            channelNum, 0, midiSequencer.getTrack(currTrack).
                            programNum);
                }
            }
        } catch (Exception e) {
            UIUtils.log("Could not Change Program: " + e.getMessage());
        }

    }

    /**
     * Sends controller 0x78 (All Sound Off) with value 0 to each of the 16 channels. The status
     * byte is 0xB0 OR the channel, so channel 3 gives 0xB3. An exception stops the loop at that
     * channel.
     */
    public void midiStopAll() {
        if (mControl != null) {
            int CONTROL_ALL_SOUND_OFF = 0x78;
            int CONTROL_CHANGE = 0xB0;
            try {
                for (int channel = 0; channel < 16; channel++) {
                    mControl.shortMidiEvent(CONTROL_CHANGE | channel, CONTROL_ALL_SOUND_OFF, 0);
                }
            } catch (Exception e) {
                UIUtils.log("Could not Stop Midi Panic: " + e.getMessage());
            }
        }
    }

    /**
     * Looks the control up by its full class name. When it is missing, tempoControl stays null,
     * and getPlayerTempo and getPlayerMilliBPM return 0.
     */
    public void initTempoControl() {
        try {
            tempoControl = (TempoControl) midiPlayer.getControl("javax.microedition.media.control.TempoControl");
            if (tempoControl == null) {
                UIUtils.log("Could not Instantiate Tempo Control...");
            }
        } catch (Exception e) {
            UIUtils.log("Could not Instantiate TempoControl: " + e.getMessage());
        }
    }

    /**
     * The sequencer must be stored before initMidi, because initMidi and startEventListener both
     * read it. Listeners are restarted only after the player exists, so each run starts with one
     * fresh listener per track.
     */
    public void initSynth(VMidiSequencer midiSequencer) throws Exception {
        if (midiSequencer == null) {
            throw new Exception("Invalid Sequencer");
        }
        this.midiSequencer = midiSequencer;
        tracksNum = midiSequencer.getTracksNum();
        multitrack = midiSequencer.isMultitrack();
        initMidi();
        initTempoControl();

        stopEventListener();
        startEventListener();
    }

    public boolean isMultitrack() {
        return multitrack;
    }

    public int getTracksNum() {
        return tracksNum;
    }

    /**
     * Only raises the quit flag and drops the references. The threads are not interrupted or
     * joined here. Once eventListener is null, the getters below fall back to this object's
     * step-mode fields.
     */
    public void stopEventListener() {
        eventListenerQuit = true;
        eventListenerThread = null;
        eventListener = null;
    }

    /**
     * Creates one listener and one thread per track. The final copies let the anonymous Runnable
     * capture them. The current track's thread gets maximum priority and all others minimum, and
     * updateMidiTrack swaps these later. currTrack must be set before this call for the priorities
     * to be right.
     */
    public void startEventListener() {
        eventListenerQuit = false;
        eventListener = new VMidiEventListener[midiSequencer.getTracksNum()];
        eventListenerThread = new Thread[midiSequencer.getTracksNum()];
        for (int i = 0; i < midiSequencer.getTracksNum(); i++) {
            final int track = i;
            final VMidiEventListener listener = eventListener[i] = new VMidiEventListener(this, track);

            eventListenerThread[i] = new Thread(new Runnable() {
                public void run() {
                    listener.eventListener();
                }
            });

            if (i == currTrack) {
                eventListenerThread[i].setPriority(Thread.MAX_PRIORITY);
            } else {
                eventListenerThread[i].setPriority(Thread.MIN_PRIORITY);
            }

            eventListenerThread[i].start();


        }
    }

     /**
      * Returns true when it cannot move (already at the first or last event, or an unknown
      * direction), and this also ends step's loop. Otherwise it returns whether a note-on with
      * non-zero velocity was processed. Going forward, the index is advanced before the event is
      * read. Going back, the current event is undone first and the index is decremented at the
      * end.
      */
     public boolean stepMidi(int stepType, boolean playNote, long delay) throws Exception {
        notesPlayed = false;
        noteDisplayed = true;

        // stepType 1 steps backward over the current event, 0 steps forward to the next one
        if (stepType == STEP_DIRECTION_BACK) {
            // Index 0 is the floor, so event 0 itself is never undone.
            if (nextMidiEventIndex <= 0) {
                return true;
            }
        } else if (stepType == STEP_DIRECTION_FORW) {
            // Stops at trackSize - 1, so forward stepping never reads past the last event.
            if (nextMidiEventIndex < midiSequencer.getTrack(currTrack).
                    trackSize - 1) {
                nextMidiEventIndex++;
            } else {
                return true;
            }
        } else {
            return true;
        }

        nextMidievent = midiSequencer.getTrack(currTrack).
                getMidievents()[nextMidiEventIndex];

        deltaTime = nextMidievent.getDeltaTime();
        // Converts the tick delta to milliseconds. At 500 microseconds per tick, a delta of 96
        // ticks gives 500 * 96 / 1000 = 48 ms.
        millisecs = midiSequencer.getMicroSecsPerTick() * nextMidievent.
                getDeltaTime() / 1000;

        // Modify time variables
        if (stepType == STEP_DIRECTION_FORW) {
            // Forward steps add the time now, before sleeping. Backward steps subtract it only at
            // the end of the method.
            midiElapsedTime += millisecs;
            nextMidiTime += millisecs;
            midiTicks += deltaTime;
        }

        // Events at the same instant are chained through getNextMidiEvent. Counting the chain
        // sizes the buffers, so a chain of 2 events gets a 6-byte buffer and note arrays of length
        // 2.
        int chainSize = 0; // events in this instant
        for (VMidiEvent e = nextMidievent; e != null; e = e.getNextMidiEvent()) chainSize++;
        longmidievent = new byte[3 * chainSize]; // three bytes for each event

        int[] notesToAddArr = new int[chainSize]; // a note for each event
        int[] notesVelocityToAddArr = new int[chainSize];
        int[] notesToRemoveArr = new int[chainSize];
        ptrArr = 0;
        int notesToAddInt = 0;
        int notesToRemoveInt = 0;
        VMidiEvent midiEventCurr = nextMidievent;
        // Event types other than note-on and note-off add no bytes, so ptrArr can end below the
        // buffer's length.
        while (midiEventCurr != null && ptrArr < 1000) {
            // note on with a non-zero velocity
            if (midiEventCurr.getEventTypeValue() == NOTE_ON && midiEventCurr.getEventParam2() != 0) {
                notesPlayed = true;
                if (stepType == STEP_DIRECTION_BACK) {
                    // Going back undoes a struck note. It sends note-off (0x80 OR channel) with
                    // the stored velocity and queues the note for removal.
                    longmidievent[ptrArr++] = (byte) (0x80 | midiEventCurr.getMidiChannel());
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam1();
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam2();
                    notesToRemoveArr[notesToRemoveInt++] = midiEventCurr.getEventParam1();
                } else if (stepType == STEP_DIRECTION_FORW) {
                    // Going forward re-sends the event as written. The event type goes in the high
                    // nibble of the status byte and the channel in the low nibble.
                    longmidievent[ptrArr++] = (byte) ((midiEventCurr.getEventTypeValue() << 4) | midiEventCurr.getMidiChannel());
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam1();
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam2();
                    notesToAddArr[notesToAddInt] = midiEventCurr.getEventParam1();
                    notesVelocityToAddArr[notesToAddInt] = midiEventCurr.getEventParam2();
                    notesToAddInt++;
                }
            } // check if this is a note off - note on with velocity = 0 is also a noteoff
            else if (midiEventCurr.getEventTypeValue() == NOTE_OFF
                    || (midiEventCurr.getEventTypeValue() == NOTE_ON && midiEventCurr.getEventParam2() == 0)) {
                if (stepType == STEP_DIRECTION_BACK) {
                    // Going back over a release strikes the note again with note-on (0x90 OR
                    // channel) at a fixed velocity of 127. The note is recorded with the event's
                    // own param2, which is 0 for a note-on used as a release.
                    longmidievent[ptrArr++] = (byte) (0x90 | midiEventCurr.getMidiChannel());
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam1();
                    longmidievent[ptrArr++] = 127;
                    notesToAddArr[notesToAddInt] = midiEventCurr.getEventParam1();
                    notesVelocityToAddArr[notesToAddInt] = midiEventCurr.getEventParam2();
                    notesToAddInt++;
                } else if (stepType == STEP_DIRECTION_FORW) {
                    longmidievent[ptrArr++] = (byte) ((midiEventCurr.getEventTypeValue() << 4) | midiEventCurr.getMidiChannel());
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam1();
                    longmidievent[ptrArr++] = (byte) midiEventCurr.getEventParam2();
                    notesToRemoveArr[notesToRemoveInt++] = midiEventCurr.getEventParam1();

                }
            }

            // Moves to the next event at the same instant until the chain ends.
            midiEventCurr = midiEventCurr.getNextMidiEvent();
        }

        // The sleep happens while statelock is held, so any other thread that synchronizes on
        // statelock waits out the delay as well.
        synchronized (statelock) {
            // A delay of zero or more sleeps for that many milliseconds. MIDI_DELAY instead sleeps
            // for the event's own millisecs. Any other negative value skips sleeping.
            if (delay >= 0) {

                try {
                    Thread.sleep(delay);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else if (delay == MIDI_DELAY) {

                if (stepMidiGhost) {

                    this.addInstrumentReadyData(notesToAddArr, notesVelocityToAddArr, notesToAddInt);
                }
                try {
                    Thread.sleep(millisecs);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            statelock.notifyAll();
        }

        // Removal runs before addition, so a note that is both released and struck in the same
        // instant ends up present in notesHash.
        this.removeInstrumentData(notesToRemoveArr, notesToRemoveInt);
        this.addInstrumentData(notesToAddArr, notesVelocityToAddArr, notesToAddInt);

        // Sound is produced only when the caller asked for it and at least one note was struck.
        // The three branches match the STEP_METHOD_* constants, and any other value plays nothing.
        if (playNote && notesPlayed && midiPlaybackMethod == STEP_METHOD_SHORT_MIDI) {
            try {
                playShortMidi();
            } catch (Exception e) {
                UIUtils.log("Error while playing short midi event: " + e.
                        getMessage());
            }

        } else if (playNote && notesPlayed && midiPlaybackMethod == STEP_METHOD_LONG_MIDI) {
            playLongMidi();
        } else if (playNote && notesPlayed && midiPlaybackMethod == STEP_METHOD_PLAY_TONE) {
            for (int i = 0; i < notesToAddInt; i++) {
                try {
                    // One beat in milliseconds. The product is cast to int before dividing, so 480
                    // ticks per beat at 1042 microseconds per tick gives 499 ms.
                    int millis = (int) (midiSequencer.getTicksPerBeat() * midiSequencer.getMicroSecsPerTick()) / 1000;
                    Manager.playTone(notesToAddArr[i], millis, 127);

                } catch (MediaException ex) {
                    UIUtils.log("Error while playing tone: " + ex.
                            getMessage());
                }
            }




        }

        noteDisplayed = false;
        // Going back, the index moves down only after the event at the old index has been undone.
        // The time totals are subtracted to mirror the forward additions.
        if (stepType == STEP_DIRECTION_BACK) {
            nextMidiEventIndex--;
            midiElapsedTime -= millisecs;
            nextMidiTime -= millisecs;
            midiTicks -= deltaTime;
        }
        return notesPlayed;
    }

    /**
     * Rebuilds playback from scratch: it closes the old player, creates a new one, restores tempo
     * control and the sequencer's tracks, and registers for END_OF_MEDIA. currTrack is assigned
     * after initMidi, because initMidi resets it to 0 or 1.
     */
    public void playMidi(int trackNum) {
        // Wall-clock start in milliseconds. stopMidi sets it back to 0.
        startTime = System.currentTimeMillis();
        try {
            closeMidi();

            initMidi();
            initTempoControl();
            midiSequencer.initTracks();
            midiPlayer.addPlayerListener(this);

            currTrack = trackNum;

            midiPlayer.start();
        } catch (Exception e) {
            UIUtils.log("Could not start Midi: " + e.getMessage());
        }

    }

    /**
     * The listener is removed before closing, so this object gets no callbacks from the player it
     * is shutting down. startTime is cleared even when there was no player.
     */
    public void stopMidi() throws MediaException {
        if (midiPlayer != null) {
            midiPlayer.removePlayerListener(this);
            closeMidi();
        }
        startTime = 0;
    }

    /**
     * state becomes RUNNING before start is attempted, and stays RUNNING if start throws, because
     * that exception is only logged.
     */
    public void cont() throws MediaException {
        synchronized (statelock) {
            try {
                state = SYNTH_STATE_RUNNING;
                UIUtils.log("Continuing midi: " + this.midiSequencer.
                        filename);
                midiPlayer.start();

            } catch (Exception e) {
                UIUtils.log("Error while continuing midi " + e.getMessage());
            }
            statelock.notifyAll();
        }

    }

    /**
     * Steps through the current track event by event until an event plays notes
     * or the end of the track is reached.
     * @param stepDirection
     * @param stepSpeedMode
     * @param playNote
     * @param delay
     */
    public void step(int stepDirection, int stepSpeedMode, boolean playNote, long delay) {

        // Stays true for the whole loop, so getStepNotesPlayed reports a step in progress. It is
        // cleared even if stepMidi throws.
        stepNotesPlayed = true;

        try {
            while (!stepMidi(stepDirection, playNote, delay));
        } catch (Exception ex) {
            UIUtils.log("Error while playing midi: " + ex.getMessage());
        }

        stepNotesPlayed = false;
    }

    /**
     * If stop throws, state is left unchanged and the exception reaches the caller.
     */
    public void pause() throws MediaException {
        synchronized (statelock) {
            midiPlayer.stop();
            state = SYNTH_STATE_PAUSED;
            statelock.notifyAll();
        }

    }

    /**
     * Returns 0 when there is no tempo control. It falls back to the sequencer's default milli-BPM
     * only when reading the tempo throws.
     */
    public int getPlayerTempo() {
        int tempo = 0;
        try {
            if (tempoControl != null) {
                tempo = tempoControl.getTempo();
            }

        } catch (Exception e) {
            UIUtils.log("Could not get tempo" + e.toString());
            tempo = midiSequencer.getDefaultMilliBPM();
        }

        return tempo;
    }

    /**
     * Sends only the first three bytes, which is the first note event of the chain. Other events
     * at the same instant are not sent.
     */
    protected void playShortMidi() {
        try {
            midiPlayer.stop();
            mControl.shortMidiEvent(longmidievent[0], longmidievent[1], longmidievent[2]);
            midiPlayer.start();
        } catch (Exception e) {
            UIUtils.log("Error while playing long midi event: " + e.
                    getMessage());
        }

    }

    /**
     * Sends every byte stepMidi wrote, ptrArr of them from offset 0, as one long event. The player
     * is stopped and restarted around the send.
     */
    protected void playLongMidi() {
        try {
            midiPlayer.stop();
            mControl.longMidiEvent(longmidievent, 0, this.ptrArr);
            midiPlayer.start();
        } catch (Exception e) {
            UIUtils.log("Error while playing long midi event: " + e.
                    getMessage());
        }
    }

    /**
     * Does nothing while listeners are absent. Otherwise it resets tracksNum listeners, which
     * matches the array length when the sequencer's track count equals tracksNum.
     */
    public void resetEventListener() {

        if (eventListener == null) {
            return;
        }
        for (int i = 0; i < tracksNum; i++) {
            eventListener[i].resetEventListener();
        }
    }

    /**
     * Returns 0 unless both the tempo control and the player exist. Unlike getPlayerTempo,
     * exceptions from getTempo are not caught.
     */
    public int getPlayerMilliBPM() {
        if (tempoControl != null && midiPlayer != null) {
            return tempoControl.getTempo();
        }
        return 0;
    }

    public int getMidiMilliBPM() {
        return midiMilliBPM;
    }

    /**
     * Only END_OF_MEDIA has an effect: it returns state to READY so the file can be played again.
     * All other events are ignored.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(VOLUME_CHANGED)) {
        } else if (event.equals(STOPPED) || event.equals(STARTED)) {
        } else if (event.equals(END_OF_MEDIA)) {
            state = SYNTH_STATE_READY;
        } else if (event.equals(CLOSED)) {
        } else if (event.equals(ERROR)) {
        }
    }

    /**
     * Only the value 1 switches ghost notes on. Any other value leaves the flag as it was, so this
     * method never turns them off.
     */
    public void setGhostNote(int showGhostLeadNote) {
        if (showGhostLeadNote == 1) {
            stepMidiGhost = true;
        }
    }

    public void removeInstrumentData(int[] notesToAddArr, int notesToAddInt) {
        this.removeNotes(notesToAddArr, notesToAddInt);
    }

    public void addInstrumentReadyData(int[] notes, int[] notesVelocity, int length) {
        this.addReadyNotes(notes, notesVelocity, length);
    }

    public void addInstrumentData(int[] notes, int[] notesVelocity, int length) {
        this.addNotes(notes, notesVelocity, length);
    }

    /**
     * Removes entries by note number. Numbers that are not present are ignored.
     */
    public void removeNotes(int[] notesToAddArr, int notesToAddInt) {
        for (int i = 0; i < notesToAddInt; i++) {
            notesHash.remove(new Integer(notesToAddArr[i]));
        }
    }

    /**
     * A note already present and not yet ready is only marked for replay, and its velocity is
     * kept. If the same note appears twice in one call, the first occurrence creates a new entry
     * and the second only marks that entry for replay.
     */
    public void addNotes(int[] notes, int[] notesVelocity, int length) {
        for (int i = 0; i < length; i++) {
            // a ready note is replaced, a note still pending is marked for replay
            if (notesHash.containsKey(new Integer(notes[i]))) {
                if (((VMidiNote) notesHash.get(new Integer(notes[i]))).ready) {
                    notesHash.put(new Integer(notes[i]), new VMidiNote(notes[i], notesVelocity[i]));
                } else {
                    ((VMidiNote) notesHash.get(new Integer(notes[i]))).replay = true;
                }
            } else {
                notesHash.put(new Integer(notes[i]), new VMidiNote(notes[i], notesVelocity[i]));
            }
        }
    }

    /**
     * Unlike addNotes, this never replaces an existing entry. Any present note is marked for
     * replay, and only new notes are created with ready set.
     */
    public void addReadyNotes(int[] notes, int[] notesVelocity, int length) {
        for (int i = 0; i < length; i++) {
            if (notesHash.containsKey(new Integer(notes[i]))) {
                ((VMidiNote) notesHash.get(new Integer(notes[i]))).replay = true;
            } else {
                VMidiNote tempMark = new VMidiNote(notes[i], notesVelocity[i]);
                tempMark.ready = true;
                notesHash.put(new Integer(notes[i]), tempMark);
            }
        }


    }

    /**
     * previousState is read before the lock, so a change made by another thread in between is
     * overwritten when state is restored. newTrack must be a valid index into eventListenerThread.
     */
    public void updateMidiTrack(int newTrack) {
        int previousState = state;
        synchronized (statelock) {
            state = SYNTH_STATE_SUSPEND;
            if (eventListenerThread != null) {
                eventListenerThread[currTrack].setPriority(Thread.MIN_PRIORITY);
            }

            currTrack = newTrack;

            if (eventListenerThread != null) {
                eventListenerThread[currTrack].setPriority(Thread.MAX_PRIORITY);
            }

            state = previousState;
            statelock.notifyAll();
        }

    }

    /**
     * This and the getters below read the current track's listener while listeners exist, and
     * otherwise read the fields that stepMidi updates.
     */
    public long getMidiElapsedTime() {
        if (eventListener != null) {
            return eventListener[currTrack].midiElapsedTime;
        } else {
            return midiElapsedTime;
        }
    }

    public int getCurrentMidiEventNum() {
        if (eventListener != null) {
            // A listener's index points past the current event, hence the - 1. In step mode
            // nextMidiEventIndex already points at the current event.
            return eventListener[currTrack].nextMidiEventIndex - 1;
        } else {
            return nextMidiEventIndex;
        }

    }

    public int getNextMidiEventNum() {
        if (eventListener != null) {
            return eventListener[currTrack].nextMidiEventIndex;
        } else {
            return nextMidiEventIndex;
        }

    }

    public VMidiEvent getNextMidiEvent() {
        if (eventListener != null) {
            return eventListener[currTrack].nextMidiEvent;
        } else {
            return nextMidievent;
        }

    }

    public VMidiEvent getCurrMidiEvent() {
        if (eventListener != null) {
            return eventListener[currTrack].currMidiEvent;
        } else {
            // In step mode the current and the next event are the same object, the last one
            // stepMidi read.
            return nextMidievent;
        }

    }

    public int getState() {
        return state;
    }

    public int getCurrTrack() {
        return currTrack;
    }

    public void setCurrTrack(int newTrack) {
        currTrack = newTrack;
    }

    /**
     * Silences all channels first, whatever the state. Teardown runs only when state's value is at
     * least SYNTH_STATE_RUNNING, so it depends on how the constants are ordered.
     */
    public void stop() {
        midiStopAll();
        if (state >= SYNTH_STATE_RUNNING) {
            synchronized (statelock) {
                if (midiPlayer != null) {
                    try {
                        this.stopMidi();
                    } catch (MediaException ex) {
                        UIUtils.log("Could not stopMidi: " + ex.
                                getMessage());
                    }
                }
                if (eventListener != null) {
                    stopEventListener();
                }
                state = SYNTH_STATE_READY;
                statelock.notifyAll();
            }
        }
    }

    /**
     * A running synth is first put into SUSPEND and waiters are notified. Then, under a second
     * lock, the listeners are rebuilt for trackIndex and playback restarts. state becomes RUNNING
     * only if the player actually reached STARTED; otherwise it keeps what playMidi left.
     */
    public void play(int trackIndex) {

        if (state == SYNTH_STATE_RUNNING) {

            synchronized (statelock) {
                state = SYNTH_STATE_SUSPEND;
                statelock.notifyAll();
            }
        }

        synchronized (statelock) {
            currTrack = trackIndex;
            if (eventListener != null) {
                stopEventListener();
            }
            // Listeners are started before playMidi, using the currTrack just assigned, so the
            // right thread gets maximum priority.
            startEventListener();
            playMidi(currTrack);
            if (midiPlayer != null && midiPlayer.getState() == Player.STARTED) {
                state = SYNTH_STATE_RUNNING;
            }
            statelock.notifyAll();
        }




    }

    public long getCurrSleepTime() {
        if (eventListener != null) {
            return eventListener[currTrack].sleepTime;
        } else {
            return sleepTime;
        }

    }

    public long getCurrLagTime() {
        if (eventListener != null) {
            return eventListener[currTrack].lag;
        } else {
            return lag;
        }

    }

    public long getseqElapsedTime() {
        if (eventListener != null) {
            return eventListener[currTrack].seqElapsedTime;
        } else {
            return seqElapsedTime;
        }

    }

    public long getNextMidiTime() {
        if (eventListener != null) {
            return eventListener[currTrack].nextMidiTime;
        } else {
            return nextMidiTime;
        }
    }

    public long getNextDeltaMsecs() {
        if (eventListener != null) {
            return eventListener[currTrack].nextDeltaMsecs;
        } else {
            // Without listeners this returns deltaTime, the tick delta of the last stepped event,
            // not a value in milliseconds.
            return deltaTime;
        }
    }

    /**
     * Always reads the parsed file data for currTrack, whether or not listeners exist.
     */
    public long getCurrTotalTicks() {
        return midiSequencer.midiFile.getMidiData().getMidiTracks()[this.currTrack].totalTicks;

    }

    public long getCurrMidiTicks() {
        if (eventListener != null) {
            return eventListener[currTrack].midiTicks;
        } else {
            return midiTicks;
        }
    }

    /**
     * MMAPI media time is in microseconds. 0 is returned whenever the player is absent or not
     * started, including while paused.
     */
    public long getMediaTime() {
        if (midiPlayer != null && midiPlayer.getState() == Player.STARTED) {
            return midiPlayer.getMediaTime();
        } else {
            return 0;
        }
    }

    public long getMidiDuration() {
        return midiDuration;
    }

    public boolean supportsBankQuery() {
        return bankQuerySupport;
    }

    /**
     * Looks up bank 0 only, and returns "" unless every condition holds and the query succeeds.
     * Program 0 is accepted here, although setProgram never sends it.
     */
    public String getProgramName(int trackIndex) {

        if (midiPlayer != null && mControl != null && bankQuerySupport && midiSequencer != null && midiSequencer.getState() == SEQ_STATE_READY
                && midiSequencer.getTrack(trackIndex) != null && midiSequencer.getTrack(trackIndex).getProgramNum() >= 0) {
            try {
                return mControl.getProgramName(0, midiSequencer.getTrack(trackIndex).getProgramNum());
            } catch (Exception e) {
                UIUtils.log("Could not get Program name. Check for Bank Query Support: " + e.getMessage());

            }
        }
        return "";
    }

    public void clearNotes() {
        notesHash.clear();
    }

    /**
     * Resets only the step-mode position, ticks and elapsed time. nextMidiTime and seqElapsedTime
     * keep their values.
     */
    public void reset() {
        midiTicks = 0;
        nextMidiEventIndex = 0;
        midiElapsedTime = 0;
    }

    public void setCurrMidiEventIndex(int currentMidiEventNum) {
        nextMidiEventIndex = currentMidiEventNum;
    }

    public void setMidiTicks(long currMidiTicks) {
        midiTicks = currMidiTicks;

    }

    public void setMidiElapsedTime(long midiElapsedTime) {
        this.midiElapsedTime = midiElapsedTime;
    }

    /**
     * Only drops the listeners. The player and any sounding notes are left as they are.
     */
    public void destroy() {
        stopEventListener();
    }

    /**
     * Changes state without taking statelock or notifying waiters.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setTicksStart(long midiTicks) {
        this.ticksStart = midiTicks;
    }

    public void setMidiEventStart(int midiEventStart) {
        this.midiEventStart = midiEventStart;
    }

    public long getTicksStart() {
        return ticksStart;
    }

    public long getTicksEnd() {
        return ticksEnd;
    }

    public int getMidiEventStart() {
        return midiEventStart;
    }

    /**
     * Returns the live table, so changes made by the caller affect the notes this class tracks.
     */
    public Hashtable getNotesHash() {
        return notesHash;
    }

    public boolean getStepNotesPlayed() {
        return stepNotesPlayed;
    }

    VMidiSequencer getMidiSequencer() {
        return midiSequencer;
    }

    public boolean isBankQuerySupport() {
        return bankQuerySupport;
    }

    public void setBankQuerySupport(boolean bankQuerySupport) {
        this.bankQuerySupport = bankQuerySupport;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        this.deltaTime = deltaTime;
    }

    public VMidiEventListener[] getEventListener() {
        return eventListener;
    }

    /**
     * A non-null array switches the getters to listener mode, so it must have an entry at
     * currTrack.
     */
    public void setEventListener(VMidiEventListener[] eventListener) {
        this.eventListener = eventListener;
    }

    public boolean isEventListenerQuit() {
        return eventListenerQuit;
    }

    public void setEventListenerQuit(boolean eventListenerQuit) {
        this.eventListenerQuit = eventListenerQuit;
    }

    public Thread[] getEventListenerThread() {
        return eventListenerThread;
    }

    public void setEventListenerThread(Thread[] eventListenerThread) {
        this.eventListenerThread = eventListenerThread;
    }

    public long getLag() {
        return lag;
    }

    public void setLag(long lag) {
        this.lag = lag;
    }

    public int getLastMidiEventIndex() {
        return lastMidiEventIndex;
    }

    public void setLastMidiEventIndex(int lastMidiEventIndex) {
        this.lastMidiEventIndex = lastMidiEventIndex;
    }

    public byte[] getLongmidievent() {
        return longmidievent;
    }

    public void setLongmidievent(byte[] longmidievent) {
        this.longmidievent = longmidievent;
    }

    public MIDIControl getmControl() {
        return mControl;
    }

    public void setmControl(MIDIControl mControl) {
        this.mControl = mControl;
    }

    public int getMidiEventEnd() {
        return midiEventEnd;
    }

    public void setMidiEventEnd(int midiEventEnd) {
        this.midiEventEnd = midiEventEnd;
    }

    public int getMidiPlaybackMethod() {
        return midiPlaybackMethod;
    }

    /**
     * Values other than the three STEP_METHOD_* constants make stepMidi play nothing.
     */
    public void setMidiPlaybackMethod(int midiPlaybackMethod) {
        this.midiPlaybackMethod = midiPlaybackMethod;
    }

    public Player getMidiPlayer() {
        return midiPlayer;
    }

    public void setMidiPlayer(Player midiPlayer) {
        this.midiPlayer = midiPlayer;
    }

    public VMidiEvent getMidievent() {
        return nextMidievent;
    }

    public void setMidievent(VMidiEvent midievent) {
        this.nextMidievent = midievent;
    }

    public long getMillisecs() {
        return millisecs;
    }

    public void setMillisecs(long millisecs) {
        this.millisecs = millisecs;
    }

    public void setNextMidiTime(int nextMidiTime) {
        this.nextMidiTime = nextMidiTime;
    }

    public boolean isNoteDisplayed() {
        return noteDisplayed;
    }

    public void setNoteDisplayed(boolean noteDisplayed) {
        this.noteDisplayed = noteDisplayed;
    }

    public boolean isNotesPlayed() {
        return notesPlayed;
    }

    public void setNotesPlayed(boolean notesPlayed) {
        this.notesPlayed = notesPlayed;
    }

    public boolean isPauseToggle() {
        return pauseToggle;
    }

    public void setPauseToggle(boolean pauseToggle) {
        this.pauseToggle = pauseToggle;
    }

    public int getPtrArr() {
        return ptrArr;
    }

    /**
     * playLongMidi sends this many bytes from longmidievent, so it must not exceed that buffer's
     * length.
     */
    public void setPtrArr(int ptrArr) {
        this.ptrArr = ptrArr;
    }

    public long getSeqElapsedTime() {
        return seqElapsedTime;
    }

    public void setSeqElapsedTime(long seqElapsedTime) {
        this.seqElapsedTime = seqElapsedTime;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public InputStream getSoundStreams() {
        return soundStreams;
    }

    public void setSoundStreams(InputStream soundStreams) {
        this.soundStreams = soundStreams;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isStepMidiGhost() {
        return stepMidiGhost;
    }

    /**
     * Unlike setGhostNote, this can also switch ghost notes off.
     */
    public void setStepMidiGhost(boolean stepMidiGhost) {
        this.stepMidiGhost = stepMidiGhost;
    }

    public boolean isStepNotesPlayed() {
        return stepNotesPlayed;
    }

    public void setStepNotesPlayed(boolean stepNotesPlayed) {
        this.stepNotesPlayed = stepNotesPlayed;
    }

    public Thread getStepThread() {
        return stepThread;
    }

    public void setStepThread(Thread stepThread) {
        this.stepThread = stepThread;
    }

    public TempoControl getTempoControl() {
        return tempoControl;
    }

    public void setTempoControl(TempoControl tempoControl) {
        this.tempoControl = tempoControl;
    }

    public boolean isTempoHasBeenSet() {
        return tempoHasBeenSet;
    }

    public void setTempoHasBeenSet(boolean tempoHasBeenSet) {
        this.tempoHasBeenSet = tempoHasBeenSet;
    }

    public VolumeControl getVolumeControl() {
        return volumeControl;
    }

    public void setVolumeControl(VolumeControl volumeControl) {
        this.volumeControl = volumeControl;
    }

    public void setMidiDuration(long midiDuration) {
        this.midiDuration = midiDuration;
    }

    public void setMidiMilliBPM(int midiMilliBPM) {
        this.midiMilliBPM = midiMilliBPM;
    }

    public void setMultitrack(boolean multitrack) {
        this.multitrack = multitrack;
    }

    /**
     * Replaces the table wholesale. References obtained earlier from getNotesHash keep pointing at
     * the old one.
     */
    public void setNotesHash(Hashtable notesHash) {
        this.notesHash = notesHash;
    }

    public void setPlayerMilliBPM(int playerMilliBPM) {
        this.playerMilliBPM = playerMilliBPM;
    }

    public void setTicksEnd(long ticksEnd) {
        this.ticksEnd = ticksEnd;
    }
}
