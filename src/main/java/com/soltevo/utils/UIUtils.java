/*
 * Static helpers for a MIDlet that print a line to standard output or show an informational alert
 * on the MIDlet's display, which stays either until dismissed or for a given time.
 */
package com.soltevo.utils;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UIUtils {
		public static void log(String val){
			System.out.println(val);
		}
		public static void showAlert(String msg, MIDlet midlet){
				Alert alert = new Alert(null, msg, null, AlertType.INFO);
				// Alert.FOREVER keeps the alert up until the user dismisses it.
				alert.setTimeout(Alert.FOREVER);
				Display d = Display.getDisplay(midlet);
				d.setCurrent(alert);
		}
		
		public static void showAlertDelay(String msg, MIDlet midlet, int delay){
			Alert alert = new Alert(null, msg, null, AlertType.INFO);
			// In MIDP the timeout is in milliseconds.
			alert.setTimeout(delay);
			Display d = Display.getDisplay(midlet);
			d.setCurrent(alert);
		}
		
}
