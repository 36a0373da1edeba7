/*
 * Builds every screen of the application with LWUIT and routes the user between them. The screens
 * are the login form and its security-prompt variant, preferences, the password generator, the
 * identity chooser, the account tree, the site or secure-note editor, the form-field editor and
 * the form-fill profile view. Each screen is a static method that builds a Form or Dialog and
 * wires listeners that call into LPCommon.instance for strings (gs), preferences, encryption
 * (lpenc/lpdec) and network requests, which are answered by handler objects. LPCommand turns menu
 * ids into calls to these methods, reading static fields such as lpa and passwords that the
 * current screen set beforehand. startApp must run first, because it initialises Display, the
 * theme and LWUIT's resource bundle before the first form appears.
 */
package com.dranenix;

import com.sun.lwuit.Button;
import com.sun.lwuit.CheckBox;
import com.sun.lwuit.ComboBox;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.RadioButton;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class LPMIDlet extends MIDlet {
	/**
	 * Set by the first startApp call and used both to spot a later resume and to end the
	 * application from the Exit command.
	 */
	public static LPMIDlet instance = null;

	/**
	 * show_login(true), show_generate_password and change_identity each store their dialog here
	 * before showing it.
	 */
	public static Dialog currdialog = null;

	/**
	 * Each id is passed to Command and kept in LPCommand.id, and LPCommand.actionPerformed
	 * switches on it, so the values must stay distinct.
	 */
	static final int MENU_BROWSER = 1;
	static final int MENU_ADD_SITE = 2;
	static final int MENU_ADD_SECURE_NOTE = 3;
	static final int MENU_ABOUT = 4;
	static final int MENU_LOGOFF = 5;
	static final int MENU_EXIT = 6;
	static final int MENU_LAUNCH = 7;
	static final int MENU_TOGGLE_PASSWORD = 8;
	static final int MENU_DELETE = 9;
	static final int MENU_REFRESH_SITES = 10;
	static final int MENU_BACK = 11;
	static final int MENU_CHANGE_IDENTITY = 12;
	static final int MENU_GENERATE_PASSWORD = 13;
	static final int MENU_PREFERENCES = 14;
	static final int MENU_EDIT_FIELDS = 15;
	
	/**
	 * The main list screen, replaced on each show_tree call; rebuild_tree adds and removes
	 * components on it, so show_tree must have run before rebuild_tree is called.
	 */
	static Form treeForm;
	
	/**
	 * Empty: nothing created here needs releasing when the MIDlet is destroyed.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	/**
	 * Called at launch and again whenever the MIDlet resumes after pauseApp.
	 */
	protected void startApp() throws MIDletStateChangeException {
		// On a resume the display is already set up, and returning keeps the current screen
		// instead of re-initialising LWUIT and dropping back to the login form.
		if(instance == this)
			return;
		
		instance = this;
				
		// Display.init has to come before any theme, resource or component call below.
		Display.init(this);
		
		// If the theme resource cannot be read the IOException is swallowed and LWUIT's default
		// look stays in effect.
		try {
			UIManager.getInstance().setThemeProps(Resources.open("/theme.res").getTheme("Makeover"));
		} catch(IOException ioe) {
		}
		
		// Maps LWUIT's own keys (soft-button labels and day names) to localised strings from gs,
		// so LWUIT's built-in dialogs and date widgets use the chosen language; it must be
		// installed before the first form is shown.
		Hashtable lwuit_resourcebundle = new Hashtable();
        String[] lwuit_strings = {"select", "cancel", "menu", "ok","Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int i = 0; i < lwuit_strings.length; i++) {
            lwuit_resourcebundle.put(lwuit_strings[i], LPCommon.instance.gs(lwuit_strings[i]));
        }
		UIManager.getInstance().setResourceBundle(lwuit_resourcebundle);

		// Start on the full login form rather than the security prompt.
		show_login(false);
	}

	/**
	 * Two modes share this builder: with security_prompt false it is the full login Form with
	 * logo, remembered credentials and remember checkboxes, whose button stores the preferences
	 * and calls LPCommon.login; with true it is a Dialog that re-asks the logged-in user's
	 * password and only sets the flags that security_prompt() waits on.
	 */
	public static void show_login(final boolean security_prompt) {
		// Components in the order the up/down handler cycles through them; in prompt mode it ends
		// up as email, password, confirm, cancel.
		final Vector fieldorder = new Vector();
		final Form loginForm;
		
		// Both flags are cleared before the dialog exists, so a result left over from an earlier
		// prompt cannot end the new wait or pass it.
		if(security_prompt) {
			security_prompt_done = false;
			security_prompt_passed = false;
			loginForm = new Dialog(LPCommon.instance.gs("loginrequired")){
				// Enter releases the element at size-2, which in prompt mode is the confirm button
				// (index 2 of the four entries email, password, confirm, cancel).
				public void keyReleased(int code) {
					if(code == KeyCodes.KEY_ENTER) {
						((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
					} else {
						super.keyReleased(code);
					}
				}

				// Up/down game actions move the focus through fieldorder, wrapping at both ends
				public void keyPressed(int keyCode) {
					int game = Display.getInstance().getGameAction(keyCode);
					// Other keys, or focus outside fieldorder, reach the default handling below.
					if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
						for (int i = 0 ; i < fieldorder.size() ; i++) {
							Component c = (Component)fieldorder.elementAt(i);
							if (c.hasFocus()) {
								// Example with four entries: focus on email (index 0) and UP gives
								// -1, which wraps to index 3, the cancel button; DOWN from cancel
								// gives 4, which wraps to 0.
								int tofocus = game == Display.GAME_UP? i - 1: i + 1;
								if (tofocus == -1)
									tofocus = fieldorder.size() - 1;
								else if (tofocus == fieldorder.size())
									tofocus = 0;
								c = (Component)fieldorder.elementAt(tofocus);
								c.requestFocus();
								return;
							}
						}
					}
					super.keyPressed(keyCode);
				}
				
			};
			// Only the prompt variant is a Dialog, so only it is recorded as the current dialog.
			currdialog = (Dialog)loginForm;
		} else {
			// The full login screen is a plain Form titled with the localised application title.
			loginForm = new Form(LPCommon.instance.gs(LPCommon.instance.getapptitlekey()));
		}

		loginForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		// The logo image is shown only on the full login screen; a missing image is skipped
		// without any message.
		if(!security_prompt) {
			try {
				Label logolabel = new Label(Image.createImage("/google_thumb.png"));
				logolabel.setAlignment(Label.CENTER);
				loginForm.addComponent(logolabel);
			} catch(IOException ioe) {}
		}

		Container emailcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label emaillabel = new Label(LPCommon.instance.gs("email"));
		emailcontainer.addComponent(emaillabel);
		// In prompt mode the account is the one already logged in; otherwise the remembered
		// address is used, which is "" whenever remember email was off at the last login.
		String loginuser = security_prompt ? LPCommon.instance.username : LPCommon.instance.getpref("loginuser");
		final TextField email = new TextField(loginuser);
		fieldorder.addElement(email);
		// UNEDITABLE locks the address in prompt mode, so only the password for the current user
		// can be checked.
		email.setConstraint(security_prompt ? TextField.UNEDITABLE : TextField.EMAILADDR);
		emailcontainer.addComponent(email);
		loginForm.addComponent(emailcontainer);

		Container passwordcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label passwordlabel = new Label(LPCommon.instance.gs("password"));
		passwordcontainer.addComponent(passwordlabel);
		// The prompt never pre-fills a password; the full form uses the stored one, which is ""
		// unless remember password was on.
		String loginpw = security_prompt ? "" : LPCommon.instance.getpref("loginpw");
		final TextField password = new TextField(loginpw);
		fieldorder.addElement(password);
		password.setConstraint(TextField.PASSWORD);
		passwordcontainer.addComponent(password);
		loginForm.addComponent(passwordcontainer);

		// Both checkboxes are created in either mode because the login listener reads them, but
		// they are added to the form only on the full login screen.
		final CheckBox rememberemail = new CheckBox(LPCommon.instance.gs("rememberemail"));
		final CheckBox rememberpassword = new CheckBox(LPCommon.instance.gs("rememberpassword"));

		if(!security_prompt) {
			// A preference value of "1" means the option was on at the last login; any other value
			// leaves the box unticked.
			if(LPCommon.instance.getpref("rememberemail").equals("1"))
				rememberemail.setSelected(true);
			loginForm.addComponent(rememberemail);

			if(LPCommon.instance.getpref("rememberpassword").equals("1"))
				rememberpassword.setSelected(true);
			// Ticking remember password asks for confirmation and unticks the box again if the
			// user declines; unticking needs no confirmation.
			rememberpassword.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if(rememberpassword.isSelected()) {
						if(!LPCommon.instance.confirm(LPCommon.instance.gs("rememberpasswordconfirm")))
							rememberpassword.setSelected(false);
					}
				}
			});
			loginForm.addComponent(rememberpassword);
		}

		Container logincontainer = new Container();
		// The same button reads "confirm" in prompt mode and "login" otherwise; it is the third
		// entry of fieldorder in both.
		final Button login = new Button(LPCommon.instance.gs(security_prompt ? "confirm" : "login"));
		fieldorder.addElement(login);
		login.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String username = email.getText();
				String p = password.getText();
				if(security_prompt) {
					// The result comes from comparing the entered credentials with the local key;
					// a mismatch also shows an alert before the dialog closes.
					security_prompt_passed = LPCommon.instance.compare_local_key(username, p);
					if(!security_prompt_passed)							
						LPCommon.instance.alert(LPCommon.instance.gs("invalidpassword"));
					// done is set only after passed, because security_prompt() returns passed as
					// soon as it sees done become true.
					security_prompt_done = true;
					((Dialog)loginForm).dispose();
				} else {
					// Preferences are written before login is attempted, so they persist whatever
					// the login result; unticking a box also clears the stored address or
					// password.
					if(rememberemail.isSelected()) {
						LPCommon.instance.setpref("rememberemail", "1");
						LPCommon.instance.setpref("loginuser", username);
					} else {
						LPCommon.instance.setpref("rememberemail", "0");
						LPCommon.instance.setpref("loginuser", "");
					}
					if(rememberpassword.isSelected()) {
						LPCommon.instance.setpref("rememberpassword", "1");
						LPCommon.instance.setpref("loginpw", p);
					} else {
						LPCommon.instance.setpref("rememberpassword", "0");
						LPCommon.instance.setpref("loginpw", "");
					}
					LPCommon.instance.login(username, p, 0);
				}
			}
		});
		logincontainer.addComponent(login);

		// Cancel exists only in prompt mode; it ends the wait with passed still false.
		if(security_prompt) {
			final Button cancel = new Button(LPCommon.instance.gs("cancel"));
			fieldorder.addElement(cancel);
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					security_prompt_done = true;
					((Dialog)loginForm).dispose();
				}
			});
			logincontainer.addComponent(cancel);
		}

		loginForm.addComponent(logincontainer);

		// Focus goes to the first empty field: with a remembered address but no password it lands
		// on the password field, and with both filled on the login button.
		if(loginuser.equals(""))
			email.requestFocus();
		else if(loginpw.equals(""))
			password.requestFocus();
		else
			login.requestFocus();

		// These commands appear in both modes; choosing Preferences from the prompt also ends the
		// wait, see MENU_PREFERENCES.
		loginForm.addCommand(new LPCommand(LPCommon.instance.gs("about"), MENU_ABOUT));
		loginForm.addCommand(new LPCommand(LPCommon.instance.gs("exit"), MENU_EXIT));
		loginForm.addCommand(new LPCommand(LPCommon.instance.gs("preferences"), MENU_PREFERENCES));

		// In prompt mode the back key acts like cancel, ending the wait unpassed.
		if(security_prompt) {
			loginForm.setBackCommand(new Command(""){
				public void actionPerformed(ActionEvent ev) {
					security_prompt_done = true;
					((Dialog)loginForm).dispose();
				}
			});
		}

		// Only vertical scrolling is enabled, so long labels do not widen the form sideways.
		loginForm.setScrollableX(false);
		loginForm.setScrollableY(true);
		
		loginForm.show();
	}

	/**
	 * Shows the language and local-data-location choices; Update stores both preferences and
	 * Cancel or back discards them, and either way the user returns to the tree when logged in or
	 * to the login form otherwise.
	 */
	public static void show_preferences() {
		final Vector fieldorder = new Vector();
		final Form form = new Form(LPCommon.instance.gs("preferences")) {
			public void keyReleased(int code) {
				// Enter releases the element at size-2; the order here is language, location,
				// update, cancel, so that is the Update button.
				if(code == KeyCodes.KEY_ENTER) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};

		form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container languagecontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label languagelabel = new Label(LPCommon.instance.gs("language"));
		languagecontainer.addComponent(languagelabel);
		final ComboBox language = new ComboBox();
		fieldorder.addElement(language);
		String lang = LPCommon.instance.getpref("language");
		// The first language entry is the default one; an empty name is replaced once with the
		// localised "def" string, and since the array is static the replacement stays for later
		// visits.
		if(LPCommon.languagenames2[0].equals("")) {
			LPCommon.languagenames2[0] = LPCommon.instance.gs("def");
		}
		// Combo index i stands for languagevalues2[i], and the Update listener maps the selected
		// index back the same way; a saved value matching no entry leaves the combo at its default
		// selection.
		for(int i=0;i<LPCommon.languagevalues2.length;++i) {
			language.addItem(LPCommon.languagenames2[i]);
			if(lang.equals(LPCommon.languagevalues2[i])) {
				language.setSelectedIndex(i);
			}
		}
		languagecontainer.addComponent(language);
		form.addComponent(languagecontainer);

		// Starts at 1 for the default "" entry and grows by one per storage location; a saved
		// location is kept as a choice even if its root is not listed now. Example: saved
		// "memorycard" with only "Phone memory/" listed gives three entries: default, phone
		// memory, memory card.
		int numlocaldatalocationvalues = 1;
		boolean phonememory = false;
		boolean memorycard = false;

		String localdataloc = LPCommon.instance.getpref("localdatalocation");

		if(localdataloc.equals("phonememory")) {
			++numlocaldatalocationvalues;
			phonememory = true;
		} else if(localdataloc.equals("memorycard")) {
			++numlocaldatalocationvalues;
			memorycard = true;
		}

		// listRoots may throw SecurityException when file access is refused; then only the default
		// and any saved location are offered.
		try {
			Enumeration e = FileSystemRegistry.listRoots();
			while(e.hasMoreElements()) {
				String root = (String)e.nextElement();
				// The booleans keep a location that was already counted from the saved preference
				// from being counted a second time.
				if(root.equals("Phone memory/") && !phonememory) {
					++numlocaldatalocationvalues;
					phonememory = true;
				} else if(root.equals("Memory card/") && !memorycard) {
					++numlocaldatalocationvalues;
					memorycard = true;
				}
			}
		} catch(SecurityException e) {
			/* ignore */
		}

		// Parallel arrays: values holds what is stored in the preference, choices holds the
		// localised text shown in the combo.
		final String[] localdatalocationvalues = new String[numlocaldatalocationvalues];
		String[] localdatalocationchoices = new String[numlocaldatalocationvalues];

		localdatalocationvalues[0] = "";
		localdatalocationchoices[0] = LPCommon.instance.gs("def");
		
		int curridx = 1;

		// Entries are filled in the same order they were counted, so curridx ends equal to the
		// array length and no slot stays null.
		if(phonememory) {
			localdatalocationvalues[curridx] = "phonememory";
			localdatalocationchoices[curridx++] = LPCommon.instance.gs("phonememory");			
		}

		if(memorycard) {
			localdatalocationvalues[curridx] = "memorycard";
			localdatalocationchoices[curridx++] = LPCommon.instance.gs("memorycard");
		}

		Container localdatalocationcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label localdatalocationlabel = new Label(LPCommon.instance.gs("localdatalocation"));
		localdatalocationcontainer.addComponent(localdatalocationlabel);
		final ComboBox localdatalocation = new ComboBox();
		fieldorder.addElement(localdatalocation);
		for(int i=0;i<localdatalocationvalues.length;++i) {
			localdatalocation.addItem(localdatalocationchoices[i]);
			if(localdataloc.equals(localdatalocationvalues[i])) {
				localdatalocation.setSelectedIndex(i);
			}
		}
		localdatalocationcontainer.addComponent(localdatalocation);
		
		form.addComponent(localdatalocationcontainer);

		Container buttoncontainer = new Container();
		Button update = new Button(LPCommon.instance.gs("update"));
		fieldorder.addElement(update);
		update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String oldlang = LPCommon.instance.getpref("language");
				int idx = language.getSelectedIndex();
				String lang = LPCommon.languagevalues2[idx];
				LPCommon.instance.setpref("language", lang);
				// A new language takes effect only after a restart, so the user is told when the
				// value changed.
				if(!lang.equals(oldlang))
					LPCommon.instance.alert(LPCommon.instance.gs("mustrestart"));
				String oldlocaldataloc = LPCommon.instance.getpref("localdatalocation");
				String localdataloc = localdatalocationvalues[localdatalocation.getSelectedIndex()];
				LPCommon.instance.setpref("localdatalocation", localdataloc);
				// When the location changed, LPCommon's cached localdatalocation is reset to null.
				if(!localdataloc.equals(oldlocaldataloc))
					LPCommon.instance.localdatalocation = null;
				// The screen shown next depends on whether a session is active, matching the
				// Cancel behaviour below.
				if(LPCommon.instance.loggedin)
					show_tree(true);
				else
					show_login(false);
			}
		});
		buttoncontainer.addComponent(update);

		final Button cancel = new Button(LPCommon.instance.gs("cancel"));
		fieldorder.addElement(cancel);
		// Kept in a variable so the back command can run the same code as the Cancel button.
		final ActionListener cancellistener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(LPCommon.instance.loggedin)
					show_tree(true);
				else
					show_login(false);
			}
		};
		cancel.addActionListener(cancellistener);
		buttoncontainer.addComponent(cancel);
		form.addComponent(buttoncontainer);
		
		// The back key behaves exactly like Cancel.
		form.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				cancellistener.actionPerformed(new ActionEvent(cancel));
			}
		});

		form.setScrollableX(false);
		form.setScrollableY(true);
		
		form.show();
	}

	/**
	 * Dialog for generating a password from length, character-class and digit-count options;
	 * Generate writes the result into the read-only field, Save stores it as a new site for the
	 * entered URL, Close just dismisses the dialog.
	 */
	public static void show_generate_password() {
		final Vector fieldorder = new Vector();
		final Dialog form = new Dialog(LPCommon.instance.gs("generatepassword")) {
			public void keyReleased(int code) {
				// fieldorder here is length, url, azupper, digits, min digits, avoid ambiguous,
				// require every type, password, generate, save, close, so size-2 makes Enter press
				// Save.
				if(code == KeyCodes.KEY_ENTER) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}			

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};
		currdialog = form;

		form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container passwordlengthcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label passwordlengthlabel = new Label(LPCommon.instance.gs("passwordlen"));
		passwordlengthcontainer.addComponent(passwordlengthlabel);
		// Defaults to 8; NUMERIC with at most 3 characters limits the length to 0 through 999.
		final TextField passwordlength = new TextField("8");
		passwordlength.setMaxSize(3);
		passwordlength.setConstraint(TextField.NUMERIC);
		fieldorder.addElement(passwordlength);
		passwordlengthcontainer.addComponent(passwordlength);
		form.addComponent(passwordlengthcontainer);

		Container urlcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label urllabel = new Label(LPCommon.instance.gs("url"));
		urlcontainer.addComponent(urllabel);
		final TextField url = new TextField();
		url.setConstraint(TextField.URL);
		fieldorder.addElement(url);
		urlcontainer.addComponent(url);
		form.addComponent(urlcontainer);

		Container chartypescontainer1 = new Container(new BoxLayout(BoxLayout.X_AXIS));
		final CheckBox azupper = new CheckBox(LPCommon.instance.gs("azupper"));
		azupper.setSelected(true);
		fieldorder.addElement(azupper);
		chartypescontainer1.addComponent(azupper);
		// azlower and special are not added to fieldorder, so the wrap-around handler skips them
		// and up/down from them falls through to LWUIT's own focus movement.
		final CheckBox azlower = new CheckBox(LPCommon.instance.gs("azlower"));
		azlower.setSelected(true);
		chartypescontainer1.addComponent(azlower);
		form.addComponent(chartypescontainer1);

		Container chartypescontainer2 = new Container(new BoxLayout(BoxLayout.X_AXIS));
		final CheckBox digits = new CheckBox(LPCommon.instance.gs("digits"));
		digits.setSelected(true);
		fieldorder.addElement(digits);
		chartypescontainer2.addComponent(digits);
		final CheckBox special = new CheckBox(LPCommon.instance.gs("special"));
		chartypescontainer2.addComponent(special);
		form.addComponent(chartypescontainer2);

		Container minimumdigitcountcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label minimumdigitcountlabel = new Label(LPCommon.instance.gs("mindigitct"));
		minimumdigitcountcontainer.addComponent(minimumdigitcountlabel);
		final TextField minimumdigitcount = new TextField("1");
		minimumdigitcount.setMaxSize(3);
		minimumdigitcount.setConstraint(TextField.NUMERIC);
		fieldorder.addElement(minimumdigitcount);
		minimumdigitcountcontainer.addComponent(minimumdigitcount);
		form.addComponent(minimumdigitcountcontainer);

		final CheckBox avoidambiguouscharacters = new CheckBox(LPCommon.instance.gs("avoidambiguouscharacters"));
		fieldorder.addElement(avoidambiguouscharacters);
		form.addComponent(avoidambiguouscharacters);
		final CheckBox requireeverycharactertype = new CheckBox(LPCommon.instance.gs("requireeverycharactertype"));
		requireeverycharactertype.setSelected(true);
		fieldorder.addElement(requireeverycharactertype);
		form.addComponent(requireeverycharactertype);

		final TextField password = new TextField();
		password.setConstraint(TextField.UNEDITABLE);
		fieldorder.addElement(password);
		form.addComponent(password);

		Container buttoncontainer = new Container();
		final Button generate = new Button(LPCommon.instance.gs("generate"));
		fieldorder.addElement(generate);
		ActionListener generatelistener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// An empty length or digit-count field is passed as 0; otherwise the text is
				// parsed, which the NUMERIC constraint keeps to digits.
				String passwordlen = passwordlength.getText();
				String mindigitcount = minimumdigitcount.getText();
				password.setText(LPCommon.instance.generate_password(
						!passwordlen.equals("") ? Integer.parseInt(passwordlen) : 0,
						azupper.isSelected(), azlower.isSelected(), digits.isSelected(), special.isSelected(),
						!mindigitcount.equals("") ? Integer.parseInt(mindigitcount) : 0, avoidambiguouscharacters.isSelected(),
						requireeverycharactertype.isSelected()));
			}
		};
		generate.addActionListener(generatelistener);
		buttoncontainer.addComponent(generate);
		final Button save = new Button(LPCommon.instance.gs("save"));
		fieldorder.addElement(save);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String urltext = url.getText();
				// A URL is required because the entry's name is built from it.
				if(urltext.equals("")) {
					LPCommon.instance.alert(LPCommon.instance.gs("pleaseenteraurl"));
					return;
				}
				LPCommon.instance.showstatus(LPCommon.instance.gs("saving"));
				LPAccount newlpa = new LPAccount();
				// A new entry carries aid "0" and fiid "0", with no username, notes or form
				// fields.
				newlpa.aid = "0";
				// The name is the localised prefix plus the domain from gettld_url; it is then
				// UTF-8 encoded and encrypted with lpenc.
				newlpa.name = LPCommon.instance.gs("generatedpasswordfor")+" "+LPCommon.instance.gettld_url(urltext);
				newlpa.encname = LPCommon.instance.lpenc(LPCommon.instance.utf8_encode(newlpa.name), true);
				newlpa.needsdecname = false;
				newlpa.group = LPCommon.instance.gs("none");
				// The group is shown as the localised "none" while the encrypted group is empty,
				// the same convention show_site uses for an empty group.
				newlpa.encgroup = "";
				newlpa.url = urltext;
				// The URL is sent hex-encoded, while the name and password are sent as base64 of
				// their encrypted forms.
				newlpa.hexurl = LPCommon.instance.bin2hex(newlpa.url);
				newlpa.username = "";
				newlpa.password = LPCommon.instance.lpenc(LPCommon.instance.utf8_encode(password.getText()), true);
				newlpa.extra = "";
				newlpa.sharedfromaid = "";
				newlpa.fav = false;
				newlpa.sn = false;
				newlpa.pwprotect = false;
				newlpa.fields = new Vector();
				newlpa.save_all = false;
				newlpa.genpw = true;
				newlpa.fiid = "0";
				Hashtable postdata = new Hashtable();
				postdata.put("url", newlpa.hexurl);
				postdata.put("password", LPCommon.instance.crypto_base64_encode(newlpa.password));
				postdata.put("name", LPCommon.instance.crypto_base64_encode(newlpa.encname));
				LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2+"save_gen_pw.php", postdata, new SaveGenPWHandler(newlpa));
			}
		});
		buttoncontainer.addComponent(save);

		Button close = new Button(LPCommon.instance.gs("close"));
		fieldorder.addElement(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Closing only disposes the dialog, uncovering whichever screen it was opened
				// over.
				form.dispose();
			}
		});
		buttoncontainer.addComponent(close);
		form.addComponent(buttoncontainer);
		
		form.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				form.dispose();
			}
		});

		// Running the generate listener once before showing means the dialog opens with a password
		// already made from the default options.
		generatelistener.actionPerformed(new ActionEvent(generate));

		form.setScrollableX(false);
		form.setScrollableY(true);
		
		form.show();
	}

	/**
	 * Dialog to pick the active identity or "All"; it decrypts and sorts identity names on first
	 * use, preselects the current identity, and on Change may require a security prompt before
	 * storing the choice and redrawing the tree.
	 */
	public static void change_identity() {
		final Vector fieldorder = new Vector();
		
		final Dialog changeIdentityForm = new Dialog(LPCommon.instance.gs("changeidentity")) {
			public void keyReleased(int code) {
				// The order is identity, change, cancel, so Enter presses Change.
				if(code == KeyCodes.KEY_ENTER) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};
		currdialog = changeIdentityForm;
		
		changeIdentityForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container identitycontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label identitylabel = new Label(LPCommon.instance.gs("identity"));
		identitycontainer.addComponent(identitylabel);
		final ComboBox identity = new ComboBox();
		fieldorder.addElement(identity);
		// Entry 0 is "All"; identity i is shown at combo index i+1, and the Change listener maps
		// back with idx-1.
		identity.addItem(LPCommon.instance.gs("all"));
		identity.setSelectedIndex(0);
		boolean changed = false;
		// Names are decrypted once and the flag cleared, so later calls skip the decryption.
		for(int i=0;i<LPCommon.instance.LPIdentities.size();++i) {
			LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(i);
			if(lpi.needsdeciname) {
				lpi.iname = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpi.enciname, false));
				lpi.needsdeciname = false;
				changed = true;
			}
		}
		// Only when some name was newly decrypted is the list re-sorted by case-insensitive
		// insertion. Example: bob, Alice, carol becomes Alice, bob, carol; equal names keep their
		// order because insertion stops only on a strictly smaller comparison. The sorted list
		// replaces LPIdentities, so combo indexes line up with it.
		if(changed) {
			Vector newidentities = new Vector();
			for(int i=0;i<LPCommon.instance.LPIdentities.size();++i) {
				LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(i);
				String inamelc = lpi.iname.toLowerCase();
				int j;
				for(j=0;j<newidentities.size();++j) {
					LPIdentity lpi2 = (LPIdentity)newidentities.elementAt(j);
					if(inamelc.compareTo(lpi2.iname.toLowerCase()) < 0)
						break;
				}
				newidentities.insertElementAt(lpi, j);
			}
			LPCommon.instance.LPIdentities = newidentities;
		}
		for(int i=0;i<LPCommon.instance.LPIdentities.size();++i) {
			LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(i);
			identity.addItem(lpi.iname);
			// If curriid is null or matches no identity, the combo stays on "All".
			if((LPCommon.instance.curriid != null) && lpi.iid.equals(LPCommon.instance.curriid)) {
				identity.setSelectedIndex(i + 1);
			}
		}
		identitycontainer.addComponent(identity);
		changeIdentityForm.addComponent(identitycontainer);

		Container changecontainer = new Container();
		final Button change = new Button(LPCommon.instance.gs("change"));
		fieldorder.addElement(change);
		change.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int idx = identity.getSelectedIndex();
				// The dialog is closed before any security prompt, so a failed or cancelled prompt
				// returns without changing curriid, currlpi or the stored preference.
				changeIdentityForm.dispose();

				if(idx == 0) {
					// Choosing "All" needs the password when switch_identity_prompt is set or when
					// any identity is password-protected.
					boolean have_pwprotect = false;
					for(int i=0;i<LPCommon.instance.LPIdentities.size();++i) {
						LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(i);
						if(lpi.pwprotect) {
							have_pwprotect = true;
							break;
						}
					}
					if((LPCommon.instance.switch_identity_prompt || have_pwprotect) && !security_prompt())
						return;
					// An empty curriid stands for "All" and is stored in the curriid preference as
					// well.
					LPCommon.instance.curriid = "";
					LPCommon.instance.currlpi = null;
					LPCommon.instance.setpref("curriid", "", true);
				} else {
					// A specific identity needs the password when switch_identity_prompt is set or
					// when that identity is password-protected.
					LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(idx - 1);
					if((LPCommon.instance.switch_identity_prompt || lpi.pwprotect) && !security_prompt())
						return;
					LPCommon.instance.curriid = lpi.iid;
					LPCommon.instance.currlpi = lpi;
					LPCommon.instance.setpref("curriid", lpi.iid, true);
				}
				// The tree is rebuilt so its identity filter takes effect, keeping the current
				// search and expansion.
				show_tree(true);
			}
		});
		changecontainer.addComponent(change);

		Button cancel = new Button(LPCommon.instance.gs("cancel"));
		fieldorder.addElement(cancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeIdentityForm.dispose();
			}
		});
		changecontainer.addComponent(cancel);
		changeIdentityForm.addComponent(changecontainer);

		identity.requestFocus();
		
		changeIdentityForm.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				changeIdentityForm.dispose();
			}
		});

		changeIdentityForm.setScrollableX(false);
		changeIdentityForm.setScrollableY(true);
		
		changeIdentityForm.show();
	}

	/**
	 * A menu command that carries its screen id; actionPerformed dispatches on it and reads the
	 * static lpa and passwords fields that the screen adding the command set beforehand.
	 */
	static class LPCommand extends Command {
		int id;

		/**
		 * The id is given to Command and also kept here for the switch in actionPerformed.
		 */
		LPCommand(String command, int id) {
			super(command, id);

			this.id = id;
		}

		public void actionPerformed(ActionEvent ev) {
			switch(id) {
			case MENU_BROWSER:
				LPCommon.instance.launchsite(null);
				break;
			case MENU_ADD_SITE:
				show_site(null, false);
				break;
			case MENU_ADD_SECURE_NOTE:
				show_site(null, true);
				break;
			case MENU_ABOUT: {
				String copyright = LPCommon.instance.gs("copyright");
				int yearindex = copyright.indexOf("2008");
				if(yearindex != -1)
					copyright = copyright.substring(0, yearindex)+"2008-"+Calendar.getInstance().get(Calendar.YEAR)+copyright.substring(yearindex+4);
				LPCommon.instance.alert(LPCommon.instance.gs(LPCommon.instance.getapptitlekey())+"\n\n"+LPCommon.instance.gs("version")+" "+LPCommon.instance.version+"\n\n"+copyright);
				break;
			} case MENU_LOGOFF:
				LPCommon.instance.logout(true);
				show_login(false);
				break;
			case MENU_EXIT:
				// Ends the application at once; destroyApp is not called by this path.
				LPMIDlet.instance.notifyDestroyed();
				break;
			case MENU_LAUNCH:
				// Opens the site last shown by show_site, through the static lpa field.
				LPCommon.instance.launchsite(lpa);
				break;
			case MENU_TOGGLE_PASSWORD:
				// Passwords of shared entries are never revealed or masked here; the user just
				// gets an alert.
				if(LPCommon.instance.is_shared(lpa)) {
					LPCommon.instance.alert(LPCommon.instance.gs("sharedsite"));
					return;
				}
				// The first field decides the direction: if it is masked, all fields are revealed,
				// after a password check when view_pw_prompt is set; otherwise all are masked
				// again. With no fields, the masking loop below does nothing.
				if((passwords.size() > 0) && ((TextField)passwords.elementAt(0)).getConstraint() == TextField.PASSWORD) {
					if(LPCommon.instance.view_pw_prompt && !security_prompt())
						return;
					for(int i=0;i<passwords.size();++i) {
						((TextField)passwords.elementAt(i)).setConstraint(TextField.ANY);
						((TextField)passwords.elementAt(i)).repaint();
					}
					return;
				}
				for(int i=0;i<passwords.size();++i) {
					((TextField)passwords.elementAt(i)).setConstraint(TextField.PASSWORD);
					((TextField)passwords.elementAt(i)).repaint();
				}
				break;
			case MENU_DELETE: {
				// Deleting needs the password when the edit prompt for this kind of entry is on
				// (secure note or site) or when the entry itself is password-protected.
				if((lpa.sn ? LPCommon.instance.edit_sn_prompt : LPCommon.instance.edit_site_prompt) || lpa.pwprotect) {
					if(!security_prompt())
						return;
				}
				if(LPCommon.instance.confirm(LPCommon.instance.gs(lpa.sn ? "deletesecurenoteconfirm" : "deletesiteconfirm"))) {
					LPCommon.instance.showstatus(LPCommon.instance.gs("deleting"));
					// After the user confirms, the deletion is posted to show.php with delete=1
					// and the entry's aid, and DeleteHandler receives the response.
					Hashtable postdata = new Hashtable();
					postdata.put("ajax","1");
					postdata.put("extjs","1");
					postdata.put("delete","1");
					postdata.put("aid",lpa.aid);
					LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2+"show.php", postdata, new DeleteHandler());
				}
				break;
			} case MENU_REFRESH_SITES: {
				LPCommon.instance.showstatus(LPCommon.instance.gs("retrievingsites"));
				// Requests the account list with recache=1 appended; AcctsHandler receives the
				// reply.
				LPCommon.instance.makerequest(LPCommon.instance.getacctsurl()+"&recache=1", null, new AcctsHandler(true));
				break;
			} case MENU_BACK:
				show_tree(true);
				break;
			case MENU_CHANGE_IDENTITY:
				change_identity();
				break;
			case MENU_GENERATE_PASSWORD:
				show_generate_password();
				break;
			case MENU_PREFERENCES:
				// Taken from the security prompt, this leaves the prompt as a cancel does.
				security_prompt_done = true;
				show_preferences();
				break;
			case MENU_EDIT_FIELDS:
				show_fields(lpa);
				break;
			}
		}
	}

	/**
	 * The container holding the TreeComponent, replaced on every rebuild, and the "no sites" label
	 * shown when nothing is listed.
	 */
	static Container treecontainer = null;
	static Label nosites = null;
	static TextField searchtext;
	/**
	 * The raw search text at the last rebuild; show_tree(true) puts it back in the search field.
	 */
	static String currsearch = "";
	/**
	 * Keys of expanded nodes, each mapped to "1": the favourites label, the form-fill label or a
	 * group's full path.
	 */
	static Hashtable currexpanded;
	
	/**
	 * Set by rebuild_tree when at least one form-fill profile passes the identity and search
	 * filters.
	 */
	static boolean have_ff;

	/**
	 * Builds the main screen: a search row, the account tree and the main menu. With
	 * keepsearchexpanded true the previous search text and expanded nodes are restored, otherwise
	 * both start fresh.
	 */
	public static void show_tree(boolean keepsearchexpanded) {
		treeForm = new Form(LPCommon.instance.username);

		treeForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container searchcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		searchtext = new TextField();
		if(keepsearchexpanded)
			searchtext.setText(currsearch);
		searchcontainer.addComponent(searchtext);
		Button search = new Button(LPCommon.instance.gs("search"));
		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				rebuild_tree(false);
			}
		});
		searchcontainer.addComponent(search);
		Button clear = new Button(LPCommon.instance.gs("clear"));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				searchtext.setText("");
				rebuild_tree(false);
			}
		});
		searchcontainer.addComponent(clear);
		treeForm.addComponent(searchcontainer);

		// Shrinks the text field by however much the search row exceeds the screen width. Example:
		// a 240-pixel display, a row preferring 300 and a field preferring 200 gives a field of
		// 140, so both buttons fit.
		searchtext.setPreferredW(searchtext.getPreferredW() -
				(searchcontainer.getPreferredW() - Display.getInstance().getDisplayWidth()));

		// Cleared first so rebuild_tree does not try to remove a container that belonged to the
		// previous form.
		treecontainer = null;
		rebuild_tree(keepsearchexpanded);

		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("browser"), MENU_BROWSER));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("exit"), MENU_EXIT));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("logoff"), MENU_LOGOFF));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("about"), MENU_ABOUT));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("generatepassword"), MENU_GENERATE_PASSWORD));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("preferences"), MENU_PREFERENCES));
		// The identity command appears only when identities exist; its label shows the current
		// identity name, or "All" when curriid is null, "" or "0".
		if(LPCommon.instance.LPIdentities.size() > 0) {
			String curriname = LPCommon.instance.gs("all");
			if(LPCommon.instance.curriid != null && !LPCommon.instance.curriid.equals("") && !LPCommon.instance.curriid.equals("0")) {
				for(int i=0;i<LPCommon.instance.LPIdentities.size();++i) {
					LPIdentity lpi = (LPIdentity)LPCommon.instance.LPIdentities.elementAt(i);
					if(lpi.iid.equals(LPCommon.instance.curriid)) {
						if(lpi.needsdeciname)
							lpi.iname = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpi.enciname, false));
						curriname = lpi.iname;
						break;
					}
				}
			}
			treeForm.addCommand(new LPCommand(LPCommon.instance.gs("changeidentity")+": "+curriname, MENU_CHANGE_IDENTITY));
		}
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("refreshsites"), MENU_REFRESH_SITES));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("addsecurenote"), MENU_ADD_SECURE_NOTE));
		treeForm.addCommand(new LPCommand(LPCommon.instance.gs("addsite"), MENU_ADD_SITE));

		// Back clears an active search and rebuilds the tree; with no search it does nothing.
		treeForm.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				if(!currsearch.equals("")) {
					searchtext.setText("");
					rebuild_tree(false);
				}
			}
		});

		// The form itself does not scroll.
		treeForm.setScrollable(false);

		// Hides any status message shown while a request was running, before the tree appears.
		LPCommon.instance.hidestatus();
		
		treeForm.show();
	}

	/**
	 * Builds a new tree model from LPAccounts and LPFormFills, filtered by the current identity
	 * and the search text. Top-level order is the favourites node, then the form-fill node, then
	 * root groups in case-insensitive order. Expansion comes from currexpanded when keepexpanded
	 * is true and from defaults otherwise.
	 */
	public static void rebuild_tree(final boolean keepexpanded) {
		have_ff = false;
		final Vector groups = new Vector();
		// currsearch keeps the raw text, while matching uses the trimmed, lower-cased copy.
		currsearch = searchtext.getText();
		final String searchtextlc = searchtext.getText().trim().toLowerCase();
		// The button map on TreeComponent is reset to a fresh Hashtable before a new TreeComponent
		// is built from this model.
		TreeComponent.buttons = new Hashtable();
		TreeModel model = new TreeModel() {
			Vector tree = new Vector();

			{
				// Without keepexpanded the expansion record starts empty and is refilled with this
				// build's defaults.
				if(!keepexpanded)
					currexpanded = new Hashtable();
				boolean have_fav = false;
				for(int i=0,ls=LPCommon.instance.LPAccounts.size();i<ls;++i) {
					LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);					
					// Entries outside the current identity are skipped.
					if(!LPCommon.instance.check_ident_aid(lpa.aid))
						continue;
					// An entry matches when the search appears in its name or group, or in its URL
					// for sites only. Example: "mail" finds a site whose URL contains it, but
					// finds a secure note only by its name or group.
					if(!searchtextlc.equals("")) {
						if((lpa.name.toLowerCase().indexOf(searchtextlc) == -1) &&
						(lpa.group.toLowerCase().indexOf(searchtextlc) == -1) &&
						(lpa.sn || (lpa.url.toLowerCase().indexOf(searchtextlc) == -1)))
							continue;
					}
					String group = lpa.group;
					// Registers every prefix of the backslash-separated path: "Work\Email" adds
					// "Work" and "Work\Email". A prefix always sorts before its extensions, so
					// parents come before children in groups, which the node building below relies
					// on.
					String groupparts[] = LPCommon.instance.split(group, "\\");
					String currgroup = "";
					for(int j=0;j<groupparts.length;++j) {
						if(!currgroup.equals(""))
							currgroup += "\\";
						currgroup += groupparts[j];
						if(!groups.contains(currgroup)) {
							/* keep groups sorted case-insensitively */
							String currgrouplc = currgroup.toLowerCase();
							int k;
							for(k=0;k<groups.size();++k) {
								if(currgrouplc.compareTo(((String)groups.elementAt(k)).toLowerCase()) < 0)
									break;
							}
							groups.insertElementAt(currgroup, k);
						}
					}
					if(lpa.fav)
						have_fav = true;
					else
						lpa.favnode = -1;
				}
				// The favourites node is keyed by its localised label and starts expanded on a
				// fresh build.
				if(have_fav) {
					String favstr = LPCommon.instance.gs("favorites");
					TreeNode favnode = new TreeNode(favstr, favstr);
					if(keepexpanded) {
						if(currexpanded.containsKey(favstr))
							favnode.expanded = true;
					} else {
						favnode.expanded = true;
						currexpanded.put(favstr, "1");
					}
					tree.addElement(favnode);
					for(int i=0,ls=LPCommon.instance.LPAccounts.size();i<ls;++i) {
						LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);								
						if(!LPCommon.instance.check_ident_aid(lpa.aid))
							continue;
						if(!searchtextlc.equals("")) {
							if((lpa.name.toLowerCase().indexOf(searchtextlc) == -1) &&
							(lpa.group.toLowerCase().indexOf(searchtextlc) == -1) &&
							(lpa.sn || (lpa.url.toLowerCase().indexOf(searchtextlc) == -1)))
								continue;
						}
						if(!lpa.fav)
							continue;
						favnode.children.addElement(new TreeNode(lpa.name, lpa));
					}
				}

				// The loop stops at the first profile that passes both filters; finding one is
				// enough to decide whether the form-fill node is needed.
				LPMIDlet.have_ff = false;
				for(int i=0,fs=LPCommon.instance.LPFormFills.size();i<fs;++i) {
					if(LPMIDlet.have_ff)
						break;
					LPFormFill lpff = (LPFormFill)LPCommon.instance.LPFormFills.elementAt(i);
					if(!LPCommon.instance.check_ident_ffid(lpff.ffid))
						continue;
					if(!searchtextlc.equals("") && (lpff.profilename.toLowerCase().indexOf(searchtextlc) == -1))
						continue;
					LPMIDlet.have_ff = true;
				}
				if(have_ff) {
					String ffstr = LPCommon.instance.gs("formfillprofiles");
					TreeNode ffnode = new TreeNode(ffstr, ffstr);
					// Unlike favourites, the form-fill node starts collapsed on a fresh build and
					// opens only if it was recorded as expanded.
					if(keepexpanded) {
						if(currexpanded.containsKey(ffstr))
							ffnode.expanded = true;
					}
					for(int i=0,fs=LPCommon.instance.LPFormFills.size();i<fs;++i) {
						LPFormFill lpff = (LPFormFill)LPCommon.instance.LPFormFills.elementAt(i);
						if(!LPCommon.instance.check_ident_ffid(lpff.ffid))
							continue;
						if(!searchtextlc.equals("") && (lpff.profilename.toLowerCase().indexOf(searchtextlc) == -1))
							continue;
						ffnode.children.addElement(new TreeNode(lpff.profilename, lpff));
					}
					if(ffnode.children.size() > 0)
						tree.addElement(ffnode);
				}

				// Maps each full group path to its node; because groups is sorted parents first,
				// the parent lookup below finds the node already created.
				Hashtable groupnodes = new Hashtable();
				for(int i=0,gs=groups.size();i<gs;++i) {
					String group = (String)groups.elementAt(i);
					String groupparts[] = LPCommon.instance.split(group, "\\");
					TreeNode ourparent;
					if(groupparts.length == 1) {
						ourparent = null;
					} else {
						String currgroup = "";
						for(int j=0;j<(groupparts.length-1);++j) {
							if(!currgroup.equals(""))
								currgroup += "\\";
							currgroup += groupparts[j];
						}
						ourparent = (TreeNode)groupnodes.get(currgroup);
					}
					// The node shows only the last path part but keeps the full path, which is
					// also its key in currexpanded.
					TreeNode ournode = new TreeNode(groupparts[groupparts.length - 1], group);
					if(keepexpanded) {
						if(currexpanded.containsKey(group))
							ournode.expanded = true;
					} else if(!searchtextlc.equals("")) {
						ournode.expanded = true;
						currexpanded.put(group, "1");
					}
					if(ourparent != null) {
						// A subgroup goes in before the parent's first child that has no children
						// of its own; accounts are always such children, so subgroups are placed
						// ahead of the parent's accounts.
						int j;
						for(j=0;j<ourparent.children.size();++j) {
							TreeNode childnode = (TreeNode)ourparent.children.elementAt(j);
							if(childnode.children.size() == 0)
								break;
						}
						ourparent.children.insertElementAt(ournode, j);
					} else {
						tree.addElement(ournode);
					}
					groupnodes.put(group, ournode);
					// Only accounts whose group equals this exact path are added here, in
					// LPAccounts order.
					for(int j=0;j<LPCommon.instance.LPAccounts.size();++j) {
						LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(j);
						if(!LPCommon.instance.check_ident_aid(lpa.aid))
							continue;
						if(!searchtextlc.equals("")) {
							if((lpa.name.toLowerCase().indexOf(searchtextlc) == -1) &&
							(lpa.group.toLowerCase().indexOf(searchtextlc) == -1) &&
							(lpa.sn || (lpa.url.toLowerCase().indexOf(searchtextlc) == -1)))
								continue;
						}
						if(!lpa.group.equals(group))
							continue;
						ournode.children.addElement(new TreeNode(lpa.name, lpa));
					}
				}
			}

			public Vector getChildren (Object parent) {
				// A null parent asks for the top-level nodes.
				if(parent == null) {
					return tree;
				}
				return ((TreeNode)parent).children;
			}
	 
			public boolean isLeaf(Object node) {
				return ((TreeNode)node).children.size() == 0;
			}
	
			public boolean isExpanded(Object node) {
				return ((TreeNode)node).expanded;
			}
			
			// Selecting an account opens it in show_site and a form-fill profile opens
			// show_profile, each after a password check when the matching prompt setting or the
			// item's pwprotect flag calls for one; group and header nodes do nothing here.
			public void select(Object node) {
				Object o = ((TreeNode)node).o;
				if(o instanceof LPAccount) {
					LPAccount lpa = (LPAccount)o;
					if((lpa.sn ? LPCommon.instance.edit_sn_prompt : LPCommon.instance.edit_site_prompt) || lpa.pwprotect) {
						if(!security_prompt())
							return;
					}
					show_site(lpa, lpa.sn);
				} else if(o instanceof LPFormFill) {
					LPFormFill lpff = (LPFormFill)o;
					if(LPCommon.instance.view_ff_prompt || lpff.pwprotect) {
						if(!security_prompt())
							return;
					}
					show_profile(lpff);
				}
			}
		};
		// The previous tree and any "no sites" label are removed from treeForm before the new ones
		// are added.
		if(treecontainer != null) {
			treeForm.removeComponent(treecontainer);
		}
		if(nosites != null) {
			treeForm.removeComponent(nosites);
			nosites = null;
		}
		treecontainer = new Container();
		treecontainer.setLayout(new BorderLayout());
		treecontainer.addComponent(BorderLayout.CENTER, new TreeComponent(model));

		// The placeholder appears only when there are no form-fill profiles and no groups; its
		// text depends on whether a search is active.
		if(!have_ff) {
			if(groups.size() == 0) {
				nosites = new Label(LPCommon.instance.gs(!searchtextlc.equals("") ? "nositesmatched" : "nositesavailable"));
				nosites.setAlignment(Label.CENTER);
				treeForm.addComponent(nosites);
			}
		}

		// Added after any placeholder, so the label sits above the tree.
		treeForm.addComponent(treecontainer);
		treeForm.repaint();
	}

	/**
	 * Set by show_site and show_fields; LPCommand reads them for launch, delete, edit fields and
	 * password toggling.
	 */
	static LPAccount lpa;
	static Vector passwords;

	/**
	 * Edits an existing site or secure note, or adds one when lpa is null. Update builds a new
	 * LPAccount from the fields, reusing the stored ciphertext for an unchanged username or
	 * password, and posts it to show.php for UpdateHandler; Cancel or back returns to the tree.
	 */
	public static void show_site(final LPAccount lpa, final boolean sn) {
		LPMIDlet.lpa = lpa;

		final Vector fieldorder = new Vector();
		final Form siteForm = new Form((lpa != null) ? lpa.name : LPCommon.instance.gs(sn ? "addsecurenote" : "addsite")) {
			public void keyReleased(int code) {
				// The last two entries are update and cancel, so Enter presses Update.
				if(code == KeyCodes.KEY_ENTER) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};

		siteForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container namecontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label namelabel = new Label(LPCommon.instance.gs("name"));
		namecontainer.addComponent(namelabel);
		final TextField name = new TextField((lpa != null) ? lpa.name : "");
		fieldorder.addElement(name);
		name.setMaxSize(45000);
		namecontainer.addComponent(name);
		siteForm.addComponent(namecontainer);

		Container groupcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label grouplabel = new Label(LPCommon.instance.gs("group"));
		groupcontainer.addComponent(grouplabel);
		String grouptext = (lpa != null) ? lpa.group : "";
		// A group stored as the localised "none" is shown as empty, and an empty group is turned
		// back into "none" on update.
		if(grouptext.equals(LPCommon.instance.gs("none"))) {
			grouptext = "";
		}
		final TextField group = new TextField(grouptext);
		fieldorder.addElement(group);
		group.setMaxSize(45000);
		groupcontainer.addComponent(group);
		siteForm.addComponent(groupcontainer);

		// These fields are created even for secure notes so the update listener can read them, but
		// they are added to the form only for sites; stored values are decrypted with lpdec and
		// then UTF-8 decoded.
		final TextField url = new TextField((lpa != null) ? lpa.url : "");
		final TextField username = new TextField((lpa != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpa.username, true)) : "");
		final TextField password = new TextField((lpa != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpa.password, true)) : "");

		// A fresh list, so Toggle Password acts only on this form's password field.
		passwords = new Vector();

		if(!sn) {
			Container urlcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
			Label urllabel = new Label(LPCommon.instance.gs("url"));
			urlcontainer.addComponent(urllabel);
			fieldorder.addElement(url);
			url.setConstraint(TextField.URL);
			url.setMaxSize(45000);
			urlcontainer.addComponent(url);
			siteForm.addComponent(urlcontainer);

			Container usernamecontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
			Label usernamelabel = new Label(LPCommon.instance.gs("username"));
			usernamecontainer.addComponent(usernamelabel);
			fieldorder.addElement(username);
			username.setMaxSize(45000);
			usernamecontainer.addComponent(username);
			// For save_all entries the username and password rows are not shown and the Toggle
			// Password command is not offered.
			if((lpa == null) || !lpa.save_all)
				siteForm.addComponent(usernamecontainer);

			Container passwordcontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
			Label passwordlabel = new Label(LPCommon.instance.gs("password"));
			passwordcontainer.addComponent(passwordlabel);
			passwords.addElement(password);
			fieldorder.addElement(password);
			password.setMaxSize(45000);
			password.setConstraint(TextField.PASSWORD);
			passwordcontainer.addComponent(password);
			if((lpa == null) || !lpa.save_all)
				siteForm.addComponent(passwordcontainer);
		}

		Container notescontainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label noteslabel = new Label(LPCommon.instance.gs("notes"));
		notescontainer.addComponent(noteslabel);
		final TextField notes = new TextField((lpa != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpa.extra, true)) : "");
		fieldorder.addElement(notes);
		notes.setMaxSize(45000);
		notes.setRows(3);
		notescontainer.addComponent(notes);
		siteForm.addComponent(notescontainer);

		Container buttoncontainer = new Container();
		Button update = new Button(LPCommon.instance.gs((lpa != null) ? "update" : "add"));
		fieldorder.addElement(update);
		update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String namestr = name.getText();
				if(namestr.equals("")) {
					LPCommon.instance.alert(LPCommon.instance.gs("mustentername"));
					return;
				}
				LPCommon.instance.showstatus(LPCommon.instance.gs((lpa == null) ? "adding" : "updating"));
				LPAccount newlpa = new LPAccount();
				newlpa.aid = (lpa != null) ? lpa.aid : "0";
				newlpa.name = namestr;
				newlpa.encname = LPCommon.instance.lpenc(LPCommon.instance.utf8_encode(newlpa.name), true);
				newlpa.needsdecname = false;
				newlpa.group = group.getText();
				newlpa.encgroup = LPCommon.instance.lpenc(LPCommon.instance.utf8_encode(newlpa.group), true);
				// The encrypted group is taken from the raw text first, so an empty group is sent
				// empty while the local copy shows "none".
				if(newlpa.group.equals("")) {
					newlpa.group = LPCommon.instance.gs("none");
				}
				if(!sn) {
					newlpa.url = url.getText();
				} else {
					newlpa.url = "http://sn";
				}
				newlpa.hexurl = LPCommon.instance.bin2hex(newlpa.url);
				String newusername = (!sn) ? LPCommon.instance.utf8_encode(username.getText()) : "";
				// The UTF-8 form of the typed username is compared with the decrypted stored
				// value; when equal, the existing ciphertext is kept instead of encrypting again.
				if((lpa != null) && newusername.equals(LPCommon.instance.lpdec(lpa.username, true)))
					newlpa.username = lpa.username; /* use existing encrypted username */
				else
					newlpa.username = LPCommon.instance.lpenc(newusername, true);
				String newpassword = (!sn) ? LPCommon.instance.utf8_encode(password.getText()) : "";
				if((lpa != null) && newpassword.equals(LPCommon.instance.lpdec(lpa.password, true)))
					newlpa.password = lpa.password; /* use existing encrypted password */
				else
					newlpa.password = LPCommon.instance.lpenc(newpassword, true);
				newlpa.extra = LPCommon.instance.lpenc(LPCommon.instance.utf8_encode(notes.getText()), true);
				// Fields not on this form (sharing, favourite, protection, form fields, save_all,
				// genpw, fiid) are copied from the existing entry, with defaults for a new one.
				newlpa.sharedfromaid = (lpa != null) ? lpa.sharedfromaid : "";
				newlpa.fav = (lpa != null) ? lpa.fav : false;
				newlpa.sn = sn;
				newlpa.pwprotect = (lpa != null) ? lpa.pwprotect : false;
				newlpa.fields = (lpa != null) ? lpa.fields : new Vector();
				newlpa.save_all = (lpa != null) ? lpa.save_all : false;
				newlpa.genpw = (lpa != null) ? lpa.genpw : false;
				newlpa.fiid = (lpa != null) ? lpa.fiid : "0";
				// Name, grouping, username, password and notes are sent as base64 of their
				// encrypted forms and the URL as hex; fav and pwprotect are sent as "on" only when
				// set.
				Hashtable postdata = new Hashtable();
				postdata.put("ajax","1");
				postdata.put("extjs","1");
				postdata.put("mobile","1");
				postdata.put("aid",newlpa.aid);
				postdata.put("name",LPCommon.instance.crypto_base64_encode(newlpa.encname));
				postdata.put("url",newlpa.hexurl);
				postdata.put("grouping",LPCommon.instance.crypto_base64_encode(newlpa.encgroup));
				postdata.put("username",LPCommon.instance.crypto_base64_encode(newlpa.username));
				postdata.put("password",LPCommon.instance.crypto_base64_encode(newlpa.password));
				postdata.put("extra",LPCommon.instance.crypto_base64_encode(newlpa.extra));
				if(newlpa.fav)
					postdata.put("fav","on");
				if(newlpa.pwprotect)
					postdata.put("pwprotect","on");
				LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2+"show.php", postdata, new UpdateHandler(newlpa));
			}
		});
		buttoncontainer.addComponent(update);
		Button cancel = new Button(LPCommon.instance.gs("cancel"));
		fieldorder.addElement(cancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				show_tree(true);
			}
		});
		buttoncontainer.addComponent(cancel);
		siteForm.addComponent(buttoncontainer);
		// Launch, Edit Form Fields and Toggle Password are offered only for existing sites; Edit
		// Form Fields also needs at least one stored field, and Toggle Password only shows when
		// save_all is off.
		if(!sn) {
			if(lpa != null)
				siteForm.addCommand(new LPCommand(LPCommon.instance.gs("launch"), MENU_LAUNCH));
			if((lpa != null) && lpa.fields.size() > 0)
				siteForm.addCommand(new LPCommand(LPCommon.instance.gs("editformfields"), MENU_EDIT_FIELDS));
			if((lpa != null) && !lpa.save_all)
				siteForm.addCommand(new LPCommand(LPCommon.instance.gs("togglepassword"), MENU_TOGGLE_PASSWORD));
		}
		if(lpa != null)
			siteForm.addCommand(new LPCommand(LPCommon.instance.gs("delete"), MENU_DELETE));

		siteForm.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				show_tree(true);
			}
		});

		siteForm.setScrollableX(false);
		siteForm.setScrollableY(true);
		
		siteForm.show();
	}	
	
	/**
	 * Shows the stored form fields of a site for editing, skipping duplicates. Update walks the
	 * same list with the same duplicate rule, copies every field, stores new values for text-like
	 * fields and checkboxes, and posts the changes to fields.php for FieldsHandler; Cancel or back
	 * returns to the site.
	 */
	public static void show_fields(final LPAccount lpa) {
		LPMIDlet.lpa = lpa;
		
		final Vector fieldorder = new Vector();
		final Form fieldsForm = new Form(lpa.name+" - "+LPCommon.instance.gs("fields")) {
			public void keyReleased(int code) {
				// The last two entries are update and cancel, so Enter presses Update.
				if(code == KeyCodes.KEY_ENTER) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};
		
		fieldsForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		passwords = new Vector();

		Vector fields_done = new Vector();
		final Hashtable fieldmap = new Hashtable();

		for(int i=0,lfs=lpa.fields.size();i<lfs;++i) {
			LPField lpf = (LPField)lpa.fields.elementAt(i);

			// Fields with the same name, type and stored encrypted value are shown once. Example:
			// two "user"/"text" fields holding the same value produce one text field.
			String done_key = lpf.name+"_"+lpf.type+"_"+lpf.value;
			if(fields_done.contains(done_key)) { /* skip duplicate fields */
				continue;
			}
			
			fields_done.addElement(done_key);

			if(lpf.type.equals("text") || lpf.type.equals("password") || lpf.type.equals("textarea")) {
				Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
				Label label = new Label(lpf.name+":");
				container.addComponent(label);
				// Names longer than 15 characters get their label on a row of its own, with the
				// field on the next row.
				if(lpf.name.length() > 15) {
					fieldsForm.addComponent(container);
					container = new Container(new BoxLayout(BoxLayout.X_AXIS));
				}

				TextField field = new TextField(LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpf.value, true)));
				fieldorder.addElement(field);
				// Keyed by the field's index in lpa.fields, so the Update listener finds the
				// component for the same index; skipped duplicates get no entry.
				fieldmap.put(Integer.toString(i), field);
				field.setMaxSize(45000);
				if(lpf.type.equals("password")) {
					passwords.addElement(field);
					field.setConstraint(TextField.PASSWORD);
				}
				container.addComponent(field);
				fieldsForm.addComponent(container);
			} else if(lpf.type.equals("select-one")) {
				Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
				Label label = new Label(lpf.name+":");
				container.addComponent(label);
				if(lpf.name.length() > 15) {
					fieldsForm.addComponent(container);
					container = new Container(new BoxLayout(BoxLayout.X_AXIS));
				}
				ComboBox field = new ComboBox();
				fieldorder.addElement(field);
				fieldmap.put(Integer.toString(i), field);
				// A select-one field lists only its stored value, so it cannot be changed here.
				field.addItem(lpf.value);
				field.setSelectedIndex(0);
				container.addComponent(field);
				fieldsForm.addComponent(container);
			} else if(lpf.type.equals("checkbox")) {
				CheckBox field = new CheckBox(lpf.name);
				fieldorder.addElement(field);
				fieldmap.put(Integer.toString(i), field);
				field.setSelected(lpf.checked);
				fieldsForm.addComponent(field);
			} else if(lpf.type.equals("radio")) {
				RadioButton field = new RadioButton(lpf.name);
				fieldorder.addElement(field);
				fieldmap.put(Integer.toString(i), field);
				field.setSelected(lpf.checked);
				fieldsForm.addComponent(field);
			}
		}
		Container buttoncontainer = new Container();
		Button update = new Button(LPCommon.instance.gs("update"));
		fieldorder.addElement(update);
		update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				LPCommon.instance.showstatus(LPCommon.instance.gs("updating"));
				Vector fields_done = new Vector();
				Hashtable postdata = new Hashtable();
				Vector newfields = new Vector();
				// Duplicates are detected exactly as when building, so only indexes that own a
				// component are read; duplicates and unhandled types are copied unchanged into
				// newfields.
				for(int i=0,lfs=lpa.fields.size();i<lfs;++i) {
					LPField lpf = (LPField)lpa.fields.elementAt(i);
					LPField newlpf = new LPField(lpf);

					String done_key = lpf.name+"_"+lpf.type+"_"+lpf.value;
					if(!fields_done.contains(done_key)) {
						fields_done.addElement(done_key);

						// Post keys are "_" plus the field name, or "_formname_" plus the name for
						// fields flagged otherfield. Example: field "email" on form "login" gives
						// "_login_email".
						String prefix = lpf.otherfield ? "_"+lpf.formname+"_" : "_";
						// Only text-like fields and checkboxes are posted; select-one and radio
						// fields keep their original values in newfields.
						if(lpf.type.equals("text") || lpf.type.equals("password") || lpf.type.equals("textarea")) {
							TextField field = (TextField)fieldmap.get(Integer.toString(i));
							String value = field.getText();
							String newvalue = LPCommon.instance.utf8_encode(value);
							if(newvalue.equals(LPCommon.instance.lpdec(lpf.value, true)))
								newlpf.value = lpf.value; /* use existing encrypted value */
							else
								newlpf.value = LPCommon.instance.lpenc(newvalue, true); /* encrypt and send updated value */
							postdata.put(prefix+lpf.name, LPCommon.instance.crypto_base64_encode(newlpf.value));
						} else if(lpf.type.equals("checkbox")) {
							CheckBox field = (CheckBox)fieldmap.get(Integer.toString(i));
							newlpf.checked = field.isSelected();
							// A checkbox is posted only when ticked, with its stored value; an
							// unticked one is simply left out.
							if(newlpf.checked)
								postdata.put(prefix+lpf.name, lpf.value);
						}
					}
					newfields.addElement(newlpf);
				}
				// The account id and update=1 travel in the query string, and the field values in
				// the post body.
				LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2+"fields.php?aid="+lpa.aid+"&update=1", postdata, new FieldsHandler(newfields));
			}
		});
		buttoncontainer.addComponent(update);
		Button cancel = new Button(LPCommon.instance.gs("cancel"));
		fieldorder.addElement(cancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				show_site(lpa, lpa.sn);
			}
		});
		buttoncontainer.addComponent(cancel);
		fieldsForm.addComponent(buttoncontainer);
		// The toggle command appears only when the form holds password fields, with a plural label
		// for more than one.
		if(passwords.size() > 0)
			fieldsForm.addCommand(new LPCommand(LPCommon.instance.gs((passwords.size() > 1) ? "togglepasswords" : "togglepassword"), MENU_TOGGLE_PASSWORD));

		fieldsForm.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				show_site(lpa, lpa.sn);
			}
		});

		fieldsForm.setScrollableX(false);
		fieldsForm.setScrollableY(true);
		
		fieldsForm.show();
	}

	/**
	 * The form-fill profile currently shown.
	 */
	static LPFormFill lpff;
	
	/**
	 * Displays a form-fill profile's decrypted values in labelled text fields grouped under
	 * headers; the screen has no save action, and both the Back command and the back key return to
	 * the tree.
	 */
	public static void show_profile(LPFormFill lpff) {
		LPMIDlet.lpff = lpff;
		final Vector fieldorder = new Vector();
		final Form profileForm = new Form((lpff != null) ? lpff.profilename : LPCommon.instance.gs("addprofile")) {
			public void keyReleased(int code) {
				// The profile holds only text fields, so Enter gets the default handling here.
				if(code == KeyCodes.KEY_ENTER && fieldorder.elementAt(fieldorder.size() - 2) instanceof Button) {
					((Button)fieldorder.elementAt(fieldorder.size() - 2)).releaseAction();
				} else {
					super.keyReleased(code);
				}
			}			

			// Up/down game actions move the focus through fieldorder, wrapping at both ends
			public void keyPressed(int keyCode) {
				int game = Display.getInstance().getGameAction(keyCode);
				// Other keys, or focus outside fieldorder, reach the default handling below.
				if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
					for (int i = 0 ; i < fieldorder.size() ; i++) {
						Component c = (Component)fieldorder.elementAt(i);
						if (c.hasFocus()) {
							int tofocus = game == Display.GAME_UP? i - 1: i + 1;
							if (tofocus == -1)
								tofocus = fieldorder.size() - 1;
							else if (tofocus == fieldorder.size())
								tofocus = 0;
							c = (Component)fieldorder.elementAt(tofocus);
							c.requestFocus();
							return;
						}
					}
				}
				super.keyPressed(keyCode);
			}
		};
		
		profileForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		add_profile_field(profileForm, "profilename", (lpff != null) ? lpff.profilename : "", fieldorder);
		add_profile_field(profileForm, "profilelanguage", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.profilelanguage, true)) : "", fieldorder);

		// A profiletype of "1" limits the form to the name, language, credit card and notes
		// sections.
		if(!lpff.profiletype.equals("1")) {
			add_profile_header(profileForm, "personalinformation");
			add_profile_field(profileForm, "title", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.title, true)) : "", fieldorder);
			add_profile_field(profileForm, "firstname", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.firstname, true)) : "", fieldorder);
			add_profile_field(profileForm, "middlename", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.middlename, true)) : "", fieldorder);
			add_profile_field(profileForm, "lastname", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.lastname, true)) : "", fieldorder);
			add_profile_field(profileForm, "username", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.username, true)) : "", fieldorder);
			add_profile_field(profileForm, "gender", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.gender, true)) : "", fieldorder);
			add_profile_field(profileForm, "birthday", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.birthday, true)) : "", fieldorder);
			add_profile_field(profileForm, "socialsecuritynumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ssn, true)) : "", fieldorder);
			add_profile_field(profileForm, "company", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.company, true)) : "", fieldorder);
			add_profile_field(profileForm, "address1", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.address1, true)) : "", fieldorder);
			add_profile_field(profileForm, "address2", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.address2, true)) : "", fieldorder);
			add_profile_field(profileForm, "address3", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.address3, true)) : "", fieldorder);
			add_profile_field(profileForm, "citytown", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.city, true)) : "", fieldorder);
			add_profile_field(profileForm, "county", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.county, true)) : "", fieldorder);
			add_profile_field(profileForm, "stateprovince", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.state_name, true)) : "", fieldorder);
			add_profile_field(profileForm, "zippostalcode", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.zip, true)) : "", fieldorder);
			add_profile_field(profileForm, "country", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.country_name, true)) : "", fieldorder);
			add_profile_field(profileForm, "timezone", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.timezone, true)) : "", fieldorder);
			
			add_profile_header(profileForm, "contactinformation");
			add_profile_field(profileForm, "emailaddress", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.email, true)) : "", fieldorder);
			add_profile_field(profileForm, "phonenumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.phone, true)) : "", fieldorder);
			add_profile_field(profileForm, "phoneextension", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.phoneext, true)) : "", fieldorder);
			add_profile_field(profileForm, "faxnumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.fax, true)) : "", fieldorder);
			add_profile_field(profileForm, "faxextension", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.faxext, true)) : "", fieldorder);
			add_profile_field(profileForm, "eveningnumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.evephone, true)) : "", fieldorder);
			add_profile_field(profileForm, "eveningextension", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.eveext, true)) : "", fieldorder);
			add_profile_field(profileForm, "mobilenumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.mobilephone, true)) : "", fieldorder);
			add_profile_field(profileForm, "mobileextension", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.mobileext, true)) : "", fieldorder);
		}

		add_profile_header(profileForm, "creditcardinformation");
		add_profile_field(profileForm, "nameoncard", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ccname, true)) : "", fieldorder);
		add_profile_field(profileForm, "creditcardnumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ccnum, true)) : "", fieldorder);
		add_profile_field(profileForm, "startdate", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ccstart, true)) : "", fieldorder);
		add_profile_field(profileForm, "expirationdate", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ccexp, true)) : "", fieldorder);
		add_profile_field(profileForm, "securitycode", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.cccsc, true)) : "", fieldorder);
		add_profile_field(profileForm, "issuenumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.ccissuenum, true)) : "", fieldorder);

		if(!lpff.profiletype.equals("1")) {
			add_profile_header(profileForm, "bankaccountinformation");
			add_profile_field(profileForm, "bankname", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.bankname, true)) : "", fieldorder);
			add_profile_field(profileForm, "accountnumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.bankacctnum, true)) : "", fieldorder);
			add_profile_field(profileForm, "routingnumber", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.bankroutingnum, true)) : "", fieldorder);
			if(lpff != null) {
				// Each custom field gets its own numbered header, counting from 1, followed by its
				// text, value and alternate text.
				for(int i=0;i<lpff.custom_fields.size();++i) {
					add_profile_header(profileForm, LPCommon.instance.gs("customfield")+" "+(i+1));
					LPCustomField lpcf = (LPCustomField)lpff.custom_fields.elementAt(i);
					add_profile_field(profileForm, "text", LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpcf.text, true)), fieldorder);
					add_profile_field(profileForm, "value", LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpcf.value, true)), fieldorder);
					add_profile_field(profileForm, "alternatetext", LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpcf.alttext, true)), fieldorder);
				}
			}
		}

		add_profile_header(profileForm, "notesheader");
		add_profile_field(profileForm, "notes", (lpff != null) ? LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.notes, true)) : "", fieldorder);

		// The Back menu command and the back key both rebuild the tree with the current search
		// kept.
		profileForm.addCommand(new LPCommand(LPCommon.instance.gs("back"), MENU_BACK));

		profileForm.setBackCommand(new Command(""){
			public void actionPerformed(ActionEvent evt) {
				show_tree(true);
			}
		});

		profileForm.setScrollableX(false);
		profileForm.setScrollableY(true);
		
		profileForm.show();
	}
	
	/**
	 * A blank label before the centred heading leaves a gap between sections.
	 */
	public static void add_profile_header(Form profileForm, String labelkey) {
		profileForm.addComponent(new Label(" "));
		Label label = new Label(LPCommon.instance.gs(labelkey));
		label.setAlignment(Label.CENTER);
		profileForm.addComponent(label);
	}
	
	/**
	 * Adds one labelled text field row and appends the field to fieldorder, so the up/down handler
	 * can reach it.
	 */
	public static void add_profile_field(Form profileForm, String labelkey, String value, Vector fieldorder) {
		Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label label = new Label(LPCommon.instance.gs(labelkey));
		container.addComponent(label);
		TextField field = new TextField(value);
		fieldorder.addElement(field);
		field.setMaxSize(45000);
		container.addComponent(field);
		profileForm.addComponent(container);
	}
	
	/**
	 * Written by the prompt's button and command handlers while security_prompt() spins on another
	 * thread, so volatile makes each write visible to that loop.
	 */
	static volatile boolean security_prompt_passed;
	static volatile boolean security_prompt_done;

	/**
	 * Opens the prompt variant of show_login and returns true only if the entered password matched
	 * the local key.
	 */
	public static boolean security_prompt() {
		show_login(true);
		// Blocks until the prompt sets security_prompt_done, which its confirm button, cancel
		// button, back command and Preferences command do. The result is what compare_local_key
		// returned, or false otherwise, because show_login clears security_prompt_passed first.
		while(!security_prompt_done) {}
		return security_prompt_passed;
	}
}
