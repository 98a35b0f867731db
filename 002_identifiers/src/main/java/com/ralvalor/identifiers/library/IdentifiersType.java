/*
 * Identifier kinds, which components pass to each other as ordinals.
 */
package com.ralvalor.identifiers.library;

/**
 * @description: 设备标识类型
 */
public enum IdentifiersType {
    /**
     * AndroidId
     */
    ANDROID_ID,

    /**
     * OAID
     */
    OAID,
    /**
     * TF卡 UUID
     */
    TFCARD_ID;
    /**
     * Any index other than 0 or 1, including -1, falls through to TFCARD_ID.
     */
    public static IdentifiersType get(int index){

        if(ANDROID_ID.ordinal()==index) {
            return ANDROID_ID;
        }
        else if(OAID.ordinal()==index) {
            return OAID;
        }else {
            return TFCARD_ID;
        }
    }
}
