package com.ralvalor.sslvpn.api;

import android.content.Context;

/**
 * Stand-in for the safeclient app's card service. It answers the card ID that setCardId gave; by
 * default there is no card (null).
 */
public class VpnApi50Impl implements VpnApi50 {
    private static String cardId;

    public VpnApi50Impl(Context context) {
    }

    public static void setCardId(String id) {
        cardId = id;
    }

    @Override
    public String getCardID() {
        return cardId;
    }
}
