// Stand-in for the vault web server, written for this project's tests and demo:
// the stored state (users, sites, profiles, identities) and the account-list format.
package vaultserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vault's data. Every encrypted value is kept raw ("!" + iv + ciphertext as a byte string,
 * or "" for empty text), exactly as the client posted it or as the seed loader encrypted it.
 */
final class Vault {
    private Vault() {
    }

    /** The eight security prompt settings, in list order. */
    static final String[] PROMPTS = {"login_site_prompt", "edit_site_prompt", "edit_sn_prompt",
            "view_pw_prompt", "view_ff_prompt", "improve", "switch_identity_prompt", "switch_f_prompt"};

    /** The encrypted fields of a form-fill profile, in list order. */
    static final String[] PROFILE_FIELDS = {"profilelanguage", "title", "firstname", "middlename",
            "lastname", "username", "gender", "birthday", "ssn", "company", "address1", "address2",
            "address3", "city", "county", "state_name", "zip", "country_name", "timezone", "email",
            "phone", "phoneext", "fax", "faxext", "evephone", "eveext", "mobilephone", "mobileext",
            "ccname", "ccnum", "ccstart", "ccexp", "cccsc", "ccissuenum", "bankname", "bankacctnum",
            "bankroutingnum", "notes"};

    static final String SECURE_NOTE_URL = "http://sn";

    static final class User {
        String email;             // fixed: lower case, no spaces
        String password;
        byte[] key;
        boolean admin;
        boolean offlineDisabled;
        boolean[] prompts = new boolean[PROMPTS.length];
        int acctsVersion;
        Long trialStartMillis;    // null until the first successful login
        final List<Account> accounts = new ArrayList<Account>();
        final List<Profile> profiles = new ArrayList<Profile>();
        final List<Identity> identities = new ArrayList<Identity>();

        Account account(String aid) {
            for (Account a : accounts)
                if (a.aid.equals(aid))
                    return a;
            return null;
        }

        Identity identity(String iid) {
            for (Identity i : identities)
                if (i.iid.equals(iid))
                    return i;
            return null;
        }
    }

    static final class Account {
        String aid;
        String encname = "";
        String encgroup = "";
        String url = "";          // byte string; travels as hex
        String username = "";
        String password = "";
        String extra = "";
        String sharedfromaid = "";
        String fiid = "0";
        boolean fav;
        boolean sn;
        boolean pwprotect;
        boolean saveAll;
        boolean genpw;
        List<Field> fields = new ArrayList<Field>();
    }

    static final class Field {
        String name = "";
        String type = "text";
        String value = "";        // raw encrypted for text/password/textarea, plain otherwise
        boolean checked;
        String formname = "";
        boolean otherfield;

        Field copy() {
            Field f = new Field();
            f.name = name;
            f.type = type;
            f.value = value;
            f.checked = checked;
            f.formname = formname;
            f.otherfield = otherfield;
            return f;
        }

        boolean isText() {
            return type.equals("text") || type.equals("password") || type.equals("textarea");
        }
    }

    static final class Profile {
        String ffid;
        String profiletype = "0";
        boolean pwprotect;
        String encprofilename = "";
        final Map<String, String> values = new LinkedHashMap<String, String>();   // raw
        final List<CustomField> customFields = new ArrayList<CustomField>();
    }

    static final class CustomField {
        String cfid;
        String text = "";
        String value = "";
        String alttext = "";
    }

    static final class Identity {
        String iid;
        String enciname = "";     // raw
        final List<String> aids = new ArrayList<String>();
        final List<String> ffids = new ArrayList<String>();
        boolean pwprotect;
    }

    // ---- the account list ------------------------------------------------------------------

    static String num4(int n) {
        return new String(new char[] {(char) ((n >>> 24) & 255), (char) ((n >>> 16) & 255),
                (char) ((n >>> 8) & 255), (char) (n & 255)});
    }

    private static void item(StringBuilder sb, String s) {
        sb.append(num4(s.length())).append(s);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static void record(StringBuilder out, String tag, String... items) {
        StringBuilder body = new StringBuilder();
        for (String s : items)
            item(body, s);
        out.append(tag).append(num4(body.length())).append(body);
    }

    private static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (String s : l) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    /** The user's list as getaccts.php returns it (a byte string). */
    static String accountList(User u, long trialEndSeconds) {
        StringBuilder out = new StringBuilder("LPAV");
        item(out, Integer.toString(u.acctsVersion));
        for (Account a : u.accounts) {
            record(out, "ACCT", a.aid, a.encname, a.encgroup, Crypto.hex(a.url), a.username,
                    a.password, a.extra, a.sharedfromaid, a.fiid, flag(a.fav), flag(a.sn),
                    flag(a.pwprotect), flag(a.saveAll), flag(a.genpw));
            for (Field f : a.fields)
                record(out, "ACFL", f.name, f.type, f.value, flag(f.checked), f.formname,
                        flag(f.otherfield));
        }
        for (Profile p : u.profiles) {
            String[] items = new String[4 + PROFILE_FIELDS.length];
            items[0] = p.ffid;
            items[1] = p.profiletype;
            items[2] = flag(p.pwprotect);
            items[3] = p.encprofilename;
            for (int i = 0; i < PROFILE_FIELDS.length; i++) {
                String v = p.values.get(PROFILE_FIELDS[i]);
                items[4 + i] = v == null ? "" : v;
            }
            record(out, "FORM", items);
            for (CustomField c : p.customFields)
                record(out, "FFCF", c.cfid, c.text, c.value, c.alttext);
        }
        for (Identity i : u.identities)
            record(out, "IDEN", i.iid, Crypto.cryptoBase64Encode(i.enciname), join(i.aids),
                    join(i.ffids), flag(i.pwprotect));
        String[] prompts = new String[PROMPTS.length];
        for (int i = 0; i < PROMPTS.length; i++)
            prompts[i] = flag(u.prompts[i]);
        record(out, "PRMT", prompts);
        record(out, "TRIA", Long.toString(trialEndSeconds));
        return out.toString();
    }
}
