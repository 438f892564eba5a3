/*
 * Mutable holder for an update's version, two URLs, file name and description, each a String with
 * a plain getter and setter pair. No setter validates or copies anything, so every field stays
 * null until set and later accepts null or empty values.
 */
package com.zalrilio.hquc.update.model;

public class UpdateInfo {
    
    private String version;
    private String url;
    private String fileName;
    private String downloadUrl;
    private String description;
    
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    
   

}
