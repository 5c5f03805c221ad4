package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A note on an interaction (Client Note, Forward Note, ...) or, with type "interaction", an
 * earlier interaction listed among the notes. Compared by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractionNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String title;
    private String text;
    private String userContactId;
    private Long savedDate;
    private ArrayList<NotesAttachmentJDO> notesAttachmentJDO = new ArrayList<>();

    public InteractionNote() {
    }

    /**
     * The note's id; for type "interaction", that interaction's id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The author's contact id.
     */
    public String getUserContactId() {
        return userContactId;
    }

    public void setUserContactId(String userContactId) {
        this.userContactId = userContactId;
    }

    /**
     * When the note was saved, in epoch milliseconds.
     */
    public Long getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(Long savedDate) {
        this.savedDate = savedDate;
    }

    public ArrayList<NotesAttachmentJDO> getNotesAttachmentJDO() {
        return notesAttachmentJDO;
    }

    public void setNotesAttachmentJDO(ArrayList<NotesAttachmentJDO> notesAttachmentJDO) {
        this.notesAttachmentJDO = notesAttachmentJDO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InteractionNote)) return false;
        return Objects.equals(id, ((InteractionNote) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
