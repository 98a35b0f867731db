package com.bun.miitmdid.supplier;

/**
 * Stand-in for the OAID SDK's supplier, which holds the identifiers the phone's OAID service gave.
 */
public interface IdSupplier {
    String getOAID();

    void shutDown();
}
