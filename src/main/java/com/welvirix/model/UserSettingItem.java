/*
 * Describes one row of the user settings list, with slots for two labels, two images, two info
 * strings, a label colour and separate left and right image and text parts. Each constructor fills
 * a different subset of fields and leaves the rest at 0 or null. Choice rows keep their options as
 * the raw int[][] and take the current index straight from the caller, with no lookup.
 */
package com.welvirix.model;

import com.welvirix.adapter.UserSettingItemAdapter;

/**
 * 构造设备设置listview 列表项
 */
public class UserSettingItem {
    public int itemText = 0; // 标题1
    public int itemText2 = 0; // 标题2

    public int itemImage = 0; // 图片1
    public int itemImage2 = 0; // 图片2

    public int cur_position = 0;//当前选择的项，新建设置项时必须指定por
    public int pre_position = 0; // 用于对比，之前的选项状态是否发送变化，若变化，则要绘制
    public String info; //在info界面展示的信息
    public String info2; //在info界面展示的信息
    public int lefttextCor; //info左边颜色

    public UserSettingItemAdapter.SettingCallBackListener callback; //图片点击和文字点击监听

    /**
     * Stored by reference as passed in; no null or shape check is made on it.
     */
    public int[][] seletion;//每个设置项（grid）的选择内容{strid,string}
    public int uiFlag; //设置项的ui显示标志（grid内string位置）
    public String jsonName;

    public int itemType; //0 title, 1 item, 2 info,3 button ,4 switcher,5 分割线

    //item头标题  bit 1~2
    public static final int TITLE_SETTING = 0;

    //item类型
    public static final int ITEM_SETTING = 1; //带grid的项目
    public static final int INFO_SETTING = 2;
    public static final int BUTTON_SETTING = 3;
    public static final int SWITCHER_SETTING = 4;
    /**
     * SWITCHER_LOGIN is 7, after DIVIDER_SETTING_WITHOUT_MARGIN at 6, so the type codes run from 0
     * to 7 with no gaps.
     */
    public static final int SWITCHER_LOGIN = 7;
    public static final int DIVIDER_SETTING = 5;

    public static final int DIVIDER_SETTING_WITHOUT_MARGIN = 6;

    //选择ui标志
    public static final int SELECTION_ON = 1;  //显示选中
    public static final int SELECTION_OFF = 0;  //不显示选中
    public static final int RIGHT_TEXT_HIGHLIGHT = 2;
    public static final int LEFT_TEXT_HIGHLIGHT = 1;   // 左边文字

    public int left_item_image;// 左边图
    public int right_item_image;// 右边图
    public int left_item_text;// 左边字
    public String right_item_text;//右边字

    /**
     * The left_item_text argument is stored in itemText, leaving the left_item_text field at 0;
     * pos becomes cur_position without a check, while pre_position stays 0, so the two differ
     * whenever pos is not 0.
     */
    public UserSettingItem(String json_name, int left_item_image, int left_item_text, int right_item_image, String right_item_text, int[][] sel, int pos,
                           int itemtype, int uiflag, UserSettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.left_item_image = left_item_image;
        this.itemText = left_item_text;
        this.right_item_image = right_item_image;
        this.right_item_text = right_item_text;
        this.seletion = sel;

        this.cur_position = pos;

        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    /**
     * Info row with a label colour; seletion stays null and both positions stay 0.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, String itemInfo, int itemtype, int uiflag, int lefttextCoR, UserSettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemImage = item_image;
        this.itemText = item_text;
        this.info = itemInfo;
        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
        this.lefttextCor = lefttextCoR;
    }

    public UserSettingItem(int[][] sel) {
    }

    /**
     * Same as the colour variant, but lefttextCor keeps its default 0.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, String itemInfo, int itemtype, int uiflag, UserSettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemImage = item_image;
        this.itemText = item_text;
        this.info = itemInfo;
        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    /**
     * Adds a second info string, stored in info2, alongside info.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, String text2Info, String itemInfo, int itemtype, int uiflag, int lefttextCoR, UserSettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemImage = item_image;
        this.itemText = item_text;
        this.info2 = text2Info;
        this.info = itemInfo;
        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
        this.lefttextCor = lefttextCoR;
    }

    /**
     * pos is used as an index into sel without a range check, and pre_position is copied from it
     * so the row starts out unchanged.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, int[][] sel, int pos,
                           int itemtype, int uiflag, UserSettingItemAdapter.SettingCallBackListener cal) {
        this.jsonName = json_name;
        this.itemText = item_text;
        this.itemImage = item_image;
        this.seletion = sel;

        this.cur_position = pos;
        this.pre_position = this.cur_position;

        this.itemType = itemtype;
        this.callback = cal;
        this.uiFlag = uiflag;
    }

    /**
     * Uses uiFlag 0.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, int[][] sel, int pos,
                           int itemtype, UserSettingItemAdapter.SettingCallBackListener cal) {
        this(json_name, item_image, item_text, sel, pos, itemtype, 0, cal);
    }

    /**
     * Delegates to the seven-argument info constructor with uiFlag 0, so lefttextCor stays 0.
     */
    public UserSettingItem(String json_name, int item_image, int item_text, String itemInfo, int itemtype,
                           UserSettingItemAdapter.SettingCallBackListener cal) {
        this(json_name, item_image, item_text, itemInfo, itemtype, 0, cal);
    }

}
