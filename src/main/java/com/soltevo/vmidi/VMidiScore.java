/*
 * Builds ABC-style note text from MIDI numbers: name picked by note modulo 12, octave note/12−1
 * (60 gives 4), chord entries joined by commas.
 */
package com.soltevo.vmidi;

/**
 * VMidi Score.
 *
 */
public class VMidiScore implements VMidiConst {
	
		VMidiScore(){
			
		}
		
		static public String getABCNotation(int note){
			return ABCNotation[note%12];
		}
		static public String getABCChordNotation(int[] notes, int length){
			
			String ABCNote="";
			for(int i=0;i<length;i++){
				int	octave=(notes[i]/12)-1;
				ABCNote=ABCNote+getABCNotation(notes[i])+octave;
				
				if(i!=(length-1))
				{
					ABCNote=	ABCNote+",";
				}
			}
			return ABCNote;
		}
}
