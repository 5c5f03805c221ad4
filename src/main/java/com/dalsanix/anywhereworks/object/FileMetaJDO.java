package com.dalsanix.anywhereworks.object;

/**
 * What an upload needs to know about a local file: its display name, size and MIME type.
 */
public class FileMetaJDO {

    private String fileName;
    private float fileSize;
    private String MIMEType;

    public FileMetaJDO() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Size in bytes.
     */
    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public String getMIMEType() {
        return MIMEType;
    }

    public void setMIMEType(String MIMEType) {
        this.MIMEType = MIMEType;
    }
}
