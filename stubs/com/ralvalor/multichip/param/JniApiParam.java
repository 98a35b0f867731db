package com.ralvalor.multichip.param;

/**
 * Stand-in for one chip entry of the multichip API: its chip type and its card ID.
 */
public class JniApiParam {
    public int chipType;
    public String cardId;

    public JniApiParam(int chipType, String cardId) {
        this.chipType = chipType;
        this.cardId = cardId;
    }
}
