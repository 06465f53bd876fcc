// Stand-in for the VPN library's profile: one imported OpenVPN config, kept by ProfileManager.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Prefixes of a file field that holds the file's content rather than its name. */
    public static final String DISPLAYNAME_TAG = "[[NAME]]";
    public static final String INLINE_TAG = "[[INLINE]]";

    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    public String mServerName, mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mUsername, mPassword;
    public String mCaFilename, mClientCertFilename, mClientKeyFilename, mTLSAuthFilename, mPKCS12Filename, mCrlFilename;

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public static boolean isEmbedded(String data) {
        return data != null && (data.startsWith(INLINE_TAG) || data.startsWith(DISPLAYNAME_TAG));
    }
}
