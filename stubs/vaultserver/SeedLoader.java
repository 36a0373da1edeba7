// Stand-in for the vault web server, written for this project's tests and demo:
// reads the plain-text seed file and turns it into encrypted vault state.
package vaultserver;

/*
 * Seed file format (UTF-8 text; example-seed.txt beside this file uses every part of it):
 *
 *   - Blank lines and lines whose first non-blank char is '#' are ignored.
 *   - A line starting in column 0 opens a block:  user EMAIL | site NAME | note NAME |
 *     profile NAME | identity NAME.   site/note/profile/identity blocks belong to the user block
 *     above them.  "note" is a secure note (its url is always http://sn).
 *   - An indented line "key: value" belongs to the block above.  The value is the rest of the line,
 *     trimmed.  Flags take yes/no (also true/false, on/off, 1/0); a missing flag is "no".
 *
 *   user keys:     password (required), admin, offline-disabled,
 *                  prompts: comma-separated names of the prompt settings that are on, from
 *                  login_site_prompt edit_site_prompt edit_sn_prompt view_pw_prompt view_ff_prompt
 *                  improve switch_identity_prompt switch_f_prompt
 *   site keys:     group (nesting with '\', e.g. Work\Mail; empty or absent = no group), url,
 *                  username, password, notes (repeat the key for more lines), favourite,
 *                  password-protected, save-all, shared-from (the sharer's account id),
 *                  field: name | type | value | checked | formname | otherfield
 *                    (repeatable; type is text, password, textarea, checkbox, radio or
 *                    select-one; the trailing parts may be left out: not checked, no form name,
 *                    not an "other" field; parts are trimmed and cannot contain '|')
 *   note keys:     group, notes, favourite, password-protected, shared-from
 *   profile keys:  type (0 = normal, 1 = credit card only), password-protected,
 *                  custom: text | value | alttext   (repeatable; a custom field),
 *                  and any of the profile fields: profilelanguage title firstname middlename
 *                  lastname username gender birthday ssn company address1 address2 address3 city
 *                  county state_name zip country_name timezone email phone phoneext fax faxext
 *                  evephone eveext mobilephone mobileext ccname ccnum ccstart ccexp cccsc
 *                  ccissuenum bankname bankacctnum bankroutingnum notes (notes may repeat)
 *   identity keys: sites (comma-separated names of the user's sites/notes), profiles
 *                  (comma-separated profile names), password-protected
 *
 * At load every text value (names, groups, user names, passwords, notes, text/password/textarea
 * field values, profile values, custom fields, identity names) is encrypted with the user's key
 * (AES-256-CBC, "!" + iv + ciphertext). Within one site the same text gets the same ciphertext,
 * so a form field holding the site's user name or password is byte-equal to it, as the client
 * expects when it carries a changed field over to the site. Ids are numbered from 1000 up in
 * file order (accounts, profiles, custom fields and identities share one counter).
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SeedLoader {
    /** Loaded users by fixed e-mail, in file order. */
    final Map<String, Vault.User> users = new LinkedHashMap<String, Vault.User>();
    /** The next free id after the seed's. */
    int nextId = 1000;

    private static final List<String> FIELD_TYPES =
            Arrays.asList("text", "password", "textarea", "checkbox", "radio", "select-one");

    // Plain (not yet encrypted) blocks.
    private static final class PUser {
        String email, password;
        boolean admin, offline;
        boolean[] prompts = new boolean[Vault.PROMPTS.length];
        final List<PSite> sites = new ArrayList<PSite>();
        final List<PProfile> profiles = new ArrayList<PProfile>();
        final List<PIdentity> identities = new ArrayList<PIdentity>();
    }

    private static final class PSite {
        String name, group = "", url = "", username = "", password = "", sharedFrom = "";
        final StringBuilder notes = new StringBuilder();
        boolean sn, fav, pwprotect, saveAll;
        final List<String[]> fields = new ArrayList<String[]>();
    }

    private static final class PProfile {
        String name, type = "0";
        boolean pwprotect;
        final Map<String, String> values = new HashMap<String, String>();
        final List<String[]> custom = new ArrayList<String[]>();
    }

    private static final class PIdentity {
        String name;
        boolean pwprotect;
        int line;
        List<String> sites = new ArrayList<String>(), profiles = new ArrayList<String>();
    }

    static SeedLoader load(String path) throws IOException {
        SeedLoader s = new SeedLoader();
        s.build(s.parse(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)));
        return s;
    }

    private static IllegalArgumentException error(int line, String msg) {
        return new IllegalArgumentException("seed line " + line + ": " + msg);
    }

    private static boolean flag(int line, String v) {
        String s = v.toLowerCase();
        if (s.equals("yes") || s.equals("true") || s.equals("on") || s.equals("1"))
            return true;
        if (s.isEmpty() || s.equals("no") || s.equals("false") || s.equals("off") || s.equals("0"))
            return false;
        throw error(line, "expected yes or no, got \"" + v + "\"");
    }

    private static List<String> commaList(String v) {
        List<String> l = new ArrayList<String>();
        for (String s : v.split(","))
            if (!s.trim().isEmpty())
                l.add(s.trim());
        return l;
    }

    private static String[] parts(String v, int n) {
        String[] p = v.split("\\|", -1);
        String[] r = new String[n];
        for (int i = 0; i < n; i++)
            r[i] = i < p.length ? p[i].trim() : "";
        return r;
    }

    private static void appendLine(StringBuilder sb, String v) {
        if (sb.length() > 0)
            sb.append('\n');
        sb.append(v);
    }

    private List<PUser> parse(List<String> lines) {
        List<PUser> result = new ArrayList<PUser>();
        PUser user = null;
        Object block = null;
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1);
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#"))
                continue;
            if (!Character.isWhitespace(line.charAt(0))) {
                int sp = t.indexOf(' ');
                String kind = sp < 0 ? t : t.substring(0, sp);
                String name = sp < 0 ? "" : t.substring(sp + 1).trim();
                if (name.isEmpty())
                    throw error(n, "a " + kind + " needs a name");
                if (kind.equals("user")) {
                    user = new PUser();
                    user.email = Crypto.fixUsername(name);
                    result.add(user);
                    block = user;
                    continue;
                }
                if (user == null)
                    throw error(n, "\"" + kind + "\" before any user");
                if (kind.equals("site") || kind.equals("note")) {
                    PSite site = new PSite();
                    site.name = name;
                    site.sn = kind.equals("note");
                    if (site.sn)
                        site.url = Vault.SECURE_NOTE_URL;
                    user.sites.add(site);
                    block = site;
                } else if (kind.equals("profile")) {
                    PProfile p = new PProfile();
                    p.name = name;
                    user.profiles.add(p);
                    block = p;
                } else if (kind.equals("identity")) {
                    PIdentity i = new PIdentity();
                    i.name = name;
                    i.line = n;
                    user.identities.add(i);
                    block = i;
                } else {
                    throw error(n, "unknown block \"" + kind + "\"");
                }
                continue;
            }
            if (block == null)
                throw error(n, "indented line outside a block");
            int colon = t.indexOf(':');
            if (colon < 0)
                throw error(n, "expected \"key: value\"");
            String key = t.substring(0, colon).trim();
            String v = t.substring(colon + 1).trim();
            if (block instanceof PUser) {
                PUser u = (PUser) block;
                if (key.equals("password"))
                    u.password = v;
                else if (key.equals("admin"))
                    u.admin = flag(n, v);
                else if (key.equals("offline-disabled"))
                    u.offline = flag(n, v);
                else if (key.equals("prompts")) {
                    for (String p : commaList(v)) {
                        int i = Arrays.asList(Vault.PROMPTS).indexOf(p);
                        if (i < 0)
                            throw error(n, "unknown prompt setting \"" + p + "\"");
                        u.prompts[i] = true;
                    }
                } else
                    throw error(n, "unknown user key \"" + key + "\"");
            } else if (block instanceof PSite) {
                PSite s = (PSite) block;
                if (key.equals("group"))
                    s.group = v;
                else if (key.equals("notes"))
                    appendLine(s.notes, v);
                else if (key.equals("favourite"))
                    s.fav = flag(n, v);
                else if (key.equals("password-protected"))
                    s.pwprotect = flag(n, v);
                else if (key.equals("shared-from"))
                    s.sharedFrom = v;
                else if (s.sn)
                    throw error(n, "unknown secure note key \"" + key + "\"");
                else if (key.equals("url"))
                    s.url = v;
                else if (key.equals("username"))
                    s.username = v;
                else if (key.equals("password"))
                    s.password = v;
                else if (key.equals("save-all"))
                    s.saveAll = flag(n, v);
                else if (key.equals("field")) {
                    String[] f = parts(v, 6);
                    if (f[0].isEmpty())
                        throw error(n, "a field needs a name");
                    if (!FIELD_TYPES.contains(f[1]))
                        throw error(n, "unknown field type \"" + f[1] + "\"");
                    f[3] = flag(n, f[3]) ? "1" : "0";
                    f[5] = flag(n, f[5]) ? "1" : "0";
                    s.fields.add(f);
                } else
                    throw error(n, "unknown site key \"" + key + "\"");
            } else if (block instanceof PProfile) {
                PProfile p = (PProfile) block;
                if (key.equals("type")) {
                    if (!v.equals("0") && !v.equals("1"))
                        throw error(n, "profile type is 0 or 1");
                    p.type = v;
                } else if (key.equals("password-protected"))
                    p.pwprotect = flag(n, v);
                else if (key.equals("custom"))
                    p.custom.add(parts(v, 3));
                else if (Arrays.asList(Vault.PROFILE_FIELDS).contains(key)) {
                    String old = p.values.get(key);
                    p.values.put(key, old == null ? v : old + "\n" + v);
                } else
                    throw error(n, "unknown profile key \"" + key + "\"");
            } else {
                PIdentity i = (PIdentity) block;
                if (key.equals("sites"))
                    i.sites = commaList(v);
                else if (key.equals("profiles"))
                    i.profiles = commaList(v);
                else if (key.equals("password-protected"))
                    i.pwprotect = flag(n, v);
                else
                    throw error(n, "unknown identity key \"" + key + "\"");
            }
        }
        return result;
    }

    private String id() {
        return Integer.toString(nextId++);
    }

    private void build(List<PUser> plain) {
        for (PUser pu : plain) {
            if (pu.password == null)
                throw new IllegalArgumentException("seed: user " + pu.email + " has no password");
            if (users.containsKey(pu.email))
                throw new IllegalArgumentException("seed: user " + pu.email + " appears twice");
            Vault.User u = new Vault.User();
            u.email = pu.email;
            u.password = pu.password;
            u.key = Crypto.userKey(pu.email, pu.password);
            u.admin = pu.admin;
            u.offlineDisabled = pu.offline;
            u.prompts = pu.prompts;
            Map<String, String> aidByName = new HashMap<String, String>();
            for (PSite ps : pu.sites) {
                final byte[] key = u.key;
                final Map<String, String> same = new HashMap<String, String>();
                Vault.Account a = new Vault.Account();
                a.aid = id();
                a.encname = enc(key, same, ps.name);
                a.encgroup = enc(key, same, ps.group);
                a.url = Crypto.str(Crypto.utf8(ps.url));
                a.username = enc(key, same, ps.username);
                a.password = enc(key, same, ps.password);
                a.extra = enc(key, same, ps.notes.toString());
                a.sharedfromaid = ps.sharedFrom;
                a.fav = ps.fav;
                a.sn = ps.sn;
                a.pwprotect = ps.pwprotect;
                a.saveAll = ps.saveAll;
                for (String[] pf : ps.fields) {
                    Vault.Field f = new Vault.Field();
                    f.name = pf[0];
                    f.type = pf[1];
                    f.value = f.isText() ? enc(key, same, pf[2]) : pf[2];
                    f.checked = pf[3].equals("1");
                    f.formname = pf[4];
                    f.otherfield = pf[5].equals("1");
                    a.fields.add(f);
                }
                u.accounts.add(a);
                if (!aidByName.containsKey(ps.name))
                    aidByName.put(ps.name, a.aid);
            }
            Map<String, String> ffidByName = new HashMap<String, String>();
            for (PProfile pp : pu.profiles) {
                Vault.Profile p = new Vault.Profile();
                p.ffid = id();
                p.profiletype = pp.type;
                p.pwprotect = pp.pwprotect;
                p.encprofilename = Crypto.encrypt(u.key, pp.name);
                for (String f : Vault.PROFILE_FIELDS) {
                    String v = pp.values.get(f);
                    p.values.put(f, Crypto.encrypt(u.key, v == null ? "" : v));
                }
                for (String[] pc : pp.custom) {
                    Vault.CustomField c = new Vault.CustomField();
                    c.cfid = id();
                    c.text = Crypto.encrypt(u.key, pc[0]);
                    c.value = Crypto.encrypt(u.key, pc[1]);
                    c.alttext = Crypto.encrypt(u.key, pc[2]);
                    p.customFields.add(c);
                }
                u.profiles.add(p);
                if (!ffidByName.containsKey(pp.name))
                    ffidByName.put(pp.name, p.ffid);
            }
            for (PIdentity pi : pu.identities) {
                Vault.Identity i = new Vault.Identity();
                i.iid = id();
                i.enciname = Crypto.encrypt(u.key, pi.name);
                i.pwprotect = pi.pwprotect;
                for (String s : pi.sites) {
                    String aid = aidByName.get(s);
                    if (aid == null)
                        throw error(pi.line, "identity " + pi.name + ": no site or note named \"" + s + "\"");
                    i.aids.add(aid);
                }
                for (String s : pi.profiles) {
                    String ffid = ffidByName.get(s);
                    if (ffid == null)
                        throw error(pi.line, "identity " + pi.name + ": no profile named \"" + s + "\"");
                    i.ffids.add(ffid);
                }
                u.identities.add(i);
            }
            users.put(u.email, u);
        }
    }

    /** Encrypts text, reusing the ciphertext of the same text within one site. */
    private static String enc(byte[] key, Map<String, String> same, String text) {
        String raw = same.get(text);
        if (raw == null) {
            raw = Crypto.encrypt(key, text);
            same.put(text, raw);
        }
        return raw;
    }
}
