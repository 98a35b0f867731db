package com.ralvalor.sslvpn.api;

/**
 * Stand-in for the card service API of the safeclient app.
 */
public interface VpnApi50 {
    String getCardID();
}
