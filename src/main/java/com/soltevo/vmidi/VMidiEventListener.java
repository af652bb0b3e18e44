/*
 * Drives playback of one MIDI track in a loop. The loop waits until the synth is in a playing
 * state and takes the next event from the sequencer's track array. It then walks that event's
 * linked chain, collecting note-on and note-off bytes and note numbers and applying tempo changes.
 * Finally it sleeps for the event's delta time, corrected by the drift between its own clock and
 * the media player's clock. The synth's statelock gates the state waits, while the listener's own
 * lock guards each batch and the timed sleep. Getters and setters expose the timing and position
 * fields, and resetEventListener clears them between runs.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.ByteUtils;

import javax.microedition.media.Player;

/**
 * Implements VMidiConst so its synth-state, event-type and meta-type constants can be used
 * unqualified.
 */
public class VMidiEventListener implements VMidiConst{

	/**
	 * Player position in milliseconds, read from the media player only while it is started; it
	 * keeps its last value otherwise.
	 */
	protected long seqElapsedTime;
	protected int nextMidiTime;

	/**
	 * Listener clock minus player clock in ms; negative when the player is ahead, which shortens
	 * the next sleep.
	 */
	protected long lag;
	protected long sleepTime;
	protected VMidiEvent nextMidiEvent;


	/**
	 * Index into the track's event array; it is incremented before each read, so after a reset the
	 * first slot read is 1.
	 */
	protected int nextMidiEventIndex;

	protected int ticksStart = 0;
	protected int ticksEnd = 0;

	protected int track;

	protected VMidiSynth midiSynth;
	protected VMidiSequencer midiSequencer;

	/**
	 * Raw three-byte note messages for the current batch, reallocated each pass; ptrArr is the
	 * next free offset and so the batch's byte count.
	 */
	protected byte[] longmidievent;
	protected int ptrArr;

	protected long midiElapsedTime; // milliseconds
	protected long deltaTime; // in ticks
	protected long nextDeltaMsecs;
	protected long midiTicks; // total ticks
	/**
	 * Guards each batch and the timed sleep; a notifyAll on it from another thread ends a pending
	 * wait early.
	 */
	protected final Object lock = new Object();

	protected VMidiEvent currMidiEvent;

	/**
	 * The sequencer is taken from the synth once here; a later setMidiSynth does not refresh it.
	 */
	VMidiEventListener(VMidiSynth midiSynth, int track) {
		this.midiSynth = midiSynth;
		this.midiSequencer = this.midiSynth.getMidiSequencer();
		this.track = track;
	}

	
	public long getDeltaTime() {
		return deltaTime;
	}


	public void setDeltaTime(long deltaTime) {
		this.deltaTime = deltaTime;
	}


	public long getLag() {
		return lag;
	}


	public void setLag(long lag) {
		this.lag = lag;
	}


	public byte[] getLongmidievent() {
		return longmidievent;
	}


	public void setLongmidievent(byte[] longmidievent) {
		this.longmidievent = longmidievent;
	}


	public long getMidiElapsedTime() {
		return midiElapsedTime;
	}


	public void setMidiElapsedTime(long midiElapsedTime) {
		this.midiElapsedTime = midiElapsedTime;
	}


	public VMidiSequencer getMidiSequencer() {
		return midiSequencer;
	}


	public void setMidiSequencer(VMidiSequencer midiSequencer) {
		this.midiSequencer = midiSequencer;
	}


	public VMidiSynth getMidiSynth() {
		return midiSynth;
	}


	public void setMidiSynth(VMidiSynth midiSynth) {
		this.midiSynth = midiSynth;
	}


	public long getMidiTicks() {
		return midiTicks;
	}


	public void setMidiTicks(long midiTicks) {
		this.midiTicks = midiTicks;
	}


	public long getNextDeltaMsecs() {
		return nextDeltaMsecs;
	}


	public void setNextDeltaMsecs(long nextDeltaMsecs) {
		this.nextDeltaMsecs = nextDeltaMsecs;
	}


	public VMidiEvent getNextMidiEvent() {
		return nextMidiEvent;
	}


	public void setNextMidiEvent(VMidiEvent nextMidiEvent) {
		this.nextMidiEvent = nextMidiEvent;
	}


	public int getNextMidiEventIndex() {
		return nextMidiEventIndex;
	}


	public void setNextMidiEventIndex(int nextMidiEventIndex) {
		this.nextMidiEventIndex = nextMidiEventIndex;
	}


	public int getNextMidiTime() {
		return nextMidiTime;
	}


	public void setNextMidiTime(int nextMidiTime) {
		this.nextMidiTime = nextMidiTime;
	}


	/**
	 * Returns currMidiEvent, the event that was "next" before the latest advance in eventListener.
	 */
	public VMidiEvent getPreviousMidiEvent() {
		return currMidiEvent;
	}


