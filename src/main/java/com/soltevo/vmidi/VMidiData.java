/*
 * Holds a MIDI file's track array, its track count and its raw bytes, all reached through
 * accessors. The count is stored apart from the array, and replacing the array does not change it.
 */
package com.soltevo.vmidi;

public class VMidiData {
	
	//HEADER
	protected int numOfTracks;
	
	//TRACK LIST
	protected VMidiTrack[] midiTracks;
	
	/**
	 * The constructor leaves this null; only setData fills it.
	 */
	protected byte[] data;
    
    protected VMidiData(VMidiTrack[] midiTracks, int numOfTracks){
    	this.midiTracks = midiTracks;
    	this.numOfTracks = numOfTracks;
    }
    
    protected VMidiTrack[] getMidiTracks(){
    	// Returns the stored array itself, so changes made by the caller reach this object.
    	return midiTracks;
    }
    protected void setNumOfTracks(int numOfTracks){
    	this.numOfTracks = numOfTracks ;
    }
    protected int getNumOfTracks(){
    	return numOfTracks ;
    }
    protected void setData(byte [] data){
    	this.data  = data;
    }
    protected byte [] getData(){
    	return data;
    }
	public void setMidiTracks(VMidiTrack[] midiTracks) {
		this.midiTracks = midiTracks;
	}
}
