/*
 * Reads a Standard MIDI File held in memory as a VMidiFile. It turns the header and every MTrk
 * chunk into track objects. parseHeader must run before parseData, because parseData takes the
 * header's chunk size and track count from midiFile.getMidiHeader(). The fields data and pos are
 * shared: parseData sets pos to each chunk's body, and parseTrack advances it event by event. Each
 * track becomes an array of instants, where one event carries a nonzero delta and the events with
 * delta 0 are chained after it through nextMidiEvent.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.ByteUtils;

import java.util.Vector;

/**
 *
 * VMidi Parser: reads the header and the tracks of a Standard MIDI File (format 0 and 1).
 *
 */
public class VMidiParser implements VMidiConst{
	
	/**
	 * The whole file's bytes, set again by each parse call.
	 */
	protected byte[] data;
	/**
	 * parseTrack leaves pos where its last event ended, and parseData then moves it to the next
	 * chunk.
	 */
	protected int pos;//current read position in data
	
	/** Parses the MThd chunk **/
	public VMidiHeader parseHeader(VMidiFile midiFile){
		data = midiFile.getData();
		// The MThd layout is id at 0–3, length at 4–7, format at 8–9, track count at 10–11 and
		// division at 12–13.
		byte[] chunkId = ByteUtils.copy(data, 0, dword);
		long chunkSize = ByteUtils.dwordToInt(ByteUtils.copy(data, 4, dword));
		int formatType = ByteUtils.wordToInt(ByteUtils.copy(data, 8, word));
		int tracksNum = ByteUtils.wordToInt(ByteUtils.copy(data, 10, word));
		byte[] division = ByteUtils.copy(data, 12, word);
		VMidiHeader midiHeader;
		// A tick division such as 0x0060 gives 96 ticks per beat. In the SMPTE branch the signed
		// first byte 0xE7 (-25) gives 25 frames per second, and 0x28 gives 40 ticks per frame.
		if(ByteUtils.getBitFromByte(division[0], 0) == 0){
			midiHeader = new VMidiHeader(chunkId, chunkSize, formatType, tracksNum, TICKS_PER_BEAT, ByteUtils.wordToInt(division), 0, 0);
		}else{
			//SMPTE: negative frames per second, then ticks per frame
			midiHeader = new VMidiHeader(chunkId, chunkSize, formatType, tracksNum, FRAMES_PER_SECOND, 0, -division[0], division[1] & FIRST_BYTE_MASK);
		}
		if(DEBUG_HEADER_INFO) midiHeader.print();
		return midiHeader;
	}
	
	/** Parses the MTrk chunks that follow the header **/
	public VMidiData parseData(VMidiFile midiFile){
		data = midiFile.getData();
		// Tracks start after the 8-byte id and length of the header plus its declared size. The
		// usual size is 6, which gives offset 14.
		pos = 8 + (int)midiFile.getMidiHeader().getChunkSize();
		int tracksNum = midiFile.getMidiHeader().getTracksNum();
		VMidiTrack[] midiTracks = new VMidiTrack[tracksNum];
		int i = 0;
		// Only MTrk chunks fill track slots. Any other chunk type is stepped over by its length.
		while(i < tracksNum){
			String chunkId = ByteUtils.ByteArrayToString(ByteUtils.copy(data, pos, dword));
			// Computed before pos moves: the 8 bytes of id and length plus the declared body
			// length.
			int end = pos + 8 + (int)ByteUtils.dwordToInt(ByteUtils.copy(data, pos + 4, dword));
			pos += 8;
			if(chunkId.equals("MTrk")){
				midiTracks[i++] = parseTrack(end);
			}
			// Jumping to end lands on the next chunk, whatever parseTrack consumed.
			pos = end;
		}
		return new VMidiData(midiTracks, tracksNum);
	}
	
