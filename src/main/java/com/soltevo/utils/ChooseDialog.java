/*
 * Shows a full-screen choice list and lets a waiting thread receive the pick: the constructor
 * builds and displays the list at once, commandAction runs on Select or Cancel and sets quit under
 * lock, and getIndex waits on lock until then, restores the previous screen and returns the index.
 * quit is never reset, so each instance serves one choice.
 */
package com.soltevo.utils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

	public class ChooseDialog implements CommandListener{
		
		//Logic        
		public final Object lock = new Object();
		public String item = null;
		private final Display display;
		private int selectedIndex;
		
		//DISPLAY
		private List list;
		private Displayable previous;
		
		//Visual Vars
		private String title;
		private String[] items;
		private Image[] images;
		//COMMANDS
		private Command selectCommand = new Command("Select",Command.ITEM, 1);
		private Command cancelCommand = new Command("Cancel",Command.CANCEL, 2);
			
			/**
			 * Set to true only inside synchronized(lock) together with notifyAll, which wakes the
			 * thread in getIndex.
			 */
			public boolean quit = false;
			
			public ChooseDialog(String title,String[] items, Image[] images,
								Displayable previous, MIDlet currentMIDlet, int currentItem){
				this.title = title; this.items = items;
				this.images = images; this.previous = previous;
				this.selectedIndex = currentItem;
				
			    list = new List(this.title,List.IMPLICIT, this.items, this.images);
		          
			    Font font  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			    
			    for(int i=0;i<this.items.length;i++)list.setFont(i,font);
			    
			    // List throws IndexOutOfBoundsException if currentItem lies outside the items.
			    list.setSelectedIndex(this.selectedIndex,true);
			    list.setSelectCommand(selectCommand); list.addCommand(cancelCommand);
		   	    list.setCommandListener(this);
		       display = Display.getDisplay(currentMIDlet);
		   	    display.setCurrent(list);
			}//ChooseDialog constr

	        // Blocks until the user selects or cancels, then restores the previous screen
	        public int getIndex() {
	          synchronized (lock) {
	            while (!quit) {
	              // An interrupt is swallowed and the loop waits again, so only a command ends the
	              // wait; called from a command callback, this would block the thread that
	              // delivers commands.
	              try { lock.wait();
	              } catch (InterruptedException e) {  }
	            }
	          }
		      display.setCurrent(previous);
	          return selectedIndex;
	        }//getIndex
	        
	        public void commandAction(Command c, Displayable s) {
	          if (c == selectCommand) {
	            synchronized (lock) {
				  this.selectedIndex = list.getSelectedIndex();
	              quit = true;
	              lock.notifyAll();
	            }
	          }else if(c == cancelCommand){
		          // Cancel leaves selectedIndex at the constructor's currentItem, so getIndex
		          // returns the starting index.
		          synchronized (lock) {
		            quit = true;
		            lock.notifyAll();
		          }
	          }
	        }//commandAction
	    
	}//ChooseDialog