	public void setCurrMidiEvent(VMidiEvent currMidiEvent) {
		this.currMidiEvent = currMidiEvent;
	}


	public int getPtrArr() {
		return ptrArr;
	}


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


	public int getTicksEnd() {
		return ticksEnd;
	}


	public void setTicksEnd(int ticksEnd) {
		this.ticksEnd = ticksEnd;
	}


	public int getTicksStart() {
		return ticksStart;
	}


	public void setTicksStart(int ticksStart) {
		this.ticksStart = ticksStart;
	}


	public int getTrack() {
		return track;
	}


	public void setTrack(int track) {
		this.track = track;
	}


	/**
	 * Clears the same counters as the start of eventListener, plus midiTicks, which eventListener
	 * itself never clears.
	 */
	public void resetEventListener() {
		seqElapsedTime = 0;
		midiElapsedTime = 0; // initial physical time

		nextMidiTime = 0; // 1st midi event time

		lag = 0;
		sleepTime = 0;
		
		nextMidiEventIndex = 0;
		
		midiTicks = 0;
	}
	
	/**
	 * Blocks in waits and sleeps until midiSynth.eventListenerQuit is set, so it occupies the
	 * calling thread for the whole run.
	 */
	public void eventListener() {
		seqElapsedTime = 0;
		midiElapsedTime = 0; // initial physical time

		nextMidiTime = 0; // 1st midi event time

		lag = 0;
		sleepTime = 0;

		nextMidiEventIndex = 0;

		while ((!midiSynth.eventListenerQuit)) {
			synchronized (midiSynth.statelock) {
				// wait while the synth is not in a state that lets events through
				while ((!midiSynth.eventListenerQuit) &&
					(midiSynth.state == SYNTH_STATE_READY
						|| (midiSynth.state == SYNTH_STATE_STOPPED)
						|| (midiSynth.state == SYNTH_STATE_PAUSED) || (midiSynth.state == SYNTH_STATE_SUSPEND))) {

					// An interrupt leaves the state wait at once, even if the synth is still not
					// in a playing state.
					try {
						midiSynth.statelock.wait(50);
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
					}

				}
				midiSynth.statelock.notifyAll();

				if (midiSynth.eventListenerQuit)
					break;
			}
			midiSynth.noteDisplayed = true;
			// Advances before reading; the previous next event becomes currMidiEvent.
			nextMidiEventIndex++;
			currMidiEvent = nextMidiEvent;
			nextMidiEvent = midiSequencer.tracks[track].getMidievents()[nextMidiEventIndex];

			synchronized (midiSynth.statelock) {
				// Polls in 50 ms slices while the slot read above is null, and gives up only when
				// quit is set.
				while ((!midiSynth.eventListenerQuit) && (nextMidiEvent == null)) {

					try {
						midiSynth.statelock.wait(50);
					} catch (InterruptedException e) {
					} catch (Exception e) {
					}

				}
				midiSynth.statelock.notifyAll();

				if (midiSynth.eventListenerQuit)
					break;
			}

			// Only the chain's first event sets the wait below; later events in its chain are
			// handled in the same batch with no delay between them.
			deltaTime = nextMidiEvent.getDeltaTime(); // for the next event

			midiTicks = midiTicks + deltaTime; // running tick count

			// Per-batch limits: 150 bytes holds 50 three-byte messages, and at most 25 notes each
			// are recorded to add and to remove; extras are dropped silently.
			longmidievent = new byte[150];
			int[] notesToAddArr = new int[25];
			int[] notesVelocityToAddArr = new int[25];
			int[] notesToRemoveArr = new int[25];
			ptrArr = 0;
			int notesToAddInt = 0;
			int notesToRemoveInt = 0;

			VMidiEvent midiEventCurr = nextMidiEvent;

			while ((midiEventCurr != null)
					&& (ptrArr < 1000)) {

				// While the batch's first event is an end-of-track meta event, the thread parks
				// here in 50 ms slices until quit.
				synchronized (lock) {
					// wait while the track has reached its end-of-track meta event
					while ((!midiSynth.eventListenerQuit)
							&& (nextMidiEvent.getEventTypeValue() == META_EVENT
									&& nextMidiEvent.getMetaEventType() == END_OF_TRACK)) {
						try {
							lock.wait(50);
						} catch (InterruptedException e) {
							break;
						}

					}

					if (midiSynth.eventListenerQuit)
						return;

					// The status byte puts the event type in the high nibble and the channel in
					// the low one; bytes are written only if all three fit.
					if ((midiEventCurr.getEventTypeValue() == NOTE_ON)
							&& (midiEventCurr.getEventParam2() != 0)) {// note on, velocity !=0
						if (ptrArr + 3 <= longmidievent.length) {
							longmidievent[ptrArr++] = (byte) ((midiEventCurr
									.getEventTypeValue() << 4) | (midiEventCurr
									.getMidiChannel()));
							longmidievent[ptrArr++] = (byte) midiEventCurr
									.getEventParam1();
							longmidievent[ptrArr++] = (byte) midiEventCurr
									.getEventParam2();
						}

						if (notesToAddInt < notesToAddArr.length) {
							notesToAddArr[notesToAddInt] = midiEventCurr
									.getEventParam1(); // add to notes to add array
							notesVelocityToAddArr[notesToAddInt] = midiEventCurr
									.getEventParam2(); // add to notes velocity to add array
							notesToAddInt++;
						}

					} else if ((midiEventCurr.getEventTypeValue() == NOTE_OFF)
							|| ((midiEventCurr.getEventTypeValue() == NOTE_ON)
									&& (midiEventCurr.getEventParam2() == 0))) {// note off or velocity 0

						// A note-on with velocity 0 is handled as a note-off.
						if (ptrArr + 3 <= longmidievent.length) {
							longmidievent[ptrArr++] = (byte) ((midiEventCurr
									.getEventTypeValue() << 4) | (midiEventCurr
									.getMidiChannel()));
							longmidievent[ptrArr++] = (byte) midiEventCurr
									.getEventParam1();
							longmidievent[ptrArr++] = (byte) midiEventCurr
									.getEventParam2();
						}

						if (notesToRemoveInt < notesToRemoveArr.length) {
							notesToRemoveArr[notesToRemoveInt] = midiEventCurr
									.getEventParam1(); // add to notes to remove array
							notesToRemoveInt++;
						}

					} 
					// meta event: set tempo
					else if ((midiEventCurr.getEventTypeValue() == META_EVENT)
							&& (midiEventCurr.getMetaEventType() == SET_TEMPO)) {

						// Example: 500000 µs per beat gives 60000000 / 500000 = 120 BPM, passed on
						// scaled by 1000 as 120000.0. Any exception here is swallowed, and the
						// chain continues.
						int microSecsPerBeat = (int) ByteUtils
								.intArrayToInt(midiEventCurr.getMetaEventData(),
										midiEventCurr.getMetaEventLength());
						 try{
							double tempMilliTempo = ((double) 60000000 / microSecsPerBeat)*
								1000.0;
							midiSynth.midiMilliBPM = ByteUtils.double2int(tempMilliTempo,1);
							midiSequencer.setMicroSecsPerBeat(microSecsPerBeat);
						}catch(Exception ex) {
						}
					}

					midiEventCurr = midiEventCurr.getNextMidiEvent();
					lock.notifyAll();
				}
			}

			synchronized (lock) {

				// Example: 1000 µs per tick and a 96-tick delta give 96 ms; nextMidiTime sums
				// these.
				nextDeltaMsecs = midiSequencer.microSecsPerTick * deltaTime / 1000L;

				nextMidiTime += nextDeltaMsecs;

				if((midiSynth.midiPlayer != null) && (midiSynth.midiPlayer.getState() == Player.STARTED) ){
					 // getMediaTime is in microseconds, so dividing by 1000 gives ms.
					 seqElapsedTime = midiSynth.midiPlayer.getMediaTime()/1000L;//divide 1000 to change to msec
				}

				// Example: a listener clock of 2000 ms and a player clock of 2050 ms give a lag of
				// -50, so a 96 ms delta sleeps 46 ms; a negative total is clamped to 0.
				lag = midiElapsedTime - seqElapsedTime;

				// compute sleep time
				sleepTime = nextDeltaMsecs + lag;

				if (sleepTime < 0)
					sleepTime = 0;

				// Sleeps only while RUNNING; in any other state the batch is applied without
				// delay.
				if ((midiSynth.state == SYNTH_STATE_RUNNING) && (sleepTime > 0)) {
					try {
						lock.wait(sleepTime);
					} catch (InterruptedException e) {
					}
				}
				// Only the track the synth currently selects updates instrument data, with
				// removals applied before additions.
				if((track == midiSynth.currTrack)) {
					midiSynth.removeInstrumentData(notesToRemoveArr, notesToRemoveInt);
					midiSynth.addInstrumentData(
					notesToAddArr, notesVelocityToAddArr, notesToAddInt);
				}
				// The listener clock advances by the nominal delta, not the time actually slept,
				// so any oversleep shows up as a more negative lag next pass.
				midiElapsedTime = midiElapsedTime+nextDeltaMsecs;
				// Cleared once the batch is applied; it is set true again at the top of the next
				// pass.
				midiSynth.noteDisplayed = false;
			
				lock.notifyAll();
			}
		}// while eventListenerQuit
	}
}
