// Stand-in for the VPN library's connection level, reported with each tunnel state.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_NOT_CONNECTED, LEVEL_CONNECTING, LEVEL_CONNECTED
}
