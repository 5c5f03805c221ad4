package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of parsing a contacts payload: the contacts as stored in contact_table, their contact
 * methods, and the same contacts as display entities.
 */
public class ContactCollection {

    private List<Contact> contactList = new ArrayList<>();
    private List<ContactMethod> contactMethodList = new ArrayList<>();
    private List<EntityJDO> entityList = new ArrayList<>();

    public ContactCollection() {
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public List<ContactMethod> getContactMethodList() {
        return contactMethodList;
    }

    public void setContactMethodList(List<ContactMethod> contactMethodList) {
        this.contactMethodList = contactMethodList;
    }

    public List<EntityJDO> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<EntityJDO> entityList) {
        this.entityList = entityList;
    }
}
