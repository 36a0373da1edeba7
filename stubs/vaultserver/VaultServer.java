// Stand-in for the vault web server, written for this project's tests and demo:
// a small HTTPS server on localhost that answers what the phone client posts.
package vaultserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The vault server stand-in. State (users, sessions, accounts) lives in memory, loaded from a seed
 * file at start (see SeedLoader for its format). Endpoints, all POST form data (query strings are
 * read too): login.php, getaccts.php, show.php, fields.php, save_gen_pw.php, geticon.php,
 * logout.php; anything else is 404.
 *
 * Command line: --port 8443 --seed FILE [--icons DIR] [--keystore target/server.p12]
 * [--client-version 1.80.0]. A missing keystore is made with keytool (CN=localhost,
 * SAN dns:localhost, password "changeit"); the same file serves the client as its trust store.
 *
 * For in-process tests: start(...), getPort(), stop(), and setTrialStart(...), the only way to
 * move a user's trial.
 */
public final class VaultServer {
    /** Length of every user's trial, counted from their first successful login. */
    public static final int TRIAL_DAYS = 30;
    /** The icon set's version for this server run. */
    public static final int ICONS_VERSION = 1;
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static final String NO_SESSION = "Your session has ended. Please log in again.";

    private final Map<String, Vault.User> users;
    private final Map<String, Vault.User> sessions = new HashMap<String, Vault.User>();
    private final Map<String, String> fiidByDomain = new HashMap<String, String>();
    private final Map<String, byte[]> iconByFiid = new LinkedHashMap<String, byte[]>();
    private final String newestClientVersion;
    private int nextId;
    private HttpsServer server;
    private ExecutorService executor;

    private VaultServer(SeedLoader seed, String iconsDir, String newestClientVersion) throws IOException {
        this.users = seed.users;
        this.nextId = seed.nextId;
        this.newestClientVersion = newestClientVersion;
        loadIcons(iconsDir);
        // Each run starts its users' accounts versions at its start time in seconds, so a phone's
        // offline copy from an earlier run never passes for the current list by accident.
        int firstVersion = (int) (System.currentTimeMillis() / 1000L);
        for (Vault.User u : users.values()) {
            u.acctsVersion = firstVersion;
            for (Vault.Account a : u.accounts)
                a.fiid = fiidFor(a.url);
        }
    }

