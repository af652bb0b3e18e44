package com.soltevo.vmidi;

public class VMidiTrack {
	
	protected String trackName;
	protected long totalTicks;
	protected int programNum;
	protected int channelNum;
	
	//INSTANT LIST: index 0 and the slot after the last instant stay null
	protected VMidiEvent[] midievents;
	protected int TrackSize;
	
	protected VMidiTrack(VMidiEvent[] midievents, int TrackSize){
		this.midievents = midievents;
		this.TrackSize = TrackSize;
	}
	
	public int getTrackSize(){
		return TrackSize;
	}
	public VMidiEvent[] getMidievents(){
		return midievents;
	}
	public int getProgramNum(){
		return programNum;
	}
}
