/*
 * Tracks cameras the app has connected to, a cached firmware catalog and downloaded firmware
 * files, and uses them to decide when a camera can be upgraded and to push firmware to it. Three
 * preference entries carry the shared state: "connectedCamModule" holds every known camera as
 * JSON, "addCameraDirectInfo" holds cameras whose first-connect record still has to reach the
 * cloud, and "ModuleInfos_" holds the catalog that downloadUpdateInfo writes.
 * beginDownloadLstFirmware, isNeedUpgrade and getUpgradeCamInfo compare those cameras against the
 * catalog and the files in the download folder. upGradeCamera11 then uploads the file through
 * BossController, and progress comes back through a static Handler that closes the shared loading
 * dialog.
 */
package com.welvirix.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.welvirix.app.WelvirixApp;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.PreferenceUtil;
import com.welvirix.util.TaskUtil;
import com.midenor.boss.ctrl.BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.ModuleInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.FileUtil;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckerNew {
    /**
     * Shared between upGradeCamera11, which creates and shows it, and mHandler, which dismisses it
     * when the upload reports 100, so it must be set before any progress message arrives.
     */
    public static WelvirixLoadingDialog mWelvirixDialog;
    /**
     * One minute, expressed in milliseconds (1 × 60 × 1000 = 60000).
     */
    private static final long EXPIRE_TIME = 1 * 60 * 1000;
    private static final String TAG = "UpdateCheckerNew";

    /**
     * @param name         模组的名字
     * @param localVersion 模组的版本
     * @return true 1.5>1.4 有新版本 剩下的一律没有
     */
    public static boolean checkExistNewVersion(Context context, String name, String localVersion) {
        // Compares digit-only forms of both versions, for example "1.5" becomes 15 and "1.4"
        // becomes 14, so 14 < 15 reports a new version. With no catalog entry the latest version
        // is null and maps to 0, and since a local version is never below 0 the result is false.
        boolean hasNewVersion = false;
        if (name == null) {
            return hasNewVersion;
        }
        int lstFmVersion = getVersionInt(getLstFmVersion(context, name));
        int curVersion = getVersionInt(localVersion);
        if (curVersion < lstFmVersion) {
            hasNewVersion = true;
        }
        return hasNewVersion;
    }

    /**
     * Builds a version number by keeping only the digits and reading them as one int, so "v2.0.1"
     * gives 201. Null or digit-free input gives 0, and a digit run beyond int range makes parseInt
     * throw NumberFormatException.
     */
    private static int getVersionInt(String version) {
        int iV = 0;
        if (version != null) {
            version = version.replaceAll("\\D", "");//只保留数字
            if (version.length() != 0)
                iV = Integer.parseInt(version);
        }

        return iV;
    }

    /**
     * Rebuilds the stored camera set so that it holds at most one entry per name, with the newest
     * info replacing an older one. For example, if A and B are stored and B is added again, the
     * result is {A, new B} and isNews stays false. Entries with a null name are dropped while the
     * set is rebuilt.
     */
    public static void addConnectedCamModule(DeviceInfo info) {
        List<DeviceInfo> connectedCams = getConnectedCamFromPref();
        Set<String> conntectedCamstr = PreferenceUtil.getStringSet("connectedCamModule");
        // The set is emptied and refilled from the parsed list, so only entries that parse as JSON
        // and have a name survive the rewrite.
        conntectedCamstr.clear();
        boolean isNews = true;
        for (int i = 0; i < connectedCams.size(); i++) {
            DeviceInfo connectedCam = connectedCams.get(i);
            if (connectedCam.getName() != null && !connectedCam.getName().equals(info.getName())) {
                conntectedCamstr.add(connectedCam.toJSONObject().toString());
            }

            if (connectedCam.getName() != null && connectedCam.getName().equals(info.getName())) {
                isNews = false;
            }
        }

        conntectedCamstr.add(info.toJSONObject().toString());
        PreferenceUtil.putStringSet("connectedCamModule", conntectedCamstr);
        // Only a camera never seen before is queued and reported. addOrRemoveNeedUploadCamInfo
        // runs first because it stamps the first-connect time that addCameraDirectInfo then sends.
        if (isNews) {
            addOrRemoveNeedUploadCamInfo(true, info);
            addCameraDirectInfo(info);
        }
    }

    /**
     * Sends serial, model and first-connect time to the cloud. On errCode 1 the camera is removed
     * from the pending list; any other code leaves it there so uploadConnectedCamInfo can resend
     * it later.
     */
    public static void addCameraDirectInfo(final DeviceInfo info) {
        WelvirixApp.getInstance().getCloudController().addCameraDirectInfo(new CloudController.OnAddCameraDirectInfoListener() {
            @Override
            public void OnAddCameraDirectInfo(int errCode) {
                if (errCode == 1) {
                    addOrRemoveNeedUploadCamInfo(false, info);
                }
            }
        }, info.getSerialNumber(), info.getModelName(), info.getFirst_connect_app_time());
    }

    /**
     * Works like addConnectedCamModule on the pending-upload set: every entry with the same name
     * as info is removed. When flag is true, info is stored again with the current epoch
     * milliseconds as its first-connect time, which overwrites any earlier stamp on the passed
     * object.
     */
    public static void addOrRemoveNeedUploadCamInfo(boolean flag, DeviceInfo info) {
        List<DeviceInfo> connectedCams = getNeedUploadCamInfo();
        Set<String> conntectedCamstr = PreferenceUtil.getStringSet("addCameraDirectInfo");
        conntectedCamstr.clear();
        for (int i = 0; i < connectedCams.size(); i++) {
            DeviceInfo connectedCam = connectedCams.get(i);
            if (connectedCam.getName() != null && !connectedCam.getName().equals(info.getName())) {
                conntectedCamstr.add(connectedCam.toJSONObject().toString());
            }
        }

        if (flag) {
            long timeStamp = new Date().getTime();
            info.setFirst_connect_app_time(timeStamp + "");
            conntectedCamstr.add(info.toJSONObject().toString());
        }
        PreferenceUtil.putStringSet("addCameraDirectInfo", conntectedCamstr);
    }

    /**
     * Retries every camera still listed as pending. Each success removes itself from the list
     * through addCameraDirectInfo's callback.
     */
    public static void uploadConnectedCamInfo() {
        List<DeviceInfo> connectedCams = getNeedUploadCamInfo();
        for (int i = 0; i < connectedCams.size(); i++) {
            DeviceInfo connectedCam = connectedCams.get(i);
            addCameraDirectInfo(connectedCam);
        }
    }

    /**
     * Replaces the cached catalog only when the request returns errCode 1. An empty result stores
     * an empty string, which getModuleInfosFromPref reads as no modules.
     */
    public static void downloadUpdateInfo(final Context context) {
        WelvirixApp.getInstance().getCloudController().getSoft(new CloudController.OnGetSoftListener() {

            @Override
            public void onGetSoft(int errcode, List<ModuleInfo> infos, int count) {
                if (errcode == 1) {
                    if (infos.size() == 0) {
                        PreferenceUtil.putString("ModuleInfos_", "");
                    } else {
                        // Each module is written in its toString form, and entries are joined with
                        // a separator that contains a pipe, because getModuleInfosFromPref splits
                        // on the pipe character and parses each piece as JSON.
                        String value = infos.get(0).toString();
                        for (int i = 1; i < infos.size(); i++) {
                            value += "\\|" + infos.get(i).toString();
                        }
                        PreferenceUtil.putString("ModuleInfos_", value);
                    }
                }
            }
        });
    }

    /**
     * Fetches the shared background-music list and starts a download only for files whose name is
     * not already present in the music folder. Existing files are never re-fetched, whatever their
     * size.
     */
    public static void beginDownloadMusic() {
        WelvirixApp.getInstance().getCloudController().videoGetCommonBGMusic(new CloudController.OnVideoGetCommonBGMusicListener() {
            @Override
            public void onVideoGetCommonBGMusic(int errCode, ArrayList<NetdiskFile> file) {
                if (errCode == 1 && file != null && file.size() != 0) {
                    for (NetdiskFile info : file) {
                        String fileName = info.getFullName();
                        String filePath = FileUtil.getMusicPath() + "/" + fileName;
                        File musicFile = new File(filePath);
                        if (!musicFile.exists()) {
                            TaskUtil.downloadMusicFile(info.getDownloadUrl(), fileName, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs only when getCurrentNetworkType returns 1. For each pair of a connected camera and a
     * catalog entry with the same model and a higher version, it makes sure the catalog file is
     * present or being downloaded.
     */
    public static void beginDownloadLstFirmware(Context context) {
        int currentNetworkType = NetworkUtil.getCurrentNetworkType(context);
        if (currentNetworkType != 1) {
            return;
        }
        List<ModuleInfo> lstCams = getModuleInfosFromPref();
        List<DeviceInfo> connectedCams = getConnectedCamFromPref();
        List<TaskData> tasks = WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false);
        for (int k = 0; k < connectedCams.size(); k++) {
            DeviceInfo connectedCam = connectedCams.get(k);
            for (int i = 0; i < lstCams.size(); i++) {
                ModuleInfo lastCam = lstCams.get(i);
                // isDeviceSupportUpgrade is checked first, so unsupported models and X1 cameras
                // below version 3000 never trigger a download.
                if (isDeviceSupportUpgrade(connectedCam) && connectedCam.getModelName().equals(lastCam.getModal_name())
                        && connectedCam.getVersionInt() < lastCam.getVersionInt()) {
                    String firmwareName = getDownloadFileName(lastCam);
                    File firmwareFile = new File(FileUtil.getDownloadPath() + "/" + firmwareName);
                    // A file whose length differs from the catalog's filesize counts as
                    // incomplete, so it is resumed or downloaded again.
                    if (!firmwareFile.exists() || firmwareFile.length() != lastCam.getFilesize()) {
                        boolean isDownloading = false;
                        // Existing download tasks are matched by title against the firmware file
                        // name. A matching task is resumed unless its status is 2, and no second
                        // task is created for it.
                        for (int j = 0; j < tasks.size(); j++) {
                            TaskData task = tasks.get(j);
                            if (task.getTitle().equals(firmwareName)) {
                                isDownloading = true;
                                if (task.getStatus() != 2) {
                                    WelvirixApp.getInstance().getDownloadManager().continueTask(task.get_id());
                                }
                                break;
                            }
                        }
                        if (!isDownloading) {
                            // Older files of the same model are removed before the new download
                            // starts, so the folder keeps one firmware per model.
                            deletePreFirmware(firmwareName);
                            TaskUtil.downloadFile(lastCam.getUrl(), firmwareName, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every file in the download folder whose leading characters equal the model prefix of
     * fileName, the part before its first underscore. For example, "X1_3100.zip" has the prefix
     * "X1", so "X1_3000.zip" is deleted.
     */
    private static void deletePreFirmware(String fileName) {
        List<String> hasDownLoadFileNameList = getHadDownLoadFileName();
        if (hasDownLoadFileNameList != null) {
            for (String hadDownloadName : hasDownLoadFileNameList) {
                try {
                    // The other name is cut at fileName's underscore position, not its own. Any
                    // name too short to cut, or a fileName without an underscore, throws here, and
                    // the exception is swallowed so the loop moves on.
                    if (fileName.substring(0, fileName.indexOf("_")).equals(hadDownloadName.substring(0, fileName.indexOf("_")))) {
                        File file = new File(FileUtil.getDownloadPath(), hadDownloadName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Parses each stored JSON string into a DeviceInfo and skips malformed entries. The order
     * follows the Set's iteration, so no order is guaranteed.
     */
    public static List<DeviceInfo> getConnectedCamFromPref() {
        Set<String> connectedCams = PreferenceUtil.getStringSet("connectedCamModule");
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        for (String value : connectedCams) {
            try {
                result.add(new DeviceInfo(new JSONObject(value)));

            } catch (JSONException e) {
            }
        }
        return result;

    }

    /**
     * Same parsing as getConnectedCamFromPref, applied to the cameras whose cloud report is still
     * pending.
     */
    public static List<DeviceInfo> getNeedUploadCamInfo() {
        Set<String> connectedCams = PreferenceUtil.getStringSet("addCameraDirectInfo");
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        for (String value : connectedCams) {
            try {
                result.add(new DeviceInfo(new JSONObject(value)));

            } catch (JSONException e) {
            }
        }
        return result;

    }

    /**
     * Returns an empty list when nothing is cached. Pieces that fail to parse as JSON are skipped
     * one by one, so one bad piece does not drop the rest.
     */
    private static List<ModuleInfo> getModuleInfosFromPref() {
        String value = PreferenceUtil.getString("ModuleInfos_");
        List<ModuleInfo> result = new ArrayList<ModuleInfo>();
        if (!StringUtil.isNon(value)) {
            String[] infoStr = value.split("\\|");
            for (int i = 0; i < infoStr.length; i++) {
                try {
                    result.add(new ModuleInfo(new JSONObject(infoStr[i])));
                } catch (JSONException e) {
                }
            }
        }

        return result;
    }

    public static ModuleInfo getLatestFirmwareInfo(Context context, String name) {
        return getLatestFirmwareInfo(name);
    }

    /**
     * Matching ignores case and spaces, so "Compass 2" finds a catalog entry named "compass2". The
     * first match in catalog order wins, and null means no entry.
     */
    public static ModuleInfo getLatestFirmwareInfo(String name) {
        List<ModuleInfo> moduleInfos = getModuleInfosFromPref();
        String realName = name.toLowerCase(Locale.getDefault()).replace(" ", "").trim();
        for (ModuleInfo moduleInfo : moduleInfos) {
            String mName = moduleInfo.getModal_name().toLowerCase(Locale.getDefault()).replace(" ", "").trim();
            if (mName.equals(realName)) {
                return moduleInfo;
            }
        }
        return null;
    }

    /**
     * Returns the latest catalog version string for the model, or null when the catalog has no
     * such model.
     */
    public static String getLstFmVersion(Context context, String name) {
        ModuleInfo lastInfo = getLatestFirmwareInfo(context, name);
        String LstFmVersion = null;
        if (lastInfo != null) {
            LstFmVersion = lastInfo.getVersion();
        }
        return LstFmVersion;
    }


    /**
     * Records the digit-only version the user dismissed, under a key made of the model name plus
     * "lastCheckVersion". commit writes synchronously before returning.
     */
    public static void setUserCheckUpgradeLater(Context context, String name, String curCamVersion) {
        SharedPreferences shareInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int curVersion = getVersionInt(curCamVersion);
        shareInfo.edit().putInt(name + "lastCheckVersion", curVersion).commit();
    }

    /**
     * Stays true while the camera's version is not above the version the user dismissed. For
     * example, after "Later" at "2.0.1" (201) the check returns true for 201 but false once the
     * camera reports 202. When nothing has been stored, the default of 0 makes it true only for
     * version 0.
     */
    public static boolean isUserCheckUpgradeLater(Context context, String name, String curCamVersion) {
        SharedPreferences shareInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        int lastCheckVersion = shareInfo.getInt(name + "lastCheckVersion", 0);
        int curVersion = getVersionInt(curCamVersion);
        if (curVersion <= lastCheckVersion) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The positive button runs the caller's listener. The negative button stores the current
     * version, so isUserCheckUpgradeLater suppresses the prompt until the camera's version
     * changes.
     */
    public static void upgradeMsgPopup(final Context context, String cam_name, final String name, final String curCamVersion, DialogInterface.OnClickListener lst) {
        new AlertDialog.Builder(context)
                .setTitle(cam_name + " " + context.getResources().getString(R.string.firmware_version_hint) + getLstFmVersion(context, name))
                .setMessage(R.string.ask_for_upgrade)
                .setPositiveButton(com.perfectmemory.camera.R.string.confirm, lst)
                .setNegativeButton(com.perfectmemory.camera.R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setUserCheckUpgradeLater(context, name, curCamVersion);
                        dialog.dismiss();
                    }
                }).create().show();
    }


    /**
     * Message code that listener uses when posting upload progress and that mHandler checks for.
     */
    public static int msg_update_progress = 0x110;
    /**
     * A Handler created with no Looper argument binds to the Looper of the thread that first
     * initialises this class. Progress from the upload thread is therefore handled on that thread,
     * where the dialog can be dismissed.
     */
    static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj is unboxed as an int, so the listener must post an Integer. Only the value 100
            // closes the dialog, and other values are ignored.
            if (msg.what == msg_update_progress && (int) (msg.obj) == 100) {
                mWelvirixDialog.dismiss();
            }
        }
    };

    /**
     * Forwards each upload status value to mHandler rather than touching the dialog, because the
     * callback may arrive on the upload thread.
     */
    static BossListener.UploadStatusListener listener = new BossListener.UploadStatusListener() {
        @Override
        public void onUploadStatusChange(int result) {
            mHandler.sendMessage(mHandler.obtainMessage(msg_update_progress, result));
        }
    };


    /**
     * Acts only for model "X1" with a catalog entry. If the camera is already at or above the
     * catalog version, a notice appears only when needShowNewstDialog is set. Otherwise a
     * confirmation is offered, and only when the catalog firmware file is already downloaded.
     */
    public static void upGradeCamera11(final DeviceInfo info, final BossController mBoss, boolean needShowNewstDialog, final Activity ctx) {
        if (info.getModelName().equals("X1")) {
            mWelvirixDialog = new WelvirixLoadingDialog(ctx, R.string.firmware_uploading, true);
            final ModuleInfo mLastDeviceInfo = getLatestFirmwareInfo(ctx, info.getModelName());
            if (mLastDeviceInfo != null) {
                String firmwareName = UpdateCheckerNew.getDownloadFileName(mLastDeviceInfo);
                final File firmwareFile = new File(FileUtil.getDownloadPath() + "/" + firmwareName);
                if (info.getVersionInt() >= mLastDeviceInfo.getVersionInt()) {
                    if (needShowNewstDialog) {
                        new WelvirixLoadingDialog(ctx, R.string.fireware_is_newst);
                        AlertDialogHelper.showAlertDialog(ctx, R.string.fireware_is_newst, R.string.fireware_is_newst, null);
                    }
                } else {
                    if (firmwareFile.exists()) {
                        AlertDialogHelper.showConfirmDialog(ctx, R.string.firmware_to_old, R.string.firmware_to_old, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The SD-card test runs before the space test: a missing card
                                // gives a size of 0, which would also pass the under-100 check and
                                // show the wrong message.
                                boolean storageFull = checkCardFull(info.getAvailable());
                                boolean sdCardHava = checkCameraHaveSd(info.getCapacity());
                                if (sdCardHava == false) {//判断有没有sd卡
                                    AlertDialogHelper.showAlertDialog(ctx, R.string.note, R.string.insert_sdcard, null);
                                    return;
                                }
                                // Available space under 100 MB, as computed by getCameraSize,
                                // blocks the upgrade.
                                if (storageFull) {
                                    AlertDialogHelper.showAlertDialog(ctx, R.string.note, R.string.no_enthough_space, null);
                                } else {
                                    // The dialog cannot be cancelled, so it stays up until
                                    // mHandler sees progress 100.
                                    mWelvirixDialog.setCancelable(false);
                                    mWelvirixDialog.show();
                                    // Upload and upgrade command run off the UI thread. The
                                    // upgrade command names the file by its catalog name and
                                    // passes the file length and unzipped size as strings. The
                                    // upgrade reminder flag for this serial is set once both calls
                                    // return.
                                    new Thread() {
                                        public void run() {
                                            super.run();
                                            mBoss.startUploadSoftWare(firmwareFile, info.getModelName(), listener);
                                            String name = getDownloadFileName(mLastDeviceInfo);
                                            mBoss.setCamreaUpgradeCmd(name, firmwareFile.length() + "", mLastDeviceInfo.getUnzipsize() + "", new BossListener.OnSetCameraUpgradeListener() {
                                                @Override
                                                public void onSetCameraUpgradeListener(boolean success) {
                                                }
                                            });
                                            PreferenceUtil.putBoolean(PreferenceUtil.HasRemindUpgrade(info.getSerialNumber()), true);
                                        }
                                    }.start();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * File name for a firmware file: the model without spaces, an underscore, the integer version,
     * then ".zip". Model "X1" at 3100 gives "X1_3100.zip", and null gives "".
     */
    public static String getDownloadFileName(DeviceInfo info) {
        if (info == null) {
            return "";
        }
        return info.getModelName().replaceAll(" ", "") + "_" + info.getVersionInt() + ".zip";
    }

    /**
     * Uses the same pattern from a catalog entry, so its result matches the file beginLstFirmware
     * downloads and the name upGradeCamera11 looks for.
     */
    public static String getDownloadFileName(ModuleInfo info) {
        if (info == null) {
            return "";
        }
        return info.getModal_name().replaceAll(" ", "") + "_" + info.getVersionInt() + ".zip";
    }

    /**
     * Returns the text before the first underscore of a name containing "_" and "zip", so
     * "X1_2000.zip" gives "X1". Other names give null.
     */
    public static String getModuleNameByDownloadFile(String downName) {
        //X1_2000.zip
        if (downName.contains("_") && downName.contains("zip")) {
            String[] split = downName.split("_");
            return split[0];
        } else {
            return null;
        }
    }

    /**
     * Takes the part between the first and second underscore, then the text before its first dot,
     * so "X1_2000.zip" gives 2000. A non-numeric part makes Integer.valueOf throw
     * NumberFormatException, and -1 marks a name that does not fit the pattern.
     */
    public static int getVersionByDownloadFile(String downName) {
        //X1_2000.zip
        if (downName.contains("_") && downName.contains("zip")) {
            String[] split = downName.split("_");
            String versionStr = split[1];
            String[] split2 = versionStr.split("\\.");
            String s = split2[0];
            int s1 = Integer.valueOf(s);
            return s1;
        } else {
            return -1;
        }
    }

    /**
     * Exact, case-sensitive model match over every stored camera.
     */
    public static List<DeviceInfo> getDevInfo(String moduleName) {
        List<DeviceInfo> list = getConnectedCamFromPref();
        List<DeviceInfo> relist = new ArrayList<>();
        for (DeviceInfo devInfo : list) {
            if (devInfo.getModelName().equals(moduleName)) {
                relist.add(devInfo);

            }
        }
        return relist;
    }

    /**
     * Returns the first stored camera of the file's model whose version is below the file's
     * version, meaning a camera that file could upgrade. Null when no camera fits.
     */
    public static DeviceInfo getDevInfoByDownloadName(String downName) {
        String module = getModuleNameByDownloadFile(downName);
        int version = getVersionByDownloadFile(downName);
        List<DeviceInfo> listDev = getConnectedCamFromPref();
        for (DeviceInfo devInfo : listDev) {
            if (devInfo.getModelName().equals(module)) {
                if (devInfo.getVersionInt() < version) {
                    return devInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the catalog's upgrade description for the camera's model, or "" when the model is
     * not in the catalog.
     */
    public static String getUpgradeInfo(Context ctx, DeviceInfo dev) {
        ModuleInfo moduleInfo = getModuleInfo(dev.getModelName());
        if (moduleInfo == null) {
            return "";
        }
        if (moduleInfo.getModal_name().equals(moduleInfo.getModal_name())) {
            // The Chinese description is chosen only when the device language is "zh". Every other
            // language gets the English text.
            boolean chinese = Locale.CHINESE.getLanguage().equals(ctx.getResources().getConfiguration().locale.getLanguage());
            return chinese ? moduleInfo.getDesc_cn() : moduleInfo.getDesc_en();
        }
        return "";
    }

    /**
     * Exact, case-sensitive match, unlike getLatestFirmwareInfo, which ignores case and spaces.
     */
    public static ModuleInfo getModuleInfo(String moduleName) {
        List<ModuleInfo> list = getModuleInfosFromPref();
        for (ModuleInfo info : list) {
            if (info.getModal_name().equals(moduleName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Among cameras for which isNeedUpgrade is true, returns the one with the highest getCamLevel.
     * Because the comparison is strict, a tie keeps the earlier camera in set order. Null when no
     * camera needs an upgrade.
     */
    public static DeviceInfo getUpgradeCamInfo() {
        List<DeviceInfo> listConnectedCam = getConnectedCamFromPref();
        List<DeviceInfo> hasDownloadCam = new ArrayList<>();
        for (DeviceInfo devInfo : listConnectedCam) {//获取需要处理的摄像头列表
            if (isNeedUpgrade(devInfo)) {
                hasDownloadCam.add(devInfo);
            }
        }
        DeviceInfo maxLevelModuleInfo = null;
        if (hasDownloadCam.size() == 0) {
            return null;
        }
        maxLevelModuleInfo = hasDownloadCam.get(0);
        for (DeviceInfo dev : hasDownloadCam) {
            if (getCamLevel(maxLevelModuleInfo.getModelName()) < getCamLevel(dev.getModelName())) {
                maxLevelModuleInfo = dev;
            }
        }
        return maxLevelModuleInfo;
    }

    /**
     * Only two model names are recognised: "X1" from version 3000 up, and "Compass" at any
     * version. Every other name yields false.
     */
    public static boolean isDeviceSupportUpgrade(DeviceInfo devInfo) {
        boolean supportUpdate = false;
        // an info without a model supports none
        if (devInfo.getModelName() == null) {
            return supportUpdate;
        }
        switch (devInfo.getModelName()) {
            case "X1":
                supportUpdate = true;
                if (devInfo.getVersionInt() < 3000) {
                    supportUpdate = false;
                }
                break;
            case "Compass":
                supportUpdate = true;
                break;

        }
        return supportUpdate;
    }

    /**
     * True when the catalog lists the same model, matched exactly, with a higher version than the
     * camera. Unlike isNeedUpgrade, it does not look at the download folder.
     */
    public static boolean isNeedDownloadFireWare(DeviceInfo devInfo) {
        boolean need = false;
        if (devInfo == null) {
            return need;
        }
        if (isDeviceSupportUpgrade(devInfo)) {
            List<ModuleInfo> listModule = getModuleInfosFromPref();
            for (ModuleInfo info : listModule) {
                if (devInfo.getModelName().equals(info.getModal_name())) {
                    if (devInfo.getVersionInt() < info.getVersionInt()) {
                        return true;
                    }
                }
            }
        }
        return need;
    }

    /**
     * Requires three things in turn: upgrade support, the catalog's firmware file in the download
     * folder, and a downloaded file of this model with a version above the camera's.
     */
    public static boolean isNeedUpgrade(DeviceInfo devInfo) {
        if (devInfo == null) {
            return false;
        }
        //不支持升级的摄像头
        if (!isDeviceSupportUpgrade(devInfo)){
            return false;
        }
        //取下载的固件，意味着我们下载了
        ModuleInfo mLastDeviceInfo = getLatestFirmwareInfo(devInfo.getModelName());
        String firmwareName = UpdateCheckerNew.getDownloadFileName(mLastDeviceInfo);
        final File firmwareFile = new File(FileUtil.getDownloadPath() + "/" + firmwareName);
        if (!firmwareFile.exists()){
            return false;
        }

        String name = devInfo.getModelName();
        // Names containing "download" are skipped. For the rest, the model is the text before the
        // first underscore, and the version is the digits between the last underscore and the last
        // dot.
        List<String> hasDownLoadFileNameList = getHadDownLoadFileName();
        if (hasDownLoadFileNameList != null) {
            for (String hadDownloadName : hasDownLoadFileNameList) {
                String downModuleName = "";
                if (hadDownloadName.contains("download")){
                    continue;
                }
                try {
                    // A name without an underscore makes substring throw. The exception is caught
                    // and leaves downModuleName empty, so that file is not matched.
                    downModuleName = hadDownloadName.substring(0, hadDownloadName.indexOf("_"));
                } catch (Exception ex) {

                }
                if (downModuleName.equals(name)) {
                    String versionStr = hadDownloadName.substring(hadDownloadName.lastIndexOf("_") + 1, hadDownloadName.lastIndexOf("."));
                    int curVersion = devInfo.getVersionInt();
                    int downVersion = -1;
                    try {
                        downVersion = Integer.valueOf(getVersionInt(versionStr));
                    } catch (Exception ex) {

                    }
                    // Any one newer file is enough. For example, a camera at 3000 with
                    // "X1_3100.zip" present returns true.
                    if (downVersion > curVersion) {
                        return true;
                    }

                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * File.list returns null when the path is not a readable directory, and callers treat that as
     * no downloads. Arrays.asList gives a fixed-size list backed by the array.
     */
    public static List<String> getHadDownLoadFileName() {
        File file = new File(FileUtil.getDownloadPath());
        String[] listDownloadFileName = file.list();
        if (listDownloadFileName == null) {
            return null;
        } else {
            return Arrays.asList(listDownloadFileName);
        }
    }

    /**
     * Ranking values used by getCamLevel, where a higher value is preferred by getUpgradeCamInfo.
     * They are mutable statics, so changing one changes the ranking.
     */
    public static int cam_X1 = 4;
    public static int cam_compass = 3;
    public static int cam_60 = 2;
    public static int cam_63 = 1;

    /**
     * Checks substrings in a fixed order and case-sensitively, so a name containing both "X1" and
     * "60" gets 4. A name matching none of them gets 0.
     */
    public static int getCamLevel(String modelName) {
        int level = 0;
        if (modelName.contains("X1")) {
            level = cam_X1;
        } else if (modelName.contains("compass")) {
            level = cam_compass;
        } else if (modelName.contains("60")) {
            level = cam_60;
        } else if (modelName.contains("63")) {
            level = cam_63;

        }
        return level;
    }

    /**
     * getCameraSize returns megabytes, so less than 100 MB counts as full. Missing or
     * unparseable-suffix input gives 0 and therefore counts as full.
     */
    private static boolean checkCardFull(String memory) {
        Float size = getCameraSize(memory);
        return ((size < 100) ? true : false);
    }

    /**
     * A size of exactly 0, including null, "null" or a value without an m, k or g suffix, is
     * treated as no card.
     */
    private static boolean checkCameraHaveSd(String memory) {
        Float size = getCameraSize(memory);
        return ((size != 0) ? true : false);
    }


    //判断升级所需的电量是否充足
    public static boolean checkPowerEnable(DeviceInfo info) {
        int PowerEnable = 0;
        String power = info.getBattery();// 5格为电量充足
        // The battery check is skipped, and the result is true, when anti_flicker is "1".
        if (info.getAnti_flicker() == null || !info.getAnti_flicker().equals("1")) {
            if (!StringUtil.isNon(power)) {
                // From version 2000 the battery value is used as a percentage. Older firmware
                // reports bars out of 5, scaled by 100 / 5, so 3 bars becomes 60. Above 25 passes.
                // An empty value leaves 0 and fails, and a non-numeric value makes Integer.valueOf
                // throw.
                if (info.getVersionInt() >= 2000) {
                    PowerEnable = Integer.valueOf(power);
                } else {
                    PowerEnable = Integer.valueOf(power) * 100 / 5;
                }
            }
            if (PowerEnable <= 25) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }


    /**
     * Normalises a size string to megabytes: "512M" gives 512, "2048K" gives 2 and "32G" gives
     * 32768. The suffix is tested in the order m, k, g after lower-casing. A string with none of
     * them gives 0, and a non-numeric remainder makes Float.valueOf throw NumberFormatException.
     */
    public static Float getCameraSize(String memory) {
        Float size = 0.0f;
        if (memory != null && !memory.equalsIgnoreCase("null")) {
            memory = memory.toLowerCase(Locale.getDefault());
            if (memory != null && memory.length() > 0) {
                if (memory.contains("m")) {
                    size = Float.valueOf(memory.replaceAll("m", "").trim());
                } else if (memory.contains("k")) {
                    size = Float.valueOf(memory.replaceAll("k", "").trim()) / 1024;
                } else if (memory.contains("g")) {
                    size = Float.valueOf(memory.replaceAll("g", "").trim()) * 1024;
                }
            }
        }
        return size;
    }


}
