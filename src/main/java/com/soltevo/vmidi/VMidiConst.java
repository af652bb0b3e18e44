/*
 * Constants for a MIDI player. It holds note names, stepping options, synth and sequencer state
 * codes with name arrays indexed by those codes, and debug switches. It also holds file source
 * kinds, and MIDI event, controller and meta-event codes with display names.
 */
package com.soltevo.vmidi;

public interface VMidiConst {
    /**
     * Index 0 to 11 gives a pitch class starting at C, so index 1 is "C#" and index 11 is "B".
     */
    public static final String ABCNotation[] ={
    	"C","C#","D","D#","E","F","F#","G","G#","A","A#","B",
    };
    
    public static final int STEP_DIRECTION_FORW = 0;
    public static final int STEP_DIRECTION_BACK = 1;
    /**
     * Indexed by the STEP_DIRECTION_* values: 0 gives "STEP_FORWARDS" and 1 gives
     * "STEP_BACKWARDS".
     */
    public static final String[] STEP_DIRECTION_STR ={
    	"STEP_FORWARDS","STEP_BACKWARDS"
    };   
    public static final long MIDI_DELAY = -1;
    public static final long MIDI_NODELAY = -2;       
    public static final int STEP_METHOD_LONG_MIDI = 0;
    public static final int STEP_METHOD_SHORT_MIDI = 1;
    public static final int STEP_METHOD_PLAY_TONE = 2;
    
    public static final int STEP_MODE_SLOW = 0;
    public static final int STEP_MODE_FAST = 1;
    
    /**
     * Sizes in bytes of 16-bit and 32-bit fields.
     */
    public static final int word    = 2;
    public static final int dword			= 4;
	/**
	 * Same values as in UtilsConst; FIRST_BYTE_MASK32 is also 0xFF, equal to FIRST_BYTE_MASK.
	 */
	public static final int FIRST_BYTE_MASK = 0xFF;
	public static final int FIRST_BIT_MASK = 0x01;
	public static final int FIRST_BYTE_MASK32 = 0xFF;   
    
	/**
	 * These match the top bit of a standard MIDI header's division field: 0 means ticks per
	 * quarter note, 1 means SMPTE frames per second.
	 */
	public static final int TICKS_PER_BEAT = 0;
	public static final int FRAMES_PER_SECOND = 1;
	
	public static final int SYNTH_STATE_NULL=0;
	public static final int SYNTH_STATE_INIT=1;
	public static final int SYNTH_STATE_READY=2;
	public static final int SYNTH_STATE_RUNNING=3;
	public static final int SYNTH_STATE_STOPPED=4;
	public static final int SYNTH_STATE_PAUSED=5;
	public static final int SYNTH_STATE_SEEKING=6;
	public static final int SYNTH_STATE_SLEEP=7;
	public static final int SYNTH_STATE_SUSPEND=8;
	/**
	 * Indexed by the SYNTH_STATE_* codes, e.g. SYNTH_STATE_PAUSED is 5 and gives "PAUSED", so the
	 * order here must follow codes 0 to 8.
	 */
	public static final String[] SYNTH_STATE_STR ={
		"NULL","INIT","READY","RUNNING","STOPPED","PAUSED",
		"SEEKING","SLEEP","SUSPEND"
	};
	
	public static final int SEQ_STATE_NULL=0;
	public static final int SEQ_STATE_INIT=1;
	public static final int SEQ_STATE_READY=2;
	/**
	 * Indexed by the SEQ_STATE_* codes 0 to 2 in the same way.
	 */
	public static final String[] SEQ_STATE_STR ={
	    "NULL","INIT","READY"
	};
	
	/**
	 * Being compile-time constants, checks on these flags are settled at compile time.
	 */
	public static final boolean DEBUG_PARSER = false;
	public static final boolean DEBUG_SEQUENCER = false;
	public static final boolean DEBUG_SYNTH = false;
	public static final boolean DEBUG_STREAM_READER = false;
	public static final boolean DEBUG_HEADER_INFO = false;
	public static final boolean DEBUG_GUI = false;
	public static final boolean DEBUG_SCORE = false;
	public static final boolean DEBUG_FILEMAN = false;	
	
	public static final int JAR_FILE = 0;
	public static final int FILESYSTEM_FILE = 1;
	public static final int URL_FILE = 2; 
	
	//EVENT TYPES
    public static final int META_EVENT = 0xFF;
    /**
     * META_EVENT and SYS_EX are whole status bytes, unlike the channel codes below.
     */
    public static final int SYS_EX = 0xF0;
    /**
     * Channel event codes are the upper nibble of the status byte, with the channel in the lower
     * nibble; e.g. status 0x93 gives 0x93 >> 4 = 0x09, a note on for channel 3.
     */
    public static final int NOTE_OFF = 0x08;
    public static final int NOTE_ON = 0x09;
    public static final int NOTE_AFTERTOUCH = 0x0A;
    public static final int CONTROLLER = 0x0B;
    public static final int PROGRAM_CHANGE = 0x0C;
    public static final int CHANNEL_AFTERTOUCH = 0x0D;
    public static final int PITCH_BEND = 0x0E;
    
    //EVENT TYPE NAMES
    public static final String META_EVENT_NAME= "META EVENT";
    public static final String SYS_EX_NAME = "SYS EX";
    public static final String NOTE_OFF_NAME = "NOTE OFF";
    public static final String NOTE_ON_NAME = "NOTE ON";
    public static final String NOTE_AFTERTOUCH_NAME = "NOTE AFTERTOUCH";
    public static final String CONTROLLER_NAME = "CONTROLLER";
    public static final String PROGRAM_CHANGE_NAME = "PROGRAM CHANGE";
    public static final String CHANNEL_AFTERTOUCH_NAME = "CHANNEL AFTERTOUCH";
    public static final String PITCH_BEND_NAME = "PITCH BEND";
    
    /**
     * Controller number 7 inside a CONTROLLER event.
     */
    public static final int MAIN_VOLUME = 0x07;

    public static final String MAIN_VOLUME_NAME = "MAIN VOLUME";
	
	//META EVENT TYPES
	public static final  int SEQ_NUM = 0x00;
	/**
	 * Meta type byte that follows 0xFF, e.g. FF 51 03 followed by three tempo bytes is SET_TEMPO.
	 */
	public static final  int COPYRIGHT_NOTICE = 0x02;
	public static final  int TRACK_NAME = 0x03;
	public static final  int END_OF_TRACK = 0x2f;
	public static final  int SET_TEMPO = 0x51;
	public static final  int TIME_SIGNATURE = 0x58;
	public static final  int KEY_SIGNATURE = 0x59;

	//META EVENT TYPE NAMES
	public static final String SEQ_NUM_NAME = "SEQUENCE NUMBER";
	public static final String COPYRIGHT_NOTICE_NAME = "COPYRIGHT NOTICE";
	public static final String TRACK_NAME_NAME = "TRACK NAME";
	public static final String END_OF_TRACK_NAME = "END OF TRACK";
	public static final String SET_TEMPO_NAME = "SET TEMPO";
	public static final String TIME_SIGNATURE_NAME = "TIME SIGNATURE";
	public static final String KEY_SIGNATURE_NAME = "KEY SIGNATURE";
}
