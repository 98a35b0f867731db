/*
 * Names the identifier kinds, whose ordinals are passed across process boundaries as ints.
 */
package com.ralvalor.identifiers.library;

/**
 * 描述：设备标识类型
 */
public enum IdentifiersType {
    IMEI,
    ANDROID_ID,
    OAID,
    TFCARD_ID;

    /**
     * Maps ordinals 0 to 2 to their constants and every other int, including -1, to TFCARD_ID.
     */
    public static IdentifiersType get(int ordinal) {
        if (IMEI.ordinal() == ordinal) {
            return IMEI;
        } else if (ANDROID_ID.ordinal() == ordinal) {
            return ANDROID_ID;
        } else if (OAID.ordinal() == ordinal) {
            return OAID;
        }
        return TFCARD_ID;
    }
}