    /**
     * Loads the seed and icons and listens on localhost:port (0 = any free port) over HTTPS.
     * iconsDir and newestClientVersion may be null (no icons; never offer an upgrade).
     */
    public static VaultServer start(int port, String seedPath, String iconsDir, String keystorePath,
            String newestClientVersion) throws Exception {
        VaultServer vs = new VaultServer(SeedLoader.load(seedPath), iconsDir, newestClientVersion);
        vs.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        vs.server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystorePath)));
        final VaultServer self = vs;
        vs.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                self.handle(ex);
            }
        });
        vs.executor = Executors.newCachedThreadPool();
        vs.server.setExecutor(vs.executor);
        vs.server.start();
        return vs;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Test only: moves the start of a user's trial (user = e-mail). */
    public synchronized void setTrialStart(String user, long millis) {
        Vault.User u = users.get(Crypto.fixUsername(user));
        if (u == null)
            throw new IllegalArgumentException("no such user: " + user);
        u.trialStartMillis = millis;
        u.acctsVersion++; // the list now carries another trial end
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        String seed = null, icons = null, keystore = "target/server.p12", clientVersion = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (i + 1 >= args.length)
                usage("missing value for " + a);
            String v = args[++i];
            if (a.equals("--port"))
                port = Integer.parseInt(v);
            else if (a.equals("--seed"))
                seed = v;
            else if (a.equals("--icons"))
                icons = v;
            else if (a.equals("--keystore"))
                keystore = v;
            else if (a.equals("--client-version"))
                clientVersion = v;
            else
                usage("unknown option " + a);
        }
        if (seed == null)
            usage("--seed is required");
        VaultServer vs = start(port, seed, icons, keystore, clientVersion);
        System.out.println("vault server stand-in listening on https://localhost:" + vs.getPort()
                + "/ (" + vs.users.size() + " users from " + seed + ")");
    }

    private static void usage(String msg) {
        System.err.println(msg);
        System.err.println("usage: vaultserver.VaultServer --port 8443 --seed FILE [--icons DIR]"
                + " [--keystore target/server.p12] [--client-version 1.80.0]");
        System.exit(2);
    }

    // ---- HTTPS ------------------------------------------------------------------------------

    private static SSLContext sslContext(String keystorePath) throws Exception {
        File f = new File(keystorePath);
        if (!f.exists())
            makeKeystore(f);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(f);
        try {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeystore(File f) throws Exception {
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", f.getAbsolutePath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0 || !f.exists())
            throw new IOException("keytool failed: " + out);
    }

    // ---- requests ---------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), p);
            String reply;
            String type = "text/xml";
            synchronized (this) {
                if (path.equals("/login.php")) {
                    reply = login(p);
                } else {
                    Vault.User u = null;
                    String sid = p.get("wxsessid");
                    if (sid != null)
                        u = sessions.get(sid);
                    if (path.equals("/logout.php")) {
                        if (sid != null)
                            sessions.remove(sid);
                        reply = "<ok/>";
                    } else if (!Arrays.asList("/getaccts.php", "/show.php", "/fields.php",
                            "/save_gen_pw.php", "/geticon.php").contains(path)) {
                        send(ex, 404, "text/plain", "Not found\n");
                        return;
                    } else if (u == null) {
                        reply = error(NO_SESSION);
                    } else {
                        try {
                            if (path.equals("/getaccts.php")) {
                                reply = Vault.accountList(u, trialEndSeconds(u));
                                type = "application/octet-stream";
                            } else if (path.equals("/show.php")) {
                                reply = show(u, p);
                            } else if (path.equals("/fields.php")) {
                                reply = fields(u, p);
                            } else if (path.equals("/save_gen_pw.php")) {
                                reply = saveGenPw(u, p);
                            } else {
                                reply = icons();
                                type = "text/plain";
                            }
                        } catch (IllegalArgumentException e) {   // bad hex or base64
                            reply = error("Bad request: " + e.getMessage());
                        }
                    }
                }
            }
            send(ex, 200, type, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error\n");
        } finally {
            ex.close();
        }
    }

    private String login(Map<String, String> p) {
        String name = p.get("username");
        String hash = p.get("hash");
        Vault.User u = name == null ? null : users.get(Crypto.fixUsername(name));
        if (u == null || hash == null || !hash.equalsIgnoreCase(Crypto.loginHash(u.email, u.password)))
            return error("Invalid e-mail or password.");
        if (u.trialStartMillis == null)
            u.trialStartMillis = System.currentTimeMillis();
        String sid = Crypto.randomHex(16);
        sessions.put(sid, u);
        String version = p.get("version");
        boolean upgrade = newestClientVersion != null && version != null
                && olderVersion(version, newestClientVersion);
        return "<ok sessionid=\"" + sid + "\" isadmin=\"" + flag(u.admin) + "\" disableoffline=\""
                + flag(u.offlineDisabled) + "\" accts_version=\"" + u.acctsVersion
                + "\" iconsversion=\"" + ICONS_VERSION + "\"" + (upgrade ? " upgrade=\"1\"" : "") + "/>";
    }

    private String show(Vault.User u, Map<String, String> p) {
        String aid = p.get("aid");
        if ("1".equals(p.get("delete"))) {
            Vault.Account a = aid == null ? null : u.account(aid);
            if (a == null)
                return error("No such site.");
            u.accounts.remove(a);
            for (Vault.Identity i : u.identities)
                i.aids.remove(a.aid);
            u.acctsVersion++;
            return "<result action=\"delete\" aid=\"" + a.aid + "\"/>";
        }
        boolean add = aid == null || aid.equals("") || aid.equals("0");
        Vault.Account a;
        if (add) {
            a = new Vault.Account();
            a.aid = Integer.toString(nextId++);
        } else {
            a = u.account(aid);
            if (a == null)
                return error("No such site.");
        }
        a.encname = posted(p, "name");
        a.encgroup = posted(p, "grouping");
        a.url = Crypto.unhex(p.containsKey("url") ? p.get("url") : "");
        a.sn = a.url.equals(Vault.SECURE_NOTE_URL);
        a.extra = posted(p, "extra");
        a.fav = "on".equals(p.get("fav"));
        a.pwprotect = "on".equals(p.get("pwprotect"));
        String oldUsername = a.username, oldPassword = a.password;
        a.username = posted(p, "username");
        a.password = posted(p, "password");
        if (add) {
            a.fiid = fiidFor(a.url);
            u.accounts.add(a);
            joinIdentity(u, p.get("iid"), a.aid);
            u.acctsVersion++;
            return "<result msg=\"accountadded\" aid=\"" + a.aid + "\"/>";
        }
        // As the client does locally: form fields that held the old user name or password
        // follow a change of it.
        boolean updUser = !oldUsername.equals("") && !oldUsername.equals(a.username);
        boolean updPass = !oldPassword.equals("") && !oldPassword.equals(a.password);
        for (Vault.Field f : a.fields) {
            if (updUser && f.value.equals(oldUsername))
                f.value = a.username;
            if (updPass && f.value.equals(oldPassword))
                f.value = a.password;
        }
        u.acctsVersion++;
        return "<result msg=\"accountupdated\" aid=\"" + a.aid + "\"/>";
    }

    private String fields(Vault.User u, Map<String, String> p) {
        String aid = p.get("aid");
        if (!"1".equals(p.get("update")))
            return error("Only updates are supported.");
        Vault.Account a = aid == null ? null : u.account(aid);
        if (a == null)
            return error("No such site.");
        java.util.List<Vault.Field> old = a.fields;
        java.util.List<Vault.Field> now = new java.util.ArrayList<Vault.Field>();
        java.util.Set<String> done = new java.util.HashSet<String>();
        for (Vault.Field f : old) {
            Vault.Field nf = f.copy();
            // The client posts only the first of fields equal in name, type and value.
            if (done.add(f.name + "_" + f.type + "_" + f.value)) {
                String key = f.otherfield ? "_" + f.formname + "_" + f.name : "_" + f.name;
                if (f.isText()) {
                    if (p.containsKey(key))
                        nf.value = Crypto.cryptoBase64Decode(p.get(key));
                } else if (f.type.equals("checkbox")) {
                    nf.checked = p.containsKey(key);
                }
            }
            now.add(nf);
        }
        // The same carry-over as the client's FieldsHandler: a changed field whose old value was
        // the site's user name or password changes that too, and the like fields with it.
        for (int j = 0; j < now.size(); j++) {
            Vault.Field nf = now.get(j), of = old.get(j);
            if (nf.value.equals(of.value))
                continue;
            boolean userChanged = false, passChanged = false;
            if (!of.value.equals("")) {
                if (of.value.equals(a.username)) {
                    a.username = nf.value;
                    userChanged = true;
                }
                if (of.value.equals(a.password)) {
                    a.password = nf.value;
                    passChanged = true;
                }
            }
            if (userChanged || passChanged) {
                String type = userChanged ? "text" : "password";
                for (Vault.Field f : now)
                    if (f.value.equals(of.value) && f.type.equals(type))
                        f.value = nf.value;
            }
        }
        a.fields = now;
        u.acctsVersion++;
        return "<result aid=\"" + a.aid + "\"/>";
    }

    private String saveGenPw(Vault.User u, Map<String, String> p) {
        Vault.Account a = new Vault.Account();
        a.aid = Integer.toString(nextId++);
        a.encname = posted(p, "name");
        a.url = Crypto.unhex(p.containsKey("url") ? p.get("url") : "");
        a.password = posted(p, "password");
        a.genpw = true;
        a.fiid = fiidFor(a.url);
        u.accounts.add(a);
        joinIdentity(u, p.get("iid"), a.aid);
        u.acctsVersion++;
        return "<ok aid=\"" + a.aid + "\"/>";
    }

    private String icons() {
        StringBuilder sb = new StringBuilder("iconsversion=" + ICONS_VERSION + "\n");
        boolean first = true;
        for (Map.Entry<String, byte[]> e : iconByFiid.entrySet()) {
            if (!first)
                sb.append(':');
            first = false;
            sb.append(e.getKey()).append(':').append(Crypto.b64(e.getValue()));
        }
        return sb.toString();
    }

    // ---- helpers ----------------------------------------------------------------------------

    private long trialEndSeconds(Vault.User u) {
        return (u.trialStartMillis + TRIAL_DAYS * 24L * 3600L * 1000L) / 1000L;
    }

    /** A crypto_base64 encoded posted value, as the raw byte string; absent = "". */
    private static String posted(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : Crypto.cryptoBase64Decode(v);
    }

    private static void joinIdentity(Vault.User u, String iid, String aid) {
        Vault.Identity i = iid == null ? null : u.identity(iid);
        if (i != null)
            i.aids.add(aid);
    }

    private void loadIcons(String iconsDir) throws IOException {
        if (iconsDir == null)
            return;
        File[] files = new File(iconsDir).listFiles();
        if (files == null)
            throw new IOException("no icons folder: " + iconsDir);
        Arrays.sort(files);
        int fiid = 1;
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (!f.isFile() || !(n.endsWith(".png") || n.endsWith(".gif")))
                continue;
            String domain = n.substring(0, n.length() - 4);
            if (fiidByDomain.containsKey(domain))
                continue;
            String id = Integer.toString(fiid++);
            fiidByDomain.put(domain, id);
            iconByFiid.put(id, Files.readAllBytes(f.toPath()));
        }
    }

    /** The fiid of the icon for a url's host or the nearest parent domain that has one; else "0". */
    private String fiidFor(String url) {
        String h = url;
        int i = h.indexOf("://");
        if (i >= 0)
            h = h.substring(i + 3);
        for (char c : new char[] {'/', '?', '#'}) {
            i = h.indexOf(c);
            if (i >= 0)
                h = h.substring(0, i);
        }
        h = h.substring(h.lastIndexOf('@') + 1);
        i = h.indexOf(':');
        if (i >= 0)
            h = h.substring(0, i);
        h = h.toLowerCase();
        while (!h.isEmpty()) {
            String f = fiidByDomain.get(h);
            if (f != null)
                return f;
            i = h.indexOf('.');
            if (i < 0)
                break;
            h = h.substring(i + 1);
        }
        return "0";
    }

    /** True when dotted version v is older than w, comparing the numbers part by part. */
    static boolean olderVersion(String v, String w) {
        String[] a = v.split("\\."), b = w.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0, y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y)
                return x < y;
        }
        return false;
    }

    private static long leadingNumber(String s) {
        int n = 0;
        while (n < s.length() && n < 18 && Character.isDigit(s.charAt(n)))
            n++;
        return n == 0 ? 0 : Long.parseLong(s.substring(0, n));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String error(String message) {
        return "<error message=\"" + xmlEscape(message) + "\"/>";
    }

    private static String xmlEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                // a malformed %-escape: skip the pair
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String byteString) throws IOException {
        byte[] body = Crypto.bytes(byteString);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
