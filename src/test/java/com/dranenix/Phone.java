package com.dranenix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import vaultserver.VaultServer;

/**
 * Test harness: the vault server stand-in in this JVM and the program started from its start
 * class in headless MicroEmulator, driven through MicroEmulator's own key and pointer input.
 */
public final class Phone {
	public static final String SEED = "stubs/vaultserver/example-seed.txt";
	public static final String DEMO = "demo@example.com";
	public static final String DEMO_PW = "demo-pass-2008";

	/**
	 * Non-null once started. Every test class in this JVM shares this server and one running
	 * program.
	 */
	public static VaultServer server;
	/** URLs the program handed to the phone's browser. */
	public static final List<String> browsed = new ArrayList<String>();
	/**
	 * Set when the program asks to exit. The proxy swallows that request, so the emulator keeps
	 * running.
	 */
	public static boolean destroyed;

	/** Starts the server stand-in (offering newestClientVersion, may be null) and the program. */
	public static synchronized void start(String newestClientVersion) throws Exception {
		// Only the first call in the JVM starts anything. Later classes continue on the same
		// program and its state.
		if (server != null)
			return;
		// A fresh home under target, so the record stores and the phone's file system start empty
		// on each run.
		System.setProperty("user.home", Files.createTempDirectory(new File("target").toPath(), "phone").toAbsolutePath().toString());
		// Port 0 lets the server take a free port, which then goes into vault.url.
		server = VaultServer.start(0, SEED, "stubs/vaultserver/icons", "target/server.p12", newestClientVersion);
		System.setProperty("vault.url", "https://localhost:" + server.getPort() + "/");
		startProgram();
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		// Wraps the emulator: browser requests are recorded and answered false, exit requests only
		// set destroyed, and every other call is forwarded.
		MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(Phone.class.getClassLoader(),
			new Class[] {MicroEmulator.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					if (m.getName().equals("platformRequest")) {
						browsed.add((String)args[0]);
						return Boolean.FALSE;
					}
					if (m.getName().equals("notifyDestroyed") || m.getName().equals("destroyMIDletContext")) {
						destroyed = true;
						return null;
					}
					return m.invoke(emulator, args);
				}
			}));
		// start returns only once the login form is on the screen.
		waitFor("the login form", new Check() {
			public boolean ok() {
				return current() != null && find(current(), "Log In") != null;
			}
		});
	}

	/** Starts the program from its start class, its record stores kept under user.home. */
	static void startProgram() {
		// With "--rms file" the record stores are kept as files, so a restart in another JVM on
		// the same home sees them.
		Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
			"--rms", "file", "com.dranenix.lpsymbian.LPsymbian"});
	}

	/** Starts the program again in a new JVM on this phone's data and returns its first screen. */
	public static String restart() throws Exception {
		// A second JVM on the same home and classpath, with the locale fixed to en. The "\A"
		// delimiter reads all output up to the child's exit, so callers search it with contains.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-Dmicroedition.locale=en", Phone.class.getName(),
			System.getProperty("user.home")).redirectErrorStream(true).start();
		java.util.Scanner out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
		String screen = out.hasNext() ? out.next() : "";
		p.waitFor();
		return screen;
	}

	/** The other half of restart: runs the program and prints its first screen. */
	public static void main(String[] args) throws Exception {
		System.setProperty("user.home", args[0]);
		startProgram();
		// Any button will do, because the first screen's texts depend on the chosen language.
		waitFor("the first screen", new Check() {
			public boolean ok() {
				return current() != null && all(current(), Button.class, new ArrayList<Button>()).size() > 0;
			}
		});
		new java.io.PrintStream(System.out, true, "UTF-8").println("SCREEN " + screen());
		// The child must exit for the parent's read to end.
		System.exit(0);
	}

	public interface Check {
		boolean ok();
	}

	/**
	 * Polls every 50 ms for up to 15 s. A RuntimeException from the check counts as not yet, since
	 * components may be replaced while it looks.
	 */
	public static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok())
					return;
			} catch (RuntimeException e) {
				// the screen is changing; look again
			}
			sleep(50);
		}
		fail("timed out waiting for " + what + "; the screen: " + screen());
	}

	/** The current screen's title and texts, for failure messages. */
	static String screen() {
		Form f = current();
		if (f == null)
			return "none";
		StringBuilder sb = new StringBuilder("[" + f.getTitle() + "]");
		for (Label l : all(f, Label.class, new ArrayList<Label>()))
			sb.append(" ").append(l.getText());
		// Commands are listed too, so a timeout shows which menu entries were there.
		for (int i = 0; i < f.getCommandCount(); i++)
			sb.append(" ").append(f.getCommand(i).getCommandName());
		return sb.toString();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Form current() {
		// Null until the display exists.
		return Display.getInstance() == null ? null : Display.getInstance().getCurrent();
	}

	/** Waits for a form or dialog with this title. */
	public static Form form(final String title) {
		waitFor("a screen titled " + title, new Check() {
			public boolean ok() {
				return current() != null && title.equals(current().getTitle());
			}
		});
		return current();
	}

	/** The first label, button or check box on c showing this text. */
	public static Label find(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponentAt(i);
			if (k instanceof Label && text.equals(((Label)k).getText()))
				return (Label)k;
			if (k instanceof Container) {
				Label l = find((Container)k, text);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	/** Waits until the current screen shows this text. */
	public static Label find(final String text) {
		final Label[] found = new Label[1];
		waitFor("\"" + text + "\" on the screen", new Check() {
			public boolean ok() {
				return (found[0] = find(current(), text)) != null;
			}
		});
		return found[0];
	}

	/**
	 * Does not wait, so a check for absence should follow a wait for the new screen.
	 */
	public static boolean shows(String text) {
		return current() != null && find(current(), text) != null;
	}

	/** All components of one class on c, in layout order. */
	public static <T> List<T> all(Container c, Class<T> type, List<T> into) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponentAt(i);
			if (type.isInstance(k))
				into.add(type.cast(k));
			if (k instanceof Container)
				all((Container)k, type, into);
		}
		return into;
	}

	/**
	 * The index counts text fields over the whole form in layout order. Too few fields throws,
	 * which waitFor treats as not yet.
	 */
	public static TextField field(int index) {
		return all(current(), TextField.class, new ArrayList<TextField>()).get(index);
	}

	/** Kept from the start: after an exit MicroEmulator forgets the program, the test goes on. */
	static DisplayAccess display;

	/**
	 * Kept after the first call, so keys still reach the display once MIDletBridge has let the
	 * program go.
	 */
	static DisplayAccess display() {
		if (display == null)
			display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return display;
	}

	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** Taps the middle of a component, once it has been scrolled into view. */
	public static void tap(Component c) {
		// The focus scrolls c into view; the pause lets its position settle before the coordinates
		// are read.
		c.requestFocus();
		sleep(100);
		int x = c.getAbsoluteX() + c.getWidth() / 2;
		int y = c.getAbsoluteY() + c.getHeight() / 2;
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	public static void tap(String text) {
		tap(find(text));
	}

	/** Opens the left-soft-key menu and picks the command with this name. */
	public static void menu(final String name) {
		// The form is taken before the menu opens, so the wait checks the form itself.
		final Form f = current();
		waitFor("menu command " + name, new Check() {
			public boolean ok() {
				return index(f, name) >= 0;
			}
		});
		// -6 opens the menu, one -2 per position moves down, and -5 picks. For index 2 that is two
		// presses of -2.
		key(-6);
		for (int i = index(f, name); i > 0; i--)
			key(-2);
		key(-5);
	}

	static int index(Form f, String name) {
		for (int i = 0; i < f.getCommandCount(); i++)
			if (name.equals(f.getCommand(i).getCommandName()))
				return i;
		return -1;
	}

	/** Waits for a message dialog and returns its text. */
	public static String message() {
		waitFor("a message", new Check() {
			public boolean ok() {
				// Message dialogs have no title, which tells them from titled dialogs such as
				// Login Required.
				return current() instanceof Dialog && current().getTitle() == null;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Label l : all(current(), Label.class, new ArrayList<Label>()))
			if (!(l instanceof Button) && l.getText() != null)
				sb.append(sb.length() > 0 ? " " : "").append(l.getText());
		return sb.toString();
	}

	/** Answers the message or question on the screen: OK/Yes with the left soft key, else Cancel/No. */
	public static String answer(boolean ok) {
		String text = message();
		// The dialog is held so that the wait ends as soon as anything else replaces it.
		final Form dialog = current();
		key(ok ? -6 : -7);
		waitFor("the dialog to close", new Check() {
			public boolean ok() {
				return current() != dialog;
			}
		});
		return text;
	}

	/** Logs in from the login form and dismisses the trial nag; returns the nag. */
	public static String login(String email, String password) {
		find("Log In");
		field(0).setText(email);
		field(1).setText(password);
		tap("Log In");
		String nag = answer(true);
		// The tree form is titled with the e-mail.
		form(email);
		assertTrue(nag, nag.startsWith("You have"));
		return nag;
	}

	public static void logoff() {
		menu("Log Off");
		find("Log In");
	}

	/** Logs off and on again, then refreshes the sites so the tree holds what the server has. */
	public static void relogin(String email, String password) {
		logoff();
		login(email, password);
		menu("Refresh Sites");
		answer(true);
		form(email);
	}

	/** Opens a tree item: taps each group on the path whose next entry is not shown yet, then the item. */
	public static void open(String... path) {
		// A group whose next entry already shows is not tapped. For "Work", "Mail", the path taps
		// Work only if Mail is not showing.
		for (int i = 0; i < path.length - 1; i++)
			if (!shows(path[i + 1]))
				tap(path[i]);
		tap(path[path.length - 1]);
	}
}
