/*
 * Holds a contact's fields with no checks: every field starts null and each setter replaces it.
 * CallHistoryTask reads the id, first name and last name to name a call row.
 */
package com.dalsanix.voiceclientsdk.jdos;

/**
 * A contact as the voice client knows it: the app's contact fields the call history needs, and
 * the number of the other side of the current call.
 */
public class Contact {
    /**
     * When the contact is built from a customer record in the call history, this id becomes the
     * call's contact id.
     */
    private String id;
    private String accountId;
    /**
     * The call history shows a name only when this is non-null; a null lastName is treated as
     * empty and the joined name is trimmed.
     */
    private String firstName;
    private String lastName;
    private String login;
    private String photoID;
    private String status;
    private String title;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
