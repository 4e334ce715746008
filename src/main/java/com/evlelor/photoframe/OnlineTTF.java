/*
 * Data holder for one entry with eight private fields: file and image strings, a string id and an
 * int id, a name, a local file path, an isStoreSd flag and an isshowads value. Every field is read
 * and written only through its getter and setter, and @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.evlelor.photoframe;

import androidx.annotation.Keep;

@Keep
public class OnlineTTF {

    private String ffile;

    private String fid;

    private String fimage;


    private int id;

    /**
     * A boxed Long that starts at 0L, so getIsshowads returns 0 rather than null unless a caller
     * passes null to the setter.
     */
    private Long isshowads = 0L;

    private String name;

    private String filePath;
    private boolean isStoreSd;

    public String getFfile() {
        return ffile;
    }

    public String getFid() {
        return fid;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFimage() {
        return fimage;
    }

    public int getId() {
        return id;
    }

    public Long getIsshowads() {
        return isshowads;
    }

    public String getName() {
        return name;
    }

    public boolean isStoreSd() {
        return isStoreSd;
    }

    public void setFfile(String str) {
        this.ffile = str;
    }

    public void setFid(String str) {
        this.fid = str;
    }

    public void setFilePath(String str) {
        this.filePath = str;
    }

    public void setFimage(String str) {
        this.fimage = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setIsshowads(Long l) {
        this.isshowads = l;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setStoreSd(boolean z) {
        this.isStoreSd = z;
    }
}
