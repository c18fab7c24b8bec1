/*
 * Describes one row of the camera settings list: a label resource, a row type, a UI flag, a
 * callback and, for choice rows, an array of options with the index of the current one. The
 * constructors that take options find that index by matching curValue, either against each
 * option's value or, when a Context is given, against the text of each option's label.
 * pre_position starts equal to cur_position so a later change can be detected. When nothing
 * matches, ITEM_SETTING rows fall back to index 0 and rows of other types keep -1.
 */
package com.welvirix.model;

import android.content.Context;
import android.util.Log;

import com.welvirix.adapter.SettingItemAdapter;

/**
 * 构造设备设置listview 列表项
 */
public class SettingItem {

    private static final String TAG = "SettingItem";
    public int itemText = 0;   // 左边文字
    public int cur_position = 0;//当前选择的项，新建设置项时必须指定por
    public int pre_position = 0; // 用于对比，之前的选项状态是否发送变化，若变化，则要绘制
    public boolean isNeedShowUpgrade = false; // 是否显示升级，第一个设置category标题
    public String info; //在info界面展示的信息
    public SettingItemAdapter.SettingCallBackListener callback;
    public CamSettingOption[] seletion;//每个设置项（grid）的选择内容{strid,string}
    public int uiFlag; //设置项的ui显示标志（grid内string位置）
    public String jsonName;

    public int itemType; //0 title, 1 item, 2 info,3 button ,4 switcher,5 分割线

    //标题  bit 1~2

    public static final int LEFT_TEXT_HIGHLIGHT = 1;   // 左边文字
    public static final int RIGHT_TEXT_HIGHLIGHT = 2;   // 右边文字

    //选择标志  bit 3
    public static final int SELECTION_ON = 1;  //显示选中
    public static final int SELECTION_OFF = 0;  //不显示选中

    //项目类型， bit 4~5
    public static final int TITLE_SETTING = 0;
    public static final int ITEM_SETTING = 1; //带grid的项目
    public static final int INFO_SETTING = 2;
    public static final int BUTTON_SETTING = 3;
    public static final int SWITCHER_SETTING = 4;
    public static final int DIVIDER_SETTING = 5;

    /**
     * Builds a row with no options, so seletion stays null and both positions stay 0.
     */
    public SettingItem(String json_name, int item_text, String itemInfo, int itemtype, int uiflag, SettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemText = item_text;
        this.info = itemInfo;
        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    public SettingItem(String json_name, int item_text, String itemInfo, int itemtype, SettingItemAdapter.SettingCallBackListener cal) {
        this(json_name, item_text, itemInfo, itemtype, 0, cal);
    }

    //更新选项，例如语言
    public void setSelection(int[][] sel) {
        // Rebuilds the options from rows of {value, label resource id}; every row must be
        // non-null, and cur_position and pre_position are not recomputed, so they may no longer
        // point at the intended option.
        seletion = new CamSettingOption[sel.length];
        for (int i = 0; i < sel.length; i++) {
            CamSettingOption item = new CamSettingOption(sel[i][0] + "", sel[i][1]); //各个选项的strid, 和显示的string
            seletion[i] = item;
        }

    }

    public SettingItem(Context ctx, String json_name, int item_text, int[][] sel,
                       String curValue, int itemtype, int uiflag, SettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemText = item_text;
        // A null row leaves a null slot; the matching loop below stops at the first such slot.
        if (sel != null) {
            this.seletion = new CamSettingOption[sel.length];
            for (int i = 0; i < sel.length; i++) {
                if (sel[i] != null) {
                    CamSettingOption item = new CamSettingOption(sel[i][0] + "", sel[i][1]); //各个选项的strid, 和显示的string

                    this.seletion[i] = item;
                }
            }
        } else
            this.seletion = null;

        //查找值匹配的项
        this.cur_position = -1;
        if (sel != null) {

            for (int i = 0; i < sel.length; i++) {
                if (sel[i] == null)
                    break;

                // Compares the localized text of each option's label, not its value, with
                // curValue; for sel = {{0, A}, {1, B}} and curValue equal to the text of B, the
                // loop ends with cur_position 1. Any exception, for example while resolving a
                // label, is swallowed and that option counts as no match.
                try {
                    String name = "";
                    if (ctx != null)
                        name = ctx.getString(sel[i][1]);

                    if (name.equals(curValue)) {
                        this.cur_position = i;
                        break;
                    }
                } catch (Exception e) {
                }

            }
        }

        // Only ITEM_SETTING rows are forced to a valid index; a row of any other type keeps -1
        // when nothing matches.
        if (itemtype == SettingItem.ITEM_SETTING && this.cur_position == -1) {
            this.cur_position = 0;
            Log.e(TAG, "Error:can't find value " + curValue + " in cam options");
        }
        this.pre_position = this.cur_position;

        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    public SettingItem(Context ctx, String json_name, int item_text, int[][] sel,
                       String curValue, int itemtype, SettingItemAdapter.SettingCallBackListener cal) {
        this(ctx, json_name, item_text, sel, curValue, itemtype, 0, cal);
    }

    public boolean isNeedShowUpgrade() {
        return isNeedShowUpgrade;
    }

    public void setNeedShowUpgrade(boolean isNeedShowUpgrade) {
        this.isNeedShowUpgrade = isNeedShowUpgrade;
    }

    /**
     * sel must be non-null, because options() reads its length; each row's first int becomes the
     * value string, so curValue 2 matches the row {2, label}.
     */
    public SettingItem(String json_name, int item_text, int[][] sel,
                       int curValue, int itemtype, SettingItemAdapter.SettingCallBackListener cal) {
        // The camera reports the chosen option's value, so the current choice is found by value.
        this(json_name, item_text, options(sel), "" + curValue, itemtype, cal);
    }

    private static CamSettingOption[] options(int[][] sel) {
        CamSettingOption[] options = new CamSettingOption[sel.length];
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] != null) {
                options[i] = new CamSettingOption(sel[i][0], sel[i][1]);
            }
        }
        return options;
    }

    //查找值匹配的项
    public SettingItem(String json_name, int item_text, CamSettingOption[] sel,
                       String curValue, int itemtype, int uiflag, SettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemText = item_text;
        this.seletion = sel;

        this.cur_position = -1;
        if (sel != null) {
            for (int i = 0; i < sel.length; i++) {
                if (sel[i] == null)
                    break;

                // Exact, case-sensitive match on value; the first equal option wins, and options
                // after a null slot are never checked.
                if (sel[i].value.equals(curValue)) {
                    this.cur_position = i;
                    break;
                }
            }
        }

        // With option values "0" and "1" and curValue "5", nothing matches, so an ITEM_SETTING row
        // gets index 0 and an error is logged.
        if (itemtype == SettingItem.ITEM_SETTING && this.cur_position == -1) {
            this.cur_position = 0;
            Log.e(TAG, "Error:can't find value " + curValue + " in cam options");
        }

        this.pre_position = this.cur_position;

        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    public SettingItem(String json_name, int item_text, CamSettingOption[] sel,
                       String curValue, int itemtype, SettingItemAdapter.SettingCallBackListener cal) {
        this(json_name, item_text, sel, curValue, itemtype, 0, cal);
    }
}
