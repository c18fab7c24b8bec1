/*
 * Pairs a setting option's value with the string resource id of its label; the value is kept as a
 * string even when given as an int.
 */
package com.welvirix.model;

/**
 * 设备设置
 */
public class CamSettingOption {

    public String value;
    public int strId;

    public CamSettingOption(String val, int stringId) {
        value = val;
        strId = stringId;
    }

    public CamSettingOption(int val, int stringId) {
        value = "" + val;
        strId = stringId;
    }
}
