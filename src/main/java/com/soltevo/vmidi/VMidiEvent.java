/*
 * Holds one parsed MIDI event (delta time, type, channel, two parameters, size, time-signature
 * fields and meta-event data) plus a link to the next event, forming a singly linked sequence. The
 * constructor fills every field and setters allow later changes. toString and print render the
 * same text, adding note, program, time-signature, track-name or tempo details by event and meta
 * type, using VMidiParser for type names, VMidiScore for note notation and ByteUtils to turn the
 * meta data into hex, text or a number.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.ByteUtils;
import com.soltevo.utils.UIUtils;

public class VMidiEvent implements VMidiConst{
	protected long eventSize;
	protected long deltaTime;
	protected int eventTypeValue;
	protected int midiChannel;
	protected int eventParam1;
	protected int eventParam2;
	
	/**
	 * These appear in the text only for META_EVENT with metaEventType TIME_SIGNATURE.
	 */
	protected int timeSigNom;
	protected int timeSigDenom;
	protected int timeSigMetro;
	protected int timeSig32s;
	protected int metaEventType;
	protected int metaEventLength;
	/**
	 * Each entry stands for one byte of meta data; the constructor keeps the array by reference
	 * and getMetaEventData returns it as is, so changes through either are shared.
	 */
	protected int [] metaEventData;
	protected String metaEventDataStr;
	
	//LINKED LIST
	protected VMidiEvent nextMidiEvent;
	
	/**
	 * Package-private, so events are built inside com.soltevo.vmidi; the first five values pass
	 * through their setters, the rest are assigned directly, with no checks.
	 */
	VMidiEvent( long deltaTime, int eventTypeValue,int midiChannel,
			int eventParam1, int eventParam2,long eventSize, int timeSigNom,
			int timeSigDenom,int timeSigMetro,int timeSig32s, int metaEventType,
			int metaEventLength, int [] metaEventData, String metaEventDataStr){
		
		setDeltaTime(deltaTime);
		setEventTypeValue(eventTypeValue);
		setMidiChannel(midiChannel);
		setEventParam1(eventParam1);
		setEventParam2(eventParam2);
		
		this.eventSize = eventSize;
		this.timeSigNom = timeSigNom;
		this.timeSigDenom  = timeSigDenom;
		this.timeSigMetro = timeSigMetro;
		this.timeSig32s  = timeSig32s ;
		this.metaEventType = metaEventType;
		this.metaEventLength = metaEventLength;
		this.metaEventData = metaEventData;
		this.metaEventDataStr = metaEventDataStr;
	}
	/**
	 * Returns the following event, or null at the end; this class never assigns nextMidiEvent, so
	 * the link comes from code that can reach the protected field.
	 */
	public VMidiEvent getNextMidiEvent(){
		return nextMidiEvent;
	}
	public long getEventSize(){
		return eventSize;
	}
	public void setEventParam2(int eventParam2) {
		this.eventParam2 = eventParam2;
	}
	public int getEventParam2() {
		return eventParam2;
	}
	public void setEventParam1(int eventParam1) {
		this.eventParam1 = eventParam1;
	}
	public int getEventParam1() {
		return eventParam1;
	}
	public void setMidiChannel(int midiChannel) {
		this.midiChannel = midiChannel;
	}
	public int getMidiChannel() {
		return midiChannel;
	}
	public void setEventTypeValue(int eventTypeValue) {
		this.eventTypeValue = eventTypeValue;
	}
	public int getEventTypeValue() {
		return eventTypeValue;
	}
	public void setDeltaTime(long deltaTime) {
		this.deltaTime = deltaTime;
	}
	public long getDeltaTime() {
		return deltaTime;
	}
	public int getMetaEventType() { return metaEventType; }
	public int [] getMetaEventData() { return metaEventData; }
	public int getMetaEventLength() { return metaEventLength; }
	public String getMetaEventDataStr(){
		return metaEventDataStr;
	}
	public void setMetaEventDataStr(String metaEventDataStr){
		this.metaEventDataStr = metaEventDataStr;
	}
	
	public int getTimeSig32s() {
		return timeSig32s;
	}
	public void setTimeSig32s(int timeSig32s) {
		this.timeSig32s = timeSig32s;
	}
	public int getTimeSigDenom() {
		return timeSigDenom;
	}
	public void setTimeSigDenom(int timeSigDenom) {
		this.timeSigDenom = timeSigDenom;
	}
	public int getTimeSigMetro() {
		return timeSigMetro;
	}
	public void setTimeSigMetro(int timeSigMetro) {
		this.timeSigMetro = timeSigMetro;
	}
	public int getTimeSigNom() {
		return timeSigNom;
	}
	public void setTimeSigNom(int timeSigNom) {
		this.timeSigNom = timeSigNom;
	}
	
	public String toString(){
		String val;
		
		// The text always starts with delta time, the numeric type and its name from VMidiParser.
		val = new StringBuffer().append("Delta Time: ").append(deltaTime).append(",Event Type: ").append(eventTypeValue).append(":").append(VMidiParser.getEventTypeName(eventTypeValue)).toString();
		if(eventTypeValue == NOTE_ON || eventTypeValue == NOTE_OFF){
			// getABCChordNotation takes an array and a count, so the single note is wrapped in a
			// one-element array; eventParam1 prints as the note and eventParam2 as velocity.
			int [] note = new int [1];
			note[0] = eventParam1;
			val = new StringBuffer().append(val).append(",Channel: ").append(midiChannel).append(",Note: ").append(eventParam1).append("(").append(VMidiScore.getABCChordNotation(note, 1)).append(")").append(",Velocity: ").append(eventParam2).toString();
		}
		if(eventTypeValue == PROGRAM_CHANGE){
			val = new StringBuffer().append(val).append(",Channel: ").append(midiChannel).append(",Program Num: ").append(eventParam1).toString();
		}else if((eventTypeValue == META_EVENT)){
			// toHex(int[]) reads metaEventData.length, so a META_EVENT needs a non-null array here
			// or a NullPointerException is thrown.
			val = new StringBuffer().append(val).append(",metaEventType: ").append(metaEventType).append(",metaEventLength: ").append(metaEventLength).append(",metaEventData: ").append(ByteUtils.toHex(metaEventData)).toString();
			if(metaEventType == TIME_SIGNATURE){
				val = new StringBuffer().append(val).append(",timeSigNom: ").append(timeSigNom).append(",timeSigDenom: ").append(timeSigDenom).append(",timeSigMetro: ").append(timeSigMetro).append(",timeSig32s: ").append(timeSig32s).toString();
			}
			if(metaEventType == TRACK_NAME){
				// Each data entry becomes one char of the track name.
				val = new StringBuffer().append(val).append(", ").append(VMidiParser.getMetaEventTypeName(metaEventType)).append(": ").append(ByteUtils.IntArrayToString(metaEventData)).toString(); 
			}
			if(metaEventType == SET_TEMPO){
				// The first metaEventLength entries combine big-endian, first entry highest, into
				// the printed tempo number.
				val = new StringBuffer().append(val).append(", ").append(VMidiParser.getMetaEventTypeName(metaEventType)).append(": ").append(ByteUtils.intArrayToInt(metaEventData, metaEventLength)).toString();
			}
		}
		return val;
	}
	
	
	public void print(){
		// Writes the same text as toString piece by piece with System.out.print, then calls
		// UIUtils.log with an empty string; the two methods must be changed together to stay
		// matching.
		System.out.print(new StringBuffer().append("Delta Time: ").append(deltaTime).append(",Event Type: ").append(eventTypeValue).append(":").append(VMidiParser.getEventTypeName(eventTypeValue)).toString());
		if(eventTypeValue == NOTE_ON || eventTypeValue == NOTE_OFF){
			int [] note = new int [1];
			note[0] = eventParam1;
			System.out.print(new StringBuffer().append(",Channel: ").append(midiChannel).append(",Note: ").append(eventParam1).append("(").append(VMidiScore.getABCChordNotation(note, 1)).append(")").append(",Velocity: ").append(eventParam2).toString());
		}
		if(eventTypeValue == PROGRAM_CHANGE){
			System.out.print(new StringBuffer().append(",Channel: ").append(midiChannel).append(",Program Num: ").append(eventParam1).toString());
		}else if((eventTypeValue == META_EVENT)){
			System.out.print(new StringBuffer().append(",metaEventType: ").append(metaEventType).append(",metaEventLength: ").append(metaEventLength).append(",metaEventData: ").append(ByteUtils.toHex(metaEventData)).toString());
			if(metaEventType == TIME_SIGNATURE){
				System.out.print(new StringBuffer().append(",timeSigNom: ").append(timeSigNom).append(",timeSigDenom: ").append(timeSigDenom).append(",timeSigMetro: ").append(timeSigMetro).append(",timeSig32s: ").append(timeSig32s).toString());
			}
			if(metaEventType == TRACK_NAME){
				System.out.print(new StringBuffer().append(", ").append(VMidiParser.getMetaEventTypeName(metaEventType)).append(": ").append(ByteUtils.IntArrayToString(metaEventData)).toString()); 
			}
			if(metaEventType == SET_TEMPO){
				System.out.print(new StringBuffer().append(", ").append(VMidiParser.getMetaEventTypeName(metaEventType)).append(": ").append(ByteUtils.intArrayToInt(metaEventData, metaEventLength)).toString());
			}
		}
		UIUtils.log("");
	}
}