	/** Reads the events up to end, one instant a slot: an event with a delta starts an instant, the events with delta 0 hang off it **/
	protected VMidiTrack parseTrack(int end){
		Vector instants = new Vector();
		// Slot 0 stays null so that instants are numbered from 1.
		instants.addElement(null);
		// The most recent event of the current instant, which the next delta-0 event is chained
		// to.
		VMidiEvent last = null;
		long totalTicks = 0;
		// -1 means no program change and no channel message was seen. SMPTE test tracks report -1.
		int programNum = -1;
		int channelNum = -1;
		String trackName = "";
		int runningStatus = 0;
		// One-element out parameter that receives the byte length of each VLV read.
		int[] sizeOfVLV = new int[1];
		while(pos < end){
			int eventStart = pos;
			long deltaTime = ByteUtils.getVLV(data, pos, sizeOfVLV);
			pos += sizeOfVLV[0];
			// A byte below 0x80 is data, not status. Running status reuses the last channel
			// status, and pos is not advanced.
			int status = data[pos] & FIRST_BYTE_MASK;
			if(status >= 0x80){
				pos++;
			}else{
				status = runningStatus;
			}
			int eventTypeValue, midiChannel = 0, param1 = 0, param2 = 0, metaEventType = 0, metaEventLength = 0;
			int timeSigNom = 0, timeSigDenom = 0, timeSigMetro = 0, timeSig32s = 0;
			int[] metaEventData = new int[0];
			String metaEventDataStr = null;
			// Sysex (0xF0 and 0xF7) has no type byte, so metaEventType stays 0. Its length VLV is
			// read the same way as for meta events.
			if(status == META_EVENT || status == SYS_EX || status == 0xF7){
				eventTypeValue = (status == META_EVENT) ? META_EVENT : SYS_EX;
				if(status == META_EVENT){
					metaEventType = data[pos++] & FIRST_BYTE_MASK;
				}
				metaEventLength = (int)ByteUtils.getVLV(data, pos, sizeOfVLV);
				pos += sizeOfVLV[0];
				metaEventData = new int[metaEventLength];
				for(int j=0;j<metaEventLength;j++){
					metaEventData[j] = data[pos + j] & FIRST_BYTE_MASK;
				}
				// Meta types 0x01 to 0x0F are text and are decoded as strings. Only the first
				// track name is kept.
				if(metaEventType >= 0x01 && metaEventType <= 0x0F){
					metaEventDataStr = ByteUtils.ByteArrayToString(ByteUtils.copy(data, pos, metaEventLength));
					if(metaEventType == TRACK_NAME && trackName.length() == 0) trackName = metaEventDataStr;
				}
				// The denominator is stored as a power of two. The bytes {3, 2, 24, 8} give 3/4,
				// 24 clocks per click and 8 32nds.
				if(metaEventType == TIME_SIGNATURE){
					timeSigNom = metaEventData[0];
					timeSigDenom = ByteUtils.pow(2, metaEventData[1]);
					timeSigMetro = metaEventData[2];
					timeSig32s = metaEventData[3];
				}
				pos += metaEventLength;
			}else{
				// Only channel messages update running status.
				runningStatus = status;
				// The high nibble is the type and the low nibble the channel. For example, 0x91 is
				// type 9 on channel 1.
				eventTypeValue = status >> 4;
				midiChannel = status & 0x0F;
				param1 = data[pos++] & FIRST_BYTE_MASK;
				// These two types carry a single data byte.
				if(eventTypeValue != PROGRAM_CHANGE && eventTypeValue != CHANNEL_AFTERTOUCH){
					param2 = data[pos++] & FIRST_BYTE_MASK;
				}
				// The first channel message fixes the track's channel. A track with none gets 0.
				if(channelNum < 0) channelNum = midiChannel;
				if(eventTypeValue == PROGRAM_CHANGE && programNum < 0) programNum = param1;
			}
			// The size counts from the delta time to the end of the event.
			VMidiEvent midiEvent = new VMidiEvent(deltaTime, eventTypeValue, midiChannel, param1, param2, pos - eventStart,
					timeSigNom, timeSigDenom, timeSigMetro, timeSig32s, metaEventType, metaEventLength, metaEventData, metaEventDataStr);
			if(DEBUG_PARSER) midiEvent.print();
			totalTicks += deltaTime;
			// A nonzero delta, or the first event, opens a new instant. In the test tune the
			// piano's name, program change and both note-ons all have delta 0 and form instant 1.
			if(last == null || deltaTime != 0){
				instants.addElement(midiEvent);
			}else{
				last.nextMidiEvent = midiEvent;
			}
			last = midiEvent;
		}
		// Counts slot 0 but not the trailing null, so midievents[trackSize] is that trailing null.
		// The piano's 6 instants give 7.
		int trackSize = instants.size();
		instants.addElement(null);
		VMidiEvent[] midievents = new VMidiEvent[instants.size()];
		instants.copyInto(midievents);
		VMidiTrack midiTrack = new VMidiTrack(midievents, trackSize);
		midiTrack.trackName = trackName;
		// Sum of all deltas, which is the tick of the last event. The test tune gives 384.
		midiTrack.totalTicks = totalTicks;
		midiTrack.programNum = programNum;
		midiTrack.channelNum = (channelNum < 0) ? 0 : channelNum;
		return midiTrack;
	}
	
	/**
	 * Returns "" for any value not listed.
	 */
	public static String getEventTypeName(int eventTypeValue){
		switch(eventTypeValue){
		case META_EVENT: return META_EVENT_NAME;
		case SYS_EX: return SYS_EX_NAME;
		case NOTE_OFF: return NOTE_OFF_NAME;
		case NOTE_ON: return NOTE_ON_NAME;
		case NOTE_AFTERTOUCH: return NOTE_AFTERTOUCH_NAME;
		case CONTROLLER: return CONTROLLER_NAME;
		case PROGRAM_CHANGE: return PROGRAM_CHANGE_NAME;
		case CHANNEL_AFTERTOUCH: return CHANNEL_AFTERTOUCH_NAME;
		case PITCH_BEND: return PITCH_BEND_NAME;
		default: return "";
		}
	}
	
	/**
	 * Returns "" for meta types not listed.
	 */
	public static String getMetaEventTypeName(int metaEventType){
		switch(metaEventType){
		case SEQ_NUM: return SEQ_NUM_NAME;
		case COPYRIGHT_NOTICE: return COPYRIGHT_NOTICE_NAME;
		case TRACK_NAME: return TRACK_NAME_NAME;
		case END_OF_TRACK: return END_OF_TRACK_NAME;
		case SET_TEMPO: return SET_TEMPO_NAME;
		case TIME_SIGNATURE: return TIME_SIGNATURE_NAME;
		case KEY_SIGNATURE: return KEY_SIGNATURE_NAME;
		default: return "";
		}
	}
}
