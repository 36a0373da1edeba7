/*
 * Opens form-fill profiles from the tree's Form Fill Profiles group and checks the decrypted
 * values. `value` finds a field by the label in the same row. `open` logs in each time, so each
 * test starts at the login form and logs off again at the end.
 */
package com.dranenix;

import static com.dranenix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.lwuit.Container;
import com.sun.lwuit.TextField;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Form-fill profiles opened from the tree.
 */
public class ProfileTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start(null);
	}

	/** The text of the field beside the n-th label (from 0) with this text. */
	static String value(String label, int n) {
		// Only rows of exactly two components, with the label first, count. "Value" appears under
		// both custom fields, so n = 1 picks the second one's text.
		List<String> values = new ArrayList<String>();
		for (Container row : all(current(), Container.class, new ArrayList<Container>()))
			if (row.getComponentCount() == 2 && find(row, label) == row.getComponentAt(0))
				values.add(((TextField)row.getComponentAt(1)).getText());
		return values.get(n);
	}

	static void open(String profile) {
		login(DEMO, DEMO_PW);
		tap("Form Fill Profiles");
		tap(profile);
	}

	@Test
	public void aNormalProfileShowsEverySectionDecrypted() {
		open("Home");
		form("Home");
		for (String header : new String[] {"Personal Information", "Contact Information", "Credit Card Information",
				"Bank Account Information", "Custom Field 1", "Custom Field 2", "Notes"})
			find(header);
		assertEquals("Demo", value("First name", 0));
		assertEquals("1 Example Street", value("Address 1", 0));
		assertEquals("021 555 0199", value("Mobile number", 0));
		assertEquals("Loyalty card", value("Text", 0));
		assertEquals("1234-5678", value("Value", 0));
		assertEquals("Card number", value("Alternate text", 0));
		// This is the second "Value" row, which belongs to the second custom field.
		assertEquals("Rex", value("Value", 1));
		assertEquals("Home address and contacts.", value("Notes", 0));
		// Enter edits the focused field: the profile has no button to fire
		key(-5);
		// The select key opens the focused field in the phone's own TextBox editor, and the
		// profile name field is the one focused.
		waitFor("the profile name in a text box", () -> display().getCurrent() instanceof TextBox
			&& "Home".equals(((TextBox)display().getCurrent()).getString()));
		// The TextBox is a native screen that the LWUIT lookups cannot reach, so its Cancel
		// command is sent straight to the display.
		display().commandAction(new Command("Cancel", Command.CANCEL, 1), display().getCurrent());
		waitFor("the profile again", () -> !(display().getCurrent() instanceof TextBox));
		key(-7);
		form(DEMO);
		logoff();
	}

	@Test
	public void aCardOnlyProfileAsksForThePasswordAndShowsOnlyCardAndNotes() {
		// A card-only profile asks for the password before it opens.
		open("Visa Card");
		form("Login Required");
		field(1).setText(DEMO_PW);
		tap("Confirm");
		form("Visa Card");
		find("Credit Card Information");
		assertEquals("4111111111111111", value("Credit card number", 0));
		assertEquals("DEMO USER", value("Name on card", 0));
		find("Notes");
		assertFalse(shows("Personal Information"));
		assertFalse(shows("Contact Information"));
		assertFalse(shows("Bank Account Information"));
		assertTrue(shows("Credit card number"));
		key(-7);
		form(DEMO);
		logoff();
	}
}
