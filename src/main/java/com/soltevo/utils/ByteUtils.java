/*
 * Static helpers for byte-level decoding and debug text: big-endian assembly of 2, 4 or n bytes
 * (or ints standing for bytes) into one integer, single-bit reads counted from the top bit, a
 * 7-bits-per-byte decoder that reports how many bytes it read, hex dumps, array copying, and time
 * and rounding formatters. Each byte is masked with FIRST_BYTE_MASK from UtilsConst before use. No
 * state is kept, and only double2int calls another helper (pow).
 */
package com.soltevo.utils;

public class ByteUtils implements UtilsConst{
			
			//UTILS
			public static final int wordToInt(byte [] data){
				// data[0] ends up above bit 8 and data[1] in the low byte, so the order is
				// big-endian; data needs at least two elements.
				int value = 0;
				value |= data[0] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[1] & FIRST_BYTE_MASK;
				return value;
			}
			
			public static int getBitFromByteArray(byte[] data, int byteNum, int bit){
				// Bit 0 is the most significant bit: the shift is 7 - bit, so bit 0 shifts by 7
				// and bit 7 by 0, leaving the wanted bit lowest before FIRST_BIT_MASK.
				return (data[byteNum] >> 8-(bit+1)) & FIRST_BIT_MASK;
			}
			
			public static int getBitFromByte(byte data, int bit){
				return (data >> 8-(bit+1)) & FIRST_BIT_MASK;
			}	
			
			
			public static String ByteArrayToString(byte [] val){
				// new String(byte[]) decodes with the platform's default charset.
				return new String(val);
			}
			public static String IntArrayToString(int [] val){
				String str = "";
				for(int i=0;i<val.length;i++){
					// Each int is cast to char, keeping only its low 16 bits.
					str = new StringBuffer().append(str).append((char) val[i]).toString();
				}
				return str;
			}
			public static final short getMSB(byte cByte)
			{
				// Returns the signed byte widened to short with no bits removed, so results span
				// -128 to 127.
				return cByte;
			}   
			public static final long byteArrayToInt(byte [] data, int size){
				long value = 0;
				// The shift is skipped after the last byte, so data[size-1] fills the low 8 bits;
				// size 0 returns 0, and past 8 bytes the earliest ones shift out of the long.
				for(int i=0;i<size;i++){
					value |= data[i] & FIRST_BYTE_MASK;
					if(i != size-1){
						value = value << 8;
					}
				}
				return value;
			}
			public static final long dwordToInt(byte [] data){
				long value = 0;
				// Same result as byteArrayToInt(data, 4), unrolled, with data[0] most significant.
				value |= data[0] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[1] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[2] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[3] & FIRST_BYTE_MASK;
				return value;
			}	
			public static String toHex(byte data){
				String str;
				// Integer.toHexString adds no leading zero, so small values give one digit.
				str = Integer.toHexString(data & FIRST_BYTE_MASK);
				return str;
			}
			public static String toHex(byte [] data, int size){
				String finalStr = new String();
				for(int i=0;i<size;i++){
					// With i starting at 0, output begins with a newline whenever size > 0, and a
					// new row starts every 45 values; each value is preceded by '|'.
					if(i%45==0){
						finalStr = new StringBuffer().append(finalStr).append("\n").toString();
					}
					finalStr = new StringBuffer().append(finalStr).append("|").append(Integer.toHexString(data[i] & FIRST_BYTE_MASK)).toString();
				}
				return finalStr;
			}
			public static String toHex(byte [] data, int startIndex, int endIndex){
				String finalStr = new String();
				for(int i=startIndex;i<endIndex;i++){
					// i is the absolute index, so breaks fall where i is a multiple of 45, not
					// every 45 values from startIndex; endIndex is exclusive.
					if(i%45==0){
						finalStr = new StringBuffer().append(finalStr).append("\n").toString();
					}
					finalStr = new StringBuffer().append(finalStr).append("|").append(Integer.toHexString(data[i] & FIRST_BYTE_MASK)).toString();
				}
				return finalStr;
			}
			public static byte[] copy(byte[] data, int startindex, int size){
				byte[] newData = new byte[size];
				// arraycopy throws IndexOutOfBoundsException when startindex + size passes the end
				// of data.
				System.arraycopy(data, startindex, newData, 0, size);
				return newData;
			}			
			public static String toHex(byte [] data){
				String finalStr = new String();
				for(int i=0;i<data.length;i++){
					// Rows hold 17 values here and no newline precedes the first.
					if(i%17==0 && i !=0){
						finalStr = new StringBuffer().append(finalStr).append("\n").toString();
					}
					finalStr = new StringBuffer().append(finalStr).append("|").append(Integer.toHexString(data[i] & FIRST_BYTE_MASK)).toString();
				}
				return finalStr;
			}				
			public static String toHex(int [] data){
				String finalStr = new String();
				for(int i=0;i<data.length;i++){
					if(i%17==0 && i !=0){
						finalStr = new StringBuffer().append(finalStr).append("\n").toString();
					}
					// No mask is applied, so a negative int prints as eight hex digits of its
					// two's-complement form.
					finalStr = new StringBuffer().append(finalStr).append("|").append(Integer.toHexString(data[i])).toString();
				}
				return finalStr;
			}	
			public static long dwordToInt(int [] data){
				long value = 0;
				value |= data[0] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[1] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[2] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[3] & FIRST_BYTE_MASK;
				return value;
			}				
			public static final long intArrayToInt(int [] data, int size){
				long value = 0;
				for(int i=0;i<size;i++){
					value |= data[i] & FIRST_BYTE_MASK;
					if(i != size-1){
						value = value << 8;
					}
				}
				return value;
			}			
			public static long wordToInt(int [] data){
				int value = 0;
				value |= data[0] & FIRST_BYTE_MASK;
				value = value << 8;
				value |= data[1] & FIRST_BYTE_MASK;
				return value;
			}	
			
