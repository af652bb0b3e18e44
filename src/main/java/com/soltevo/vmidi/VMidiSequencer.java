/*
 * Loads a MIDI file through VMidiFile and exposes its tracks and timing for playback.
 * initSequencer runs the required order: setMidifile parses the file and counts tracks, then
 * initTracks copies the tracks and header timing fields, scans track 0 for the first tempo event
 * and moves state from SEQ_STATE_INIT to SEQ_STATE_READY. Tempo is kept in three linked forms,
 * microseconds per beat, microseconds per tick and milli-BPM, which setMicroSecsPerBeat,
 * setMilliBPM and getBPM convert between using ticksPerBeat.
 */
package com.soltevo.vmidi;

import com.soltevo.utils.ByteUtils;
import com.soltevo.utils.UIUtils;

import java.io.InputStream;

/**
 *
 * VMidi Sequencer.
 *
 */
public class VMidiSequencer implements VMidiConst{
	
	protected boolean multitrack;
	protected int tracksNum;//NUMBER OF TRACKS
	protected VMidiTrack[] tracks;
	protected long microsecsPerBeat;
	protected int timeDivisionMode;
	protected long ticksPerBeat;
	protected long SMPTE;
	protected long ticksPerFrame;
	protected long microSecsPerTick;
	protected int defaultMilliBPM;
	/**
	 * Lifecycle flag set by initTracks; getTrack hands out tracks only once it is SEQ_STATE_READY.
	 */
	protected int state=SEQ_STATE_NULL;//TODO use enums
//MidiEvent that contains current midi tempo
	    protected VMidiEvent midievent;
	    
	    /**
	     * Tempo in thousandths of a beat per minute, so 120000 means 120 BPM; it holds until a
	     * tempo event replaces it.
	     */
	    protected int  midiMilliBPM=120000;
//Used to indicate wether the default tempo from the midi file must be used!
	    protected boolean tempoHasBeenSet = false;
	    protected VMidiFile midiFile;
	    protected String filename;
public long getSMPTE() {
			return SMPTE;
		}
		public void setSMPTE(long sMPTE) {
			SMPTE = sMPTE;
		}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
	public VMidiFile getMidiFile() {
			return midiFile;
		}
		public void setMidiFile(VMidiFile midiFile) {
			this.midiFile = midiFile;
		}
		public VMidiEvent getMidievent() {
			return midievent;
		}
		public void setMidievent(VMidiEvent midievent) {
			this.midievent = midievent;
		}
	
protected InputStream soundStreams;//Input stream for playing
public InputStream getSoundStreams() {
			return soundStreams;
		}
		public void setSoundStreams(InputStream soundStreams) {
			this.soundStreams = soundStreams;
		}
	public boolean isTempoHasBeenSet() {
			return tempoHasBeenSet;
		}
		public void setTempoHasBeenSet(boolean tempoHasBeenSet) {
			this.tempoHasBeenSet = tempoHasBeenSet;
		}
	
	
		
	

//Ticks per frame (timestamp in SMPTE).

		public long getTicksPerFrame() {
			return ticksPerFrame;
		}
		public void setTicksPerFrame(long ticksPerFrame) {
			this.ticksPerFrame = ticksPerFrame;
		}

		
		  	public int getTimeDivisionMode() {
				return timeDivisionMode;
			}
			public void setTimeDivisionMode(int timeDivisionMode) {
				this.timeDivisionMode = timeDivisionMode;
			}
			public VMidiTrack[] getTracks() {
				return tracks;
			}
			public void setTracks(VMidiTrack[] tracks) {
				this.tracks = tracks;
			}
		  	/**
		  	 * Names come from the parsed file data, one per counted track, so setMidifile must
		  	 * have run first.
		  	 */
		  	public String[] getTrackNames() {
				String[] trackValue=new String[tracksNum];
				for(int i=0;i<tracksNum;i++){
					trackValue[i]=midiFile.getMidiData().midiTracks[i].trackName;
				}
				
				return trackValue;
			}
		   public void setMidifile(final String filename,int type) throws Exception {
	   
			   this.filename=filename;
			   midiFile = new VMidiFile(filename,type); 
			   midiFile.parse();
			   tracksNum=midiFile.getMidiData().getNumOfTracks();
	   }
	   
	   /**
	    * Failures while reading tracks and header are logged rather than thrown, and the method
	    * still scans for tempo and reaches READY. multitrack is only ever set to true here, never
	    * cleared.
	    */
	   public void initTracks() {
			state = SEQ_STATE_INIT;
      
      try {
           tracks = midiFile.getMidiData().getMidiTracks();
           tracksNum = midiFile.getMidiData().getNumOfTracks(); 
           if(tracksNum > 1) {
              multitrack = true;    
           } 
           timeDivisionMode = midiFile.getMidiHeader().getTimeDivisionMode();
           ticksPerBeat = midiFile.getMidiHeader().getTicksPerBeat();
           
           SMPTE = midiFile.getMidiHeader().getSMPTE();
           ticksPerFrame = midiFile.getMidiHeader().getTicksPerFrame();
      } catch (Exception e1) {
         e1.printStackTrace();
         UIUtils.log("Other Exception3"+e1);         
      }
      getDefaultTempo();
  
      state = SEQ_STATE_READY;//Sequencer is ready!
   }
	   
