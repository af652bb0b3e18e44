/*
 * Holds one MIDI note's number, velocity, pitch bend and replay/ready flags, with an ABC-notation
 * name computed from the note number at construction.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.UIUtils;

public class VMidiNote implements VMidiConst{
	
	protected int note;
	protected String noteABC;
	protected boolean replay = false;
	protected int velocity;
	/**
	 * Not set by the constructor, so it stays 0 until setPitchBend is called.
	 */
	protected int pitchBend;
	protected boolean ready = false;
	
	public VMidiNote(int note, int velocity){
		this.note = note;
		this.velocity = velocity;
		// This is the only place noteABC is derived; setNote leaves it unchanged.
		this.noteABC = VMidiScore.getABCNotation(note);
	}
	
	/**
	 * Gives the same text that print logs: the note number followed by its ABC name in
	 * parentheses.
	 */
	public String to_string() {
		return note+"("+noteABC+")";
	}
	
	public void print() {
		UIUtils.log(note+"("+noteABC+")");
	}

	public void setNote(int note) {
		this.note = note;
	}

	public int getNote() {
		return note;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}


	public String getNoteABC() {
		return noteABC;
	}

	public void setNoteABC(String noteABC) {
		this.noteABC = noteABC;
	}

	public int getPitchBend() {
		return pitchBend;
	}

	public void setPitchBend(int pitchBend) {
		this.pitchBend = pitchBend;
	}

	public boolean isReplay() {
		return replay;
	}

	public void setReplay(boolean replay) {
		this.replay = replay;
	}

	public int getVelocity() {
		return velocity;
	}

	public void setVelocity(int velocity) {
		this.velocity = velocity;
	}

}