			public static long getVLV(byte[] data,int startIndex, int [] sizeOfVLV){
				boolean isLast = true;
				int i=0;
				long value = 0;
				// Reads at most four bytes; a byte with its 0x80 bit set means another follows, so
				// i ends as the count read.
				while(isLast==true && i<4){
					int curByte = data[i+startIndex] & FIRST_BYTE_MASK;
					if((curByte & 0x80)==0x80){
						isLast = true;
					}else{
						isLast = false;
					}
					i++;
				}
				// Rebuilds from the last byte back: byte j keeps its low 7 bits, shifted by 7
				// times its distance from the last byte. With 0x81 then 0x00, i is 2; j = 1 adds 0
				// and j = 0 adds 1 << 7, giving 128.
				for(int j=i-1;j>=0;j--){
					int curByte = data[j+startIndex] & 0x7f;
					value = value + (curByte << 7*((i-j)-1));
				}
				// The byte count goes back through the caller's array, which needs at least one
				// element.
				sizeOfVLV[0] = i;
				return value;
			}			
			
			public static int pow(int number, int exp){
				int value = 1;
				// exp of 0 or below returns 1, and int overflow wraps silently; pow(10, 2) is 100.
				for(int i=1;i<=exp;i++){
					value =value*number;
				}
				return value;
			}		
			
			public static String getTime(long time_ms) {
				// Gives minutes:seconds:hundredths, each padded to two digits, hours dropped. For
				// 83456 ms: time_s 83, hundredths 456/10 = 45, seconds 23, minutes 1, so
				// "01:23:45".
				long time_s = time_ms/1000;
				String milisec = Integer.toString((int)(time_ms%1000)/10);
				String sec = Integer.toString((int)(time_s%60));
				String min  = Integer.toString((int)(time_s%3600)/60);
				if(Integer.parseInt(min)<10) min = new StringBuffer().append("0").append(min).toString();
				if(Integer.parseInt(sec)<10) sec = new StringBuffer().append("0").append(sec).toString();
				if(Integer.parseInt(milisec)<10) milisec = new StringBuffer().append("0").append(milisec).toString();
				return new StringBuffer().append(min).append(":").append(sec).append(":").append(milisec).toString();
			}			
			
			public static String long2time(long value){
				// No padding: 83045 gives 45 and 83 % 60 = 23, so "23:45".
				String milisec = Integer.toString((int)value%1000);      
				String time = Integer.toString((int)((value/1000))%60);
				time = new StringBuffer().append(time).append(":").append(milisec).toString();
				return time;
			}
			
			public static int double2int(double value, int scale){
				int factor = pow(10, scale);
				// factor / 2 is integer division and the cast truncates before dividing by factor:
				// 2.7 with scale 1 gives 27 + 5 = 32, then 32 / 10 = 3; with scale 0, factor / 2
				// is 0 and 2.7 truncates to 2.
				return (int)(value*factor + factor/2)/factor;
			}
}
