// Stand-in for the VPN library's config parser: reads an OpenVPN client config (options, comments, inline blocks) into a VpnProfile.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/**
 * Reads an OpenVPN client config into per-option word lists in parseConfig, then builds a
 * VpnProfile from them in convertProfile, so parseConfig has to run first. This stub keeps only
 * the first remote, proto and six file options, where the library's convertProfile carries many
 * more options (routes, ciphers, authentication and others) into the profile.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Each option's occurrences, each as its words (the option's name first). */
    private final Map<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<")) {
                if (line.startsWith("</") || !line.endsWith(">"))
                    throw new ConfigParseError("Line " + lineNo + ": unexpected " + line);
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                int opened = lineNo;
                for (String inner = in.readLine(); ; inner = in.readLine()) {
                    lineNo++;
                    if (inner == null)
                        throw new ConfigParseError("<" + tag + "> opened on line " + opened + " is never closed");
                    if (inner.trim().equals("</" + tag + ">"))
                        break;
                    body.append(inner).append('\n');
                }
                add(List.of(tag, VpnProfile.INLINE_TAG + body));
            } else {
                add(words(line, lineNo));
            }
        }
    }

    private void add(List<String> option) {
        options.computeIfAbsent(option.get(0), k -> new ArrayList<>()).add(option);
    }

    /** Splits an option line into words; double quotes keep spaces, a word starting with # or ; ends the line. */
    private static List<String> words(String line, int lineNo) throws ConfigParseError {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (quoted) {
                if (c == '"') quoted = false;
                else word.append(c);
            } else if (Character.isWhitespace(c)) {
                if (word != null) words.add(word.toString());
                word = null;
            } else if (word == null && (c == '#' || c == ';')) {
                break;
            } else {
                if (word == null) word = new StringBuilder();
                if (c == '"') quoted = true;
                else word.append(c);
            }
        }
        if (quoted)
            throw new ConfigParseError("Line " + lineNo + ": unclosed quote");
        if (word != null) words.add(word.toString());
        return words;
    }

    /** The argument of the option's last occurrence, or null. */
    private String arg(String option) {
        List<List<String>> all = options.get(option);
        if (all == null) return null;
        List<String> last = all.get(all.size() - 1);
        return last.size() > 1 ? last.get(1) : null;
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<List<String>> remotes = options.get("remote");
        if (remotes == null || remotes.get(0).size() < 2)
            throw new ConfigParseError("No remote server in the config");
        List<String> remote = remotes.get(0);
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        if (remote.size() > 2) profile.mServerPort = remote.get(2);
        String proto = remote.size() > 3 ? remote.get(3) : arg("proto");
        profile.mUseUdp = proto == null || proto.startsWith("udp");
        profile.mCaFilename = arg("ca");
        profile.mClientCertFilename = arg("cert");
        profile.mClientKeyFilename = arg("key");
        profile.mTLSAuthFilename = arg("tls-auth");
        profile.mPKCS12Filename = arg("pkcs12");
        profile.mCrlFilename = arg("crl-verify");
        return profile;
    }

    /** The file (or inline block) named by auth-user-pass, or null when the user types them. */
    public String getAuthUserPassFile() {
        return arg("auth-user-pass");
    }
}
