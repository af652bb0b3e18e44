package com.soltevo.vmidi;

import com.soltevo.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Holds the raw bytes of a MIDI file loaded from a file connection or the jar. parse() fills in
 * the header and the data.
 */
public class VMidiFile implements VMidiConst {

	protected String url = null;
	protected byte[] data = null;
	protected int dataSize = 0;
	protected VMidiHeader midiHeader = null;
	protected VMidiData midiData = null;

    private VMidiParser midiparser = null;


    public VMidiParser getMidiparser() {
		return midiparser;
	}

	public byte[] getMidiFileContents() {
        return this.data;
    }

	//*.mid file
    public boolean readMidiFile(String url) throws Exception {

        this.setUrl(url);
        FileConnection c = null;
        InputStream is = null;
         try {
             c = (FileConnection) Connector.open(url);
        } catch(IOException ioe){
        	UIUtils.log("Could not read file");
            ioe.printStackTrace();
            // Failure to open is rethrown rather than reported by returning false.
            throw new Exception("Could not read file: "+ioe.getMessage());
        }


         try {
        	 is = c.openInputStream();
            // The buffer is the full file size, so one read may return everything. dataSize
            // accumulates across reads.
            int len = (int) c.fileSize();
            int bufferSize=0;
            byte[] buffer = new byte[len];
            data = new byte[len];

            // This exception is caught by the handler below, so an empty file makes the method
            // return false. The constructor then throws.
            if (len <= 0) {
            	UIUtils.log("Zero Byte file");
            	throw new Exception("Zero Byte File");
            }
            // Load the whole file to memory
            while ((bufferSize=is.read(buffer))>0){
            	System.arraycopy(buffer, 0, data, dataSize,bufferSize);
            dataSize+=bufferSize;
            }
        } catch(IOException ioe){
        	UIUtils.log("IOException: ioe");
            ioe.printStackTrace();
            return false;
        } catch (Exception e) {
        	UIUtils.log("Could not read midi file: "+e);
			e.printStackTrace();
			return false;
		} finally {
            // The stream is closed before the connection, and a failure while closing propagates
            // out of the method.
            if(is!=null)
            	is.close();

            if(c != null)
                c.close();
		}
         return true;
    }

    /** Loads a MIDI file bundled in the jar **/
    public boolean readMidiFromJar(String url) throws Exception {

        this.setUrl(url);
    	InputStream is = getClass().getResourceAsStream(url);
    	if(is == null){
    		UIUtils.log("Could not load MIDI from Jar");
    		 throw new Exception("Could not load MIDI from Jar");
    	}


    	// Starts at 50000 bytes and doubles whenever the next chunk would not fit; a 120000-byte
    	// resource grows 50000 → 100000 → 200000. Only the first dataSize bytes of data are valid.
    	int len = 50000;
    	int bufferSize=0;
    	byte[] buffer = new byte[len];
    	byte[] datatmp = new byte[len];

    	data = datatmp;

    	try {
    		while ((bufferSize=is.read(buffer))>0){
    			if(dataSize+bufferSize > data.length){
    				datatmp = new byte[data.length*2];
    				System.arraycopy(data, 0, datatmp, 0, dataSize);
    				data = datatmp;
    			}
    			System.arraycopy(buffer, 0, data, dataSize,bufferSize);
    			dataSize+=bufferSize;
    		}
    	} finally {
    		if(is!=null)
    			is.close();
    	}


    	return true;
}



    /** Reads a MIDI file from the file system (types 1 and 2) or from the jar (type 0) **/
    public VMidiFile(String url, int type) throws Exception {
    	// File-system and URL types both go through readMidiFile. For any other type value, data
    	// stays null.
    	if(type == FILESYSTEM_FILE){
    		if(!readMidiFile(url)) throw new Exception("Could not read midi file");
    	}else if(type == URL_FILE){
    		if(!readMidiFile(url)) throw new Exception("Could not read midi file");
    	}else if(type == JAR_FILE){
    		readMidiFromJar(url);
    	}
    }


 	/** Triggers MIDI file parsing **/
    public void parse() {
    	// A new parser is made on each call, and the header is parsed before the track data.
    	midiparser = new VMidiParser();
		midiHeader = midiparser.parseHeader(this);
		midiData = midiparser.parseData(this);
    }

    /** Assigns the MidiHeader provided to this MidiFile **/
	public void setMidiHeader(VMidiHeader midiHeader) {
		this.midiHeader = midiHeader;
	}

	/** Returns the MidiHeader from this MidiFile **/
	public VMidiHeader getMidiHeader() {
		return midiHeader;
	}

	 /** Assigns the MidiData provided to this MidiFile **/

	public void setMidiData(VMidiData midiData) {
		this.midiData = midiData;
	}

	 /** Returns the MidiData from this MidiFile **/
	public VMidiData getMidiData() {
		return midiData;
	}

	/** Returns the number of bytes read from the MIDI file **/
    public int getDataSize(){
      return dataSize;
    }


  	 /** Assigns the URL **/
 	public void setUrl(String url) {
 		this.url = url;
 	}
 	 	/** Returns the URL **/
 	public String getUrl() {
 		return url;
 	}

 	/** Returns the raw contents of the MIDI file **/
 	public byte[] getData() {
 		return data;
 	}

 	/** Assigns the data to the MIDI file **/
 	public void setData(byte[] data) {
 		this.data = data;
 	}

   }
