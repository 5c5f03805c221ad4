package com.dalsanix.voiceclientsdk.exceptions;

/**
 * Thrown when the voice client is used before VoiceClient.setup stored the user (the
 * "is_setup_done" flag of PreferencesStore is not set).
 */
public class SetupNotDoneException extends Exception {
    public SetupNotDoneException() {
        super("Voice client setup is not done");
    }
}
