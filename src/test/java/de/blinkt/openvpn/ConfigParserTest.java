/*
 * Checks ConfigParser on small .ovpn texts: each is read, turned into a VpnProfile and its fields
 * checked, along with the error for an inline block left open and the refusal of a config without
 * a remote.
 */
package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import de.blinkt.openvpn.core.ConfigParser;

import java.io.StringReader;

import org.junit.Test;

/** The .ovpn config rules the VPN screen's import rests on. */
public class ConfigParserTest {

    /**
     * parseConfig must run before convertProfile, and an error from either step propagates out of
     * this helper.
     */
    private static VpnProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void readsOptionsAndInlineBlocksAndSkipsComments() throws Exception {
        // The first remote wins, so the port is "443" and the tcp flag clears mUseUdp; quotes
        // around a filename are dropped but its space is kept; inline block contents are stored
        // after INLINE_TAG with a newline ending each line.
        VpnProfile p = parse("# a comment\n; another\nclient\nremote vpn.example 443 tcp # trailing\nremote backup.example\n"
                + "ca \"my ca.crt\"\n<key>\n-----BEGIN KEY-----\nabc\n-----END KEY-----\n</key>\n<tls-auth>\nt\n</tls-auth>\n");
        assertEquals("vpn.example", p.mServerName);
        assertEquals("443", p.mServerPort);
        assertFalse(p.mUseUdp);
        assertEquals("my ca.crt", p.mCaFilename);
        assertEquals(VpnProfile.INLINE_TAG + "-----BEGIN KEY-----\nabc\n-----END KEY-----\n", p.mClientKeyFilename);
        assertEquals(VpnProfile.INLINE_TAG + "t\n", p.mTLSAuthFilename);
        assertNull(p.mClientCertFilename);
    }

    @Test
    public void aBlockLeftOpenIsAParseError() {
        ConfigParser parser = new ConfigParser();
        ConfigParser.ConfigParseError e = assertThrows(ConfigParser.ConfigParseError.class,
                () -> parser.parseConfig(new StringReader("remote vpn.example\n<cert>\n-----BEGIN CERTIFICATE-----\n")));
        // The message names the tag and the line it opened on, counting lines from 1.
        assertEquals("<cert> opened on line 2 is never closed", e.getMessage());
    }

    @Test
    public void aConfigWithoutRemoteServerIsRefused() {
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\ndev tun\n"));
    }
}
