package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact from the phone's address book: display name with its email addresses and numbers.
 */
public class ContactJDO {

    private String name;
    private List<String> email = new ArrayList<>();
    private List<String> number = new ArrayList<>();

    public ContactJDO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    public List<String> getNumber() {
        return number;
    }

    public void setNumber(List<String> number) {
        this.number = number;
    }
}