	   public void initSequencer(final String filename, final int fileType) throws Exception 
	   {
	      this.filename = filename;
	      setMidifile(filename,fileType);
	      initTracks();
	   }
	   /**
	    * Walks every event index of track 0 and follows each event's next-event chain, so later
	    * events may be visited more than once; the tempoHasBeenSet guard keeps only the first
	    * SET_TEMPO found. If none is found, midiMilliBPM and defaultMilliBPM keep their previous
	    * values (120000 and 0 on a fresh instance).
	    */
	   public void getDefaultTempo() 
		{
		   tempoHasBeenSet = false;
		   int currMidiEventIndex = 0;              
	         for(currMidiEventIndex = 0; currMidiEventIndex < this.tracks[0].getTrackSize(); currMidiEventIndex++) {	      
	            //Get the first EVENT of the track
	            midievent = tracks[0].getMidievents()[currMidiEventIndex];
	            VMidiEvent midiEventCurr = midievent; //NO CHANGES TO midiEvent !!!!
	                  
	            while(midiEventCurr != null) { //There are more events 
	               int eventType = midiEventCurr.getEventTypeValue();
	         
	               int metaEventType = midiEventCurr.getMetaEventType();  
	               try{
	                  switch (eventType) {                       
	                  case META_EVENT:
	                     switch (metaEventType) {                                      
	                     case SET_TEMPO:
	                        if(tempoHasBeenSet) { break;}                
	                        // The tempo is decoded from the meta event's data bytes; a zero value
	                        // falls back to 500000 microseconds, the 120 BPM default.
	                        int microSecsPerBeat = (int) ByteUtils.intArrayToInt(midiEventCurr.getMetaEventData(), midiEventCurr.getMetaEventLength());
	                        if(microSecsPerBeat == 0){
	                           microSecsPerBeat = 500000;
	                        }
	                        double tempMilliTempo = 120000;
	                        try {
	                           // For example, 500000 microseconds per beat gives 60000000 / 500000
	                           // * 1000 = 120000 milli-BPM.
	                           tempMilliTempo = ((60000000.0 / microSecsPerBeat) * 1000);
	                        } catch(Exception e) {}
	                        if(tempMilliTempo == 0) {   
	                           tempMilliTempo = 120000;
	                        }
	                        midiMilliBPM = ByteUtils.double2int(tempMilliTempo, 1);
	                        defaultMilliBPM = midiMilliBPM;
	                        //Recalculate microseconds per tick
	                        this.setMicroSecsPerBeat(microSecsPerBeat);
	         
	                        tempoHasBeenSet = true;
	                        break;   
	                     default:
	                        break;   
	                     }         
	                  break;
	                  default:
	                     break;
	            
	                  }                     
	               }catch(Exception e) {
	            	   // A failure on one event is logged and the walk moves on to the next event.
	            	   UIUtils.log(e.getMessage());
	               }
	               midiEventCurr = midiEventCurr.getNextMidiEvent();               
	      
	            }
	         }



}
		public boolean isMultitrack() {
			return multitrack;
		}
		public VMidiTrack getTrack(int trackNum)
		{
			
			// Before initialisation finishes, callers get null instead of an element of the tracks
			// array.
			if(this.getState() == SEQ_STATE_READY){
				return tracks[trackNum];
			}else{
				return null;			
			}
		}
		public int getTracksNum() {
			return tracksNum;
		}

		/**
		 * Microseconds per tick is derived only in ticks-per-beat mode, by integer division:
		 * 500000 / 480 = 1041, dropping the remainder; in other modes the old value stays.
		 */
		public void setMicroSecsPerBeat(long microsecsPerBeat) {
			this.microsecsPerBeat = microsecsPerBeat;
			if(timeDivisionMode == TICKS_PER_BEAT)
			{
				microSecsPerTick = microsecsPerBeat / ticksPerBeat; 
			}
		}
		public long getBPM(){
			// Inverts the tick length: 60000000 / (480 * 1041) = 120 after truncation; returns 0
			// while either factor is still 0.
			if((ticksPerBeat*microSecsPerTick) > 0)
				return (60000000/(ticksPerBeat*microSecsPerTick));
			else return 0;
		}
		public void setMilliBPM(int millibpm){
			// The same conversion from the other side: 480 * 120000 / 1000 = 57600 ticks per
			// minute, and 60000000 / 57600 = 1041. ticksPerBeat must already be set or the divisor
			// is zero.
			long microsecpertick = 60000000/(ticksPerBeat * millibpm/1000);
			midiMilliBPM = millibpm;
			microSecsPerTick = microsecpertick;
		}
		 public int getMidiMilliBPM() {
			return midiMilliBPM;
		}
		 public long getTotalTicks(int trackIndex){
			   // Reads the count straight from the parsed file data rather than from the tracks
			   // field.
			   return this.midiFile.getMidiData().getMidiTracks()[trackIndex].totalTicks;
		   }
		 public int getDefaultMilliBPM() {
			return defaultMilliBPM;
		}
		public int getState() {
			return state;
		}
		public long getMicroSecsPerTick() {
			return microSecsPerTick;
		}
		public long getTicksPerBeat() {
			return ticksPerBeat;
		}
}
