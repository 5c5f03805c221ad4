package app.callbacks;

import com.dalsanix.voiceclientsdk.jdos.Contact;

import java.util.ArrayList;

import app.enums.LoadType;

/**
 * Receives pages of call history from the voice client, and resolves the contacts shown on them.
 */
public interface CallLoadCallback {

    /**
     * One page of calls arrived for loadType; endReached tells that no further page exists.
     */
    void onCallsLoaded(ArrayList calls, LoadType loadType, boolean endReached);

    /** Builds the contact for a number that no saved contact holds. */
    Contact parseCustomerContact(String phone);

    /** Finds the saved contact with this id, or null. */
    Contact findContact(String customerId);

    /** The page could not be loaded. */
    void onLoadFailed();
}
