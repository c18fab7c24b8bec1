package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * CoverImage Object.
 */
public class CoverImage extends JSONObjectHelper implements Serializable {
    private int height;
    private int size;
    private int width;
    private String coverImageHash;
    private long coverImageExpire;


    /**
     * With a null object every field keeps its Java default of 0 or null. With a non-null object,
     * -1 is the default given for an absent number. So both 0 and -1 can mean "no value",
     * depending on how the instance was built.
     */
    public CoverImage(JSONObject object) {
        if (object != null) {
            this.height = getInt(object, "height", -1);
            this.size = getInt(object, "size", -1);
            this.width = getInt(object, "width", -1);
            // The hash is the only string field. It stays null for a null object and is otherwise
            // whatever getString returns for an absent key.
            this.coverImageHash = getString(object, "coverImageHash");
            this.coverImageExpire = getLong(object, "coverImageExpire", -1);
        }
    }

    /**
     * @return the coverImageHash
     */
    public String getCoverImageHash() {
        return coverImageHash;
    }

    /**
     * @param coverImageHash the coverImageHash to set
     */
    public void setCoverImageHash(String coverImageHash) {
        this.coverImageHash = coverImageHash;
    }

    /**
     * @return the coverImageExpire
     */
    public long getCoverImageExpire() {
        return coverImageExpire;
    }

    /**
     * @param coverImageExpire the coverImageExpire to set
     */
    public void setCoverImageExpire(long coverImageExpire) {
        this.coverImageExpire = coverImageExpire;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
