/*
 * Changes the two preferences, language and local data location. A language change is checked by
 * running the program again in a second JVM on the same home directory, using Phone.restart. The
 * location is checked by looking for files under a memory-card folder that the setup creates in
 * the MicroEmulator file system. Each test puts the preference back at the end.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.ComboBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The preferences screen: the language, which needs a restart, and the local data location.
 */
public class PreferencesTest {
	static File card;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
		// A memory card: a file system root of the phone.
		card = new File(System.getProperty("user.home"), ".microemulator/filesystem/Memory card");
		// The directory must not exist yet, which holds because Phone.start gives each JVM a new
		// temporary user.home.
		assertTrue(card.mkdirs());
	}

	/**
	 * Combo 0 is the language and combo 1 is the local data location.
	 */
	static List<ComboBox> choices() {
		form("Preferences");
		return all(current(), ComboBox.class, new ArrayList<ComboBox>());
	}

	/**
	 * Collects regular files at any depth. For a plain file, listFiles returns null, which ends
	 * that branch of the recursion.
	 */
	static List<File> files(File dir, List<File> into) {
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isFile())
				into.add(list[i]);
			files(list[i], into);
		}
		return into;
	}

	@Test
	public void aNewLanguageIsSavedAndSpokenAfterARestart() throws Exception {
		menu("Preferences");
		// Index 1 is a language whose words the restarted screen must show.
		choices().get(0).setSelectedIndex(1);
		tap("Update");
		assertEquals("The new language will be used after you restart the application.", answer(true));
		find("Log In");
		// The new JVM prints its first screen, so the test can check the new language while this
		// JVM keeps running.
		String screen = restart();
		assertTrue(screen, screen.contains("Passwort") && screen.contains("Anmelden") && screen.contains("Über"));

		menu("Preferences");
		// The saved choice is read back when the form opens again.
		assertEquals(1, choices().get(0).getSelectedIndex());
		choices().get(0).setSelectedIndex(0);
		tap("Update");
		answer(true);
		assertTrue(restart().contains("Log In"));
	}

	@Test
	public void theOfflineCopyIsWrittenWhereTheUserChose() {
		menu("Preferences");
		// Index 1 of the location combo stores the preference value "memorycard".
		choices().get(1).setSelectedIndex(1);
		tap("Update");
		find("Log In");
		assertEquals("memorycard", LPCommon.instance.getpref("localdatalocation"));
		// Nothing is written to the card before a login.
		assertTrue(files(card, new ArrayList<File>()).isEmpty());
		login(DEMO, DEMO_PW);
		waitFor("the offline copy on the memory card", new Check() {
			public boolean ok() {
				return !files(card, new ArrayList<File>()).isEmpty();
			}
		});
		logoff();

		menu("Preferences");
		assertEquals(1, choices().get(1).getSelectedIndex());
		choices().get(1).setSelectedIndex(0);
		tap("Update");
		find("Log In");
		assertFalse(LPCommon.instance.getpref("localdatalocation").equals("memorycard"));
	}
}
