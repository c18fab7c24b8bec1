/*
 * Holds a Chinese and an English form of one name, read from the CH and EN keys of a JSON object.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

public class I18nName extends JSONObjectHelper {
    public String CH;
    public String EN;

    public String getCH() {
        return CH;
    }

    public void setCH(String CH) {
        this.CH = CH;
    }

    public String getEN() {
        return EN;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public I18nName(JSONObject object) {
        // A null object leaves both fields null instead of throwing.
        if (object != null) {
            this.CH = getString(object, "CH");
            this.EN = getString(object, "EN");
        }
    }
}
