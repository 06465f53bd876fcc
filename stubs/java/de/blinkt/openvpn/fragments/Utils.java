// Stand-in for the VPN library's file helpers: the kinds of files a profile names.
package de.blinkt.openvpn.fragments;

public class Utils {
    public enum FileType {
        PKCS12, CLIENT_CERTIFICATE, CA_CERTIFICATE, KEYFILE, TLS_AUTH_FILE, CRL_FILE, USERPW_FILE
    }
}
