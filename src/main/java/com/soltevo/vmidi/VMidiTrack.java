package com.soltevo.vmidi;

public class VMidiTrack {
	
	protected String trackName;
	protected long totalTicks;
	protected int programNum;
	protected int channelNum;
	
	//INSTANT LIST: index 0 and the slot after the last instant stay null
	protected VMidiEvent[] midievents;
	/**
	 * trackSize is the index of the trailing null. Events that share an instant chain from that
	 * slot's event through nextMidiEvent.
	 */
	protected int trackSize;
	
	protected VMidiTrack(VMidiEvent[] midievents, int trackSize){
		this.midievents = midievents;
		this.trackSize = trackSize;
	}
	
	public int getTrackSize(){
		return trackSize;
	}
	public VMidiEvent[] getMidievents(){
		return midievents;
	}
	public int getProgramNum(){
		return programNum;
	}
}
