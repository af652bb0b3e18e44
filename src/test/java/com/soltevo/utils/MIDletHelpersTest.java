/*
 * Starts one small MIDlet headless for the whole class. ChooseDialog is run on helper threads and
 * answered with key presses and the Cancel command. UIUtils output is captured and alerts are
 * checked.
 */
package com.soltevo.utils;

import static com.soltevo.utils.HeadlessPhone.DOWN;
import static com.soltevo.utils.HeadlessPhone.FIRE;
import static com.soltevo.utils.HeadlessPhone.command;
import static com.soltevo.utils.HeadlessPhone.display;
import static com.soltevo.utils.HeadlessPhone.press;
import static com.soltevo.utils.HeadlessPhone.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** ChooseDialog and UIUtils on a MIDlet that MicroEmulator runs headless, driven by keys. */
public class MIDletHelpersTest {

	/** The MIDlet the helpers show their screens for */
	public static class HelperMIDlet extends MIDlet {
		/**
		 * The screen each dialog must return to, compared by identity.
		 */
		final Form screen = new Form("Helpers");

		protected void startApp() {
			Display.getDisplay(this).setCurrent(screen);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	static HelperMIDlet midlet;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		midlet = (HelperMIDlet) HeadlessPhone.start(HelperMIDlet.class);
		waitFor(() -> display.getCurrent() == midlet.screen);
	}

	@Test
	public void chooseDialogSelectsOrCancels() throws Exception {
		final String[] items = {"Tempo", "Melody", "Bass"};
		// A one-element array so the asking thread can hand back its answer.
		final int[] answer = {-1};
		Thread asker = ask(items, 1, answer);
		waitFor(() -> display.getCurrent() instanceof List);
		List list = (List) display.getCurrent();
		assertEquals(3, list.size());
		assertEquals("Bass", list.getString(2));
		assertEquals(1, list.getSelectedIndex());
		// DOWN moves from the preselected 1 to 2, and FIRE confirms it.
		press(DOWN);
		press(FIRE);
		// A bounded join makes a hang fail at the assertion instead of blocking the run.
		asker.join(5000);
		assertEquals(2, answer[0]);
		waitFor(() -> display.getCurrent() == midlet.screen);

		asker = ask(items, 0, answer);
		waitFor(() -> display.getCurrent() instanceof List);
		// The selection is moved and then cancelled, so the answer is still the preselected 0.
		press(DOWN);
		command("Cancel");
		asker.join(5000);
		assertEquals(0, answer[0]);
		waitFor(() -> display.getCurrent() == midlet.screen);

		// the user cancels before the asking thread has taken the lock to wait: the answer is not lost
		final ChooseDialog dialog = new ChooseDialog("Track", items, null, midlet.screen, midlet, 2);
		asker = new Thread(() -> answer[0] = dialog.getIndex());
		waitFor(() -> display.getCurrent() instanceof List);
		// Holding the dialog's lock keeps the asker blocked before it can wait. BLOCKED confirms
		// it is stuck at the lock when Cancel fires, and the answer must still be the preselected
		// 2.
		synchronized (dialog.lock) {
			asker.start();
			while (asker.getState() != Thread.State.BLOCKED) {
				Thread.sleep(10);
			}
			command("Cancel");
		}
		asker.join(5000);
		assertEquals(2, answer[0]);
		waitFor(() -> display.getCurrent() == midlet.screen);
	}

	@Test
	public void uiUtilsLogsAndAlerts() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An autoflush stream so the println output is captured at once.
		System.setOut(new PrintStream(printed, true));
		try {
			UIUtils.log("logged");
		} finally {
			System.setOut(out);
		}
		// log prints the message followed by the platform line separator.
		assertEquals("logged" + System.getProperty("line.separator"), printed.toString());

		UIUtils.showAlert("File not found", midlet);
		waitFor(() -> display.getCurrent() instanceof Alert);
		Alert alert = (Alert) display.getCurrent();
		assertEquals("File not found", alert.getString());
		// showAlert's alert stays until it is dismissed.
		assertEquals(Alert.FOREVER, alert.getTimeout());

		UIUtils.showAlertDelay("Saved", midlet, 1500);
		waitFor(() -> ((Alert) display.getCurrent()).getString().equals("Saved"));
		// showAlertDelay uses the given milliseconds as the timeout.
		assertEquals(1500, ((Alert) display.getCurrent()).getTimeout());
		// Restores the MIDlet's screen for whichever test runs next.
		display.setCurrent(midlet.screen);
	}

	/**
	 * Starts a thread that blocks in getIndex until the user answers, then stores the answer.
	 */
	static Thread ask(final String[] items, final int current, final int[] answer) {
		Thread asker = new Thread() {
			public void run() {
				answer[0] = new ChooseDialog("Track", items, null, midlet.screen, midlet, current).getIndex();
			}
		};
		asker.start();
		return asker;
	}
}
