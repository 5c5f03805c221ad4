package com.dalsanix.voiceclientsdk.jdos;

/**
 * Which side started the current call: INCOMING for an answered invite, OUTGOING for a call the
 * user placed.
 */
public enum CallDirection {
    INCOMING,
    OUTGOING
}
