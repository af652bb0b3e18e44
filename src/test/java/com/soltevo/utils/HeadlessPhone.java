package com.soltevo.utils;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs a MIDlet in MicroEmulator without a screen, in the test's JVM, and drives it as a user does. */
public class HeadlessPhone {

	/**
	 * Key codes the emulated phone takes for the down and fire keys.
	 */
	public static final int DOWN = -2, FIRE = -5;

	/**
	 * Set by start and static, so only one MIDlet is driven per JVM.
	 */
	public static DisplayAccess display;

	public static MIDlet start(Class midletClass) throws Exception {
		// The system class loader lets callers cast the running MIDlet to the test's own class and
		// read its fields.
		Headless.main(new String[] {"--usesystemclassloader", midletClass.getName()});
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		return midlet;
	}

	public static void press(int key) {
		display.keyPressed(key);
		display.keyReleased(key);
	}

	/** Presses the soft key of the current screen's command with label */
	public static void command(String label) {
		for (int i = 0; i < display.getCurrentUI().getCommandsUI().size(); i++) {
			Command command = ((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				// Calls the listener directly on the caller's thread, so the command's work is
				// done when this returns.
				display.commandAction(command, display.getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + display.getCurrent());
	}

	/** Waits until the phone shows what the test wants */
	public static void waitFor(BooleanSupplier shown) throws InterruptedException {
		// Gives up after 5 s and polls every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!shown.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not shown, the display shows " + display.getCurrent());
			}
			Thread.sleep(20);
		}
	}
}
