/*
 * Runs the example MIDlet headless like a user: pick the third track, check that the bass note and
 * the timer appear, then exit and check the synth is stopped.
 */
package com.soltevo.example;

import static com.soltevo.utils.HeadlessPhone.DOWN;
import static com.soltevo.utils.HeadlessPhone.FIRE;
import static com.soltevo.utils.HeadlessPhone.command;
import static com.soltevo.utils.HeadlessPhone.display;
import static com.soltevo.utils.HeadlessPhone.press;
import static com.soltevo.utils.HeadlessPhone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.soltevo.utils.HeadlessPhone;
import com.soltevo.vmidi.VMidiConst;

public class VMidiExampleTest {

	@Test
	public void picksATrackPlaysItAndExits() throws Exception {
		VMidiExample midlet = (VMidiExample) HeadlessPhone.start(VMidiExample.class);
		// The track list comes from the worker thread, so the test polls for it.
		waitFor(() -> display.getCurrent() instanceof List);
		List list = (List) display.getCurrent();
		assertArrayEquals(new String[] {"Tempo", "Melody", "Bass"}, new String[] {list.getString(0), list.getString(1), list.getString(2)});
		// The preselection is the synth's current track before anything plays.
		assertEquals(1, list.getSelectedIndex());
		// DOWN moves the selection to index 2 ("Bass") and FIRE confirms it.
		press(DOWN);
		press(FIRE);

		// the bass holds C3 for the first two seconds
		waitFor(() -> display.getCurrent() instanceof Form);
		final Form screen = (Form) display.getCurrent();
		waitFor(() -> ((StringItem) screen.get(0)).getText().equals("C3 "));
		assertEquals(2, midlet.synth.getCurrTrack());
		assertEquals(VMidiConst.SYNTH_STATE_RUNNING, midlet.synth.getState());
		// The fixed-width mm:ss:hh text compares as a string, so this waits until half a second
		// has elapsed.
		waitFor(() -> ((StringItem) screen.get(1)).getText().compareTo("00:00:50") > 0);

		command("Exit");
		// command runs commandAction on this thread, so destroyApp has finished by this point.
		assertEquals(VMidiConst.SYNTH_STATE_READY, midlet.synth.getState());
		assertNull(midlet.synth.getMidiPlayer());
	}
}
