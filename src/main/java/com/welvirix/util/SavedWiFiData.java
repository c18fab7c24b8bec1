/*
 * Keeps one user's saved Wi-Fi entries, keyed by SSID, in preferences along with a last-modified
 * time in seconds. It also reconciles that list with the cloud account or with a camera.
 * getListFromPref must run first, because it fills the in-memory list and SSID set that addList,
 * addFav, removeFav and isSavedWifi read, and both are null after construction. Edits stay in
 * memory until saveListToPref writes them and stamps a new time. Both sync paths compare the
 * remote time with the stored one: newer local data is uploaded, equal times change nothing, and
 * newer remote data replaces the stored list through syncList.
 */
package com.welvirix.util;

import com.welvirix.app.WelvirixApp;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.RouterList;
import com.midenor.boss.model.SavedWifi;
import com.midenor.boss.model.SelfRegInfo;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavedWiFiData {

    /**
     * Returns 0 when no time has been stored for this user, so any positive remote time counts as
     * newer.
     */
    public long getModifyTime() {
        return PreferenceUtil.getLong(PreferenceUtil.LastModifyTime(mUserId), 0);
    }

    /**
     * Seconds subtracted from the clock when stamping local edits, read once with a default of 0;
     * with a clock of 1000000 s and a value of 30 the stamp is 999970.
     */
    private final long LocalDelaySec;
    private int mUserId;
    private List<SavedWifi> mFavs;
    /**
     * SSIDs of the entries in mFavs, used for duplicate checks without scanning the list;
     * getListFromPref rebuilds it.
     */
    private Set<String> mIds;

    /**
     * Callback pair shared by both sync methods: beginSyncData fires before the request, and
     * syncResult fires once with the outcome code.
     */
    public interface OnSyncDataListener {
        void beginSyncData();

        void syncResult(int retCode);
    }

    private void updateModifyTime() {
        PreferenceUtil.putLong(PreferenceUtil.LastModifyTime(mUserId), System.currentTimeMillis() / 1000 - LocalDelaySec);
    }

    /**
     * Accepts the remote list only when its time is strictly newer, and stores that remote time
     * rather than the clock so both sides then hold the same value.
     */
    public void syncList(long time, List<SavedWifi> list) {
        if (time > getModifyTime()) {
            mFavs = list;
            PreferenceUtil.putString(PreferenceUtil.SavedWifiList(mUserId), RouterList.parseList(list));
            PreferenceUtil.putLong(PreferenceUtil.LastModifyTime(mUserId), time);
        }
    }

    public SavedWiFiData(int userId) {
        mUserId = userId;
        LocalDelaySec = PreferenceUtil.getLong("localDelaySec", 0);
    }

    /**
     * Rebuilds both collections from preferences, discarding in-memory edits not yet saved; with
     * nothing stored it returns an empty list.
     */
    public List<SavedWifi> getListFromPref() {
        mFavs = new ArrayList<>();
        mIds = new HashSet<String>();
        String strlist = PreferenceUtil.getString(PreferenceUtil.SavedWifiList(mUserId));
        if (strlist == null)
            return mFavs;
        RouterList arr = new RouterList();
        arr.setSsidlist(strlist);
        mFavs = arr.getWifiList();
        for (SavedWifi item : mFavs) {
            mIds.add(item.ssid);
        }
        return mFavs;
    }

    /**
     * Stamping the time here makes a later sync treat local data as newer and upload it.
     */
    public void saveListToPref() {
        PreferenceUtil.putString(PreferenceUtil.SavedWifiList(mUserId), RouterList.parseList(mFavs));
        updateModifyTime();
    }

    /**
     * Each SSID not yet present goes to the front, and entries earlier in the same batch count as
     * present too; adding [A, B] to an empty list gives [B, A]. No size cap applies here.
     */
    public void addList(List<SavedWifi> favs) {
        for (SavedWifi fav : favs) {
            if (!mIds.contains(fav.ssid)) {
                mFavs.add(0, fav);
                mIds.add(fav.ssid);
            }
        }
    }

    public void addFav(SavedWifi fav) {
        if (!mIds.contains(fav.ssid)) {
            mFavs.add(0, fav);
            mIds.add(fav.ssid);
            // At most five entries are kept: a sixth new SSID drops the oldest from the end, and
            // the SSID set is rebuilt from what remains.
            if (mFavs.size() > 5) {
                mFavs = mFavs.subList(0, 5);
                mIds.clear();
                for (SavedWifi item : mFavs) {
                    mIds.add(item.ssid);
                }
            }
        } else {
            // A known SSID keeps its position and only its password changes.
            for (SavedWifi wifi : mFavs) {
                if (wifi.ssid.equals(fav.ssid))
                    wifi.password = fav.password;
            }
        }
    }

    public void removeFav(SavedWifi fav) {
        if (mIds.contains(fav.ssid)) {
            for (SavedWifi post : mFavs) {
                if (post.ssid.equals(fav.ssid)) {
                    mFavs.remove(post);
                    // The break is required because continuing a for-each after removing from the
                    // same list would throw on the next step.
                    break;
                }
            }
            mIds.remove(fav.ssid);
        }
    }

    /**
     * Reloads from preferences first, so the answer reflects stored data and resets in-memory
     * state; returns null when no entry matches.
     */
    public SavedWifi getSavedWifi(String ssid) {
        getListFromPref();
        for (SavedWifi wifi : mFavs) {
            if (wifi.ssid.equals(ssid))
                return wifi;
        }
        return null;
    }

    public boolean isSavedWifi(SavedWifi post) {
        // Reads only the SSID set, so it reflects unsaved edits and needs getListFromPref to have
        // run.
        return mIds.contains(post.ssid);
    }

    public void syncDataFromServer(final OnSyncDataListener ls) {
        if (ls != null)
            ls.beginSyncData();
        WelvirixApp.getInstance().getCloudController().userGetUserWifiList(new CloudController.OnUserGetWifiListListener() {
            @Override
            public void onUserGetWifiList(int code, String lastmodify, ArrayList<SavedWifi> obj) {
                // Code 1 means the fetch succeeded; any other code goes straight to the listener.
                if (code == 1) {
                    long lastModifyFromLocal = getModifyTime();
                    // Upper bound of now plus 604800 seconds (seven days); a server time beyond it
                    // is treated as invalid and overwritten.
                    long FutureYears = (System.currentTimeMillis() / 1000) + 604800;
                    long lastModifyFromServer = 0;
                    // An empty server time counts as 0, so any stored local time wins; a
                    // non-numeric one makes parseLong throw.
                    if (!StringUtil.isNon(lastmodify))
                        lastModifyFromServer = Long.parseLong(lastmodify);
                    // Local newer (local 500, server 400) or server time out of range: the stored
                    // list is uploaded with the local time, and the upload's code is reported.
                    if (lastModifyFromServer < lastModifyFromLocal || lastModifyFromServer > FutureYears) {
                        WelvirixApp.getInstance().getCloudController().userSetUserWifiList("" + lastModifyFromLocal, getListFromPref(), new CloudController.OnCommonResListener() {

                            @Override
                            public void onCommonRes(int errCode) {
                                if (ls != null)
                                    ls.syncResult(errCode);
                            }
                        });
                    } else if (lastModifyFromServer == lastModifyFromLocal) {
                        if (ls != null)
                            ls.syncResult(code);
                    } else {
                        syncList(lastModifyFromServer, obj);
                        if (ls != null)
                            ls.syncResult(code);
                    }
                } else {
                    if (ls != null)
                        ls.syncResult(code);
                }
            }
        });
    }

    public void syncDataFromCam(final OnSyncDataListener ls) {
        if (ls != null)
            ls.beginSyncData();
        new BossController().getCameraSelfRegisterInfo(new BossListener.OnGetCameraSelfRegisterInfoListener() {

            @Override
            public void onGetCameraSelfRegisterInfo(boolean success, SelfRegInfo info) {
                if (success) {
                    // Data registered to a different user id is rejected with -1 and nothing is
                    // changed.
                    if (mUserId != info.getUid()) {
                        if (ls != null)
                            ls.syncResult(-1);
                    } else {
                        long lastModifyFromLocal = getModifyTime();
                        long FutureYears = (System.currentTimeMillis() / 1000) + 604800;
                        // Same rule as the server path, with the camera's time in place of the
                        // server's; this path reports 1 or -1 instead of raw codes.
                        if (lastModifyFromLocal > info.getMtime() || info.getMtime() > FutureYears)
                            new BossController().setWifiRouterList(getListFromPref(), lastModifyFromLocal, new BossListener.OnCommonResListener() {
                                @Override
                                public void onCommonRes(boolean isSuccess) {
                                    if (isSuccess) {
                                        if (ls != null)
                                            ls.syncResult(1);
                                    } else {
                                        if (ls != null)
                                            ls.syncResult(-1);
                                    }
                                }
                            });
                        else if (lastModifyFromLocal == info.getMtime()) {
                            if (ls != null)
                                ls.syncResult(1);
                        } else {
                            syncList(info.getMtime(), info.getWifiList());
                            if (ls != null)
                                ls.syncResult(1);
                        }
                    }
                } else {
                    if (ls != null)
                        ls.syncResult(-1);
                }
            }
        });
    }
}
