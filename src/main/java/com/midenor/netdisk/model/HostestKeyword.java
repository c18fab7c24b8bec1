/*
 * Holds one ranked keyword record parsed from a JSON object, with setters that let callers adjust
 * fields afterwards. The constructor is the only place in this class that reads JSON; the rest are
 * plain accessors.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;


public class HostestKeyword extends JSONObjectHelper {
    private int id;  //关键词ID
    private int type; //1-市级别别人关注的热点关键词，2-部级宣传关注的热点关键词，3-官方科技关心的热点关键词
    private String keyword; //热点关键词
    private int weight;  //影响力权重分
    private int quotedCountOfMonth;  //被引用次数
    private String strStartTimeOfMonth; //起始日期yyyy-mm-dd
    private long startTimeOfMonthInTimeStamp;


    /**
     * Reads each field from the key of the same name, passing -1 as the fallback argument for id
     * and 0 for the other numbers. Unlike I18nName, there is no null check on object before it
     * reaches the helper getters.
     */
    public HostestKeyword(JSONObject object) {
        this.id = getInt(object, "id", -1);
        this.type = getInt(object, "type", 0);
        this.keyword = getString(object, "keyword");
        this.weight = getInt(object, "weight", 0);
        this.quotedCountOfMonth = getInt(object, "quotedCountOfMonth", 0);
        this.strStartTimeOfMonth = getString(object, "strStartTimeOfMonth");
        // The timestamp is read independently of strStartTimeOfMonth, and nothing here checks that
        // the two describe the same date.
        this.startTimeOfMonthInTimeStamp = getLong(object, "startTimeOfMonthInTimeStamp", 0);
    }

    /**
     * @return the userid
     */
    public int getId() {
        return id;
    }

    /**
     * @param userid the userid to set
     */
    public void setId(int userid) {
        this.id = userid;
    }


    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String value) {
        this.keyword = value;
    }


    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int value) {
        // No range check is applied, so any int weight is kept.
        this.weight = value;
    }


    public int getQuotedCountOfMonth() {
        return this.quotedCountOfMonth;
    }

    public void setQuotedCountOfMonth(int value) {
        this.quotedCountOfMonth = value;
    }


    public String getStrStartTimeOfMonth() {
        return this.strStartTimeOfMonth;
    }

    public void setStrStartTimeOfMonth(String value) {
        this.strStartTimeOfMonth = value;
    }


    public long getStartTimeOfMonthInTimeStamp() {
        return this.startTimeOfMonthInTimeStamp;
    }

    public void setStartTimeOfMonthInTimeStamp(long value) {
        this.startTimeOfMonthInTimeStamp = value;
    }
}
