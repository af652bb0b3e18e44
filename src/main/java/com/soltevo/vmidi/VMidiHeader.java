/*
 * Holds the values read from a MIDI file's header chunk: chunk id and size, format type, track
 * count and the time-division fields. Every field is set through the constructor, and only the
 * time-division fields have setters afterwards. print logs each field, with the chunk id shown in
 * hex.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.ByteUtils;
import com.soltevo.utils.UIUtils;

public class VMidiHeader implements VMidiConst{

	protected byte[]  chunkId;  // bytes
	protected long chunkSize;
	protected int formatType;
	protected int tracksNum;
	protected int timeDivisionMode;
	/**
	 * Stored as given; nothing here checks these values against timeDivisionMode.
	 */
	protected long ticksPerBeat;
	protected long SMPTE;
	protected long ticksPerFrame;

	/** Class constructor **/
	  public VMidiHeader(  byte[]  chunkId,
		                    long chunkSize,
		                     int formatType,
		                     int tracksNum,
		                     int timeDivisionMode,
		                    long ticksPerBeat,
		                    long SMPTE,
		                    long ticksPerFrame
	  		) {
		  	// Keeps the caller's array reference, so later writes to that array show through
		  	// getChunkId.
		  	this.chunkId = chunkId;
		  	this.chunkSize = chunkSize;
		  	this.formatType = formatType;
		  	this.tracksNum = tracksNum;
		  	this.timeDivisionMode = timeDivisionMode;
		  	this.ticksPerBeat = ticksPerBeat;
		  	this.SMPTE = SMPTE;
		  	this.ticksPerFrame = ticksPerFrame;		  	
	  	}
	

	/** Returns the chunkId of the MIDI file **/
	public  byte[]  getChunkId(){
	  return chunkId;
	}

	/** Returns the chunk size of the MIDI file **/
	public long getChunkSize(){
	  return chunkSize;
	}

	/** Returns the format type of the MIDI file **/
	public int getFormatType(){
	  return formatType;
	}

	/** Returns the number of tracks of the MIDI file **/
	public int getTracksNum(){
	  return tracksNum;
	}

	/** Logs the header fields **/
	public void print(){
	  // Writes one log line per field, in constructor order.
	  UIUtils.log("ChunkId: "+ByteUtils.toHex(getChunkId()));
	  UIUtils.log("ChunkSize: "+chunkSize);
	  UIUtils.log("formatType: "+formatType);
	  UIUtils.log("Tracks Num: "+tracksNum);
	  UIUtils.log("Time Division Mode: "+timeDivisionMode);
	  UIUtils.log("Ticks Per Beat: "+ticksPerBeat);
	  UIUtils.log("SMPTE: "+ SMPTE);
	  UIUtils.log("Ticks Per Frame: "+ ticksPerFrame);
	}

	 public void setTimeDivisionMode(int timeDivisionMode) {
		  this.timeDivisionMode = timeDivisionMode;
	 }


	public int getTimeDivisionMode() {
	  return timeDivisionMode;
	  }

	public void setTicksPerBeat(long ticksPerBeat) {
	  this.ticksPerBeat = ticksPerBeat;
	  }


	public long getTicksPerBeat() {
	  return ticksPerBeat;
	  }

	public void setSMPT(long sMPTE) {
	  SMPTE = sMPTE;
	  }


	public long getSMPTE() {
	  return SMPTE;
	  }


	public void setTicksPerFrame(long ticksPerFrame) {
	  this.ticksPerFrame = ticksPerFrame;
	  }


	public long getTicksPerFrame() {
	  return ticksPerFrame;
	  }

}
