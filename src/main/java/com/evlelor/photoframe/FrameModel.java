/*
 * Serializable holder for one frame entry: a directory, an id, a thumbnail address and a full
 * image address, each kept in a public string field and also exposed through getters and setters.
 */
package com.evlelor.photoframe;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FrameModel implements Serializable {

    public String fdir;

    public String fid;

    public String fthumburl;

    public String furl;

    public String getDir() {
        return fdir;
    }

    public String getFid() {
        return fid;
    }

    public String getFthumburl() {
        return fthumburl;
    }

    public String getUrl() {
        return furl;
    }

    public void setDir(String str) {
        this.fdir = str;
    }

    public void setFid(String str) {
        this.fid = str;
    }

    public void setFthumburl() {
        this.fthumburl = this.fthumburl;
    }

    public void setUrl(String str) {
        this.furl = str;
    }

}
