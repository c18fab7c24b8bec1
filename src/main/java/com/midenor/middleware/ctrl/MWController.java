/*
 * Sends camera-control commands through a cloud sender and handles their replies. Each command
 * method builds a query string such as func=...&data=..., then passes it to
 * CloudSenderAdapter.camCtrl together with camera_id, a CMD_ id, an int value and the one shared
 * listener. The listener switches on the returned command id, updates the cached camera state and
 * forwards the outcome to the ReceiverAdapter. It ends every reply with either onResponseError or
 * onDealtResponse. The cached status, Wi-Fi info and per-camera maps of record status, device info
 * and file lists are static, so every instance shares them and the static getters read them
 * without an instance.
 */
package com.midenor.middleware.ctrl;

import android.os.AsyncTask;

import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.CamFile;
import com.midenor.boss.model.CameraStatus;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.boss.model.RecordStatus2;
import com.midenor.boss.model.WifiInfoType;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.ctrl.CloudSenderAdapter;
import com.midenor.middleware.model.LatestMedia;
import com.midenor.middleware.model.StreamConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is bound to one camera id and one receiver, and all of its requests share the same
 * reply listener. Several instances can exist, one per camera, but they write into the same static
 * caches.
 */
public class MWController extends BossListener implements MWSenderAdapter {
	
    /**
     * Command ids sent with every camCtrl call; the listener's switch matches cmdType against
     * these values to decide how to treat each reply.
     */
    private static final int CMD_MODE_SET = 1;
	private static final int CMD_CAPTURE_PHOTO = 2;
	private static final int CMD_GET_CAMERA_INFO = 3;
	private static final int CMD_GET_CAMERA_STATUS = 4;
    private static final int CMD_SET_DZOOM = 5;	    
    private static final int CMD_START_RECORD_VIDEO = 6;
    private static final int CMD_STOP_RECORD_VIDEO = 7;
    private static final int CMD_START_CON_SHOOT = 8;
    private static final int CMD_STOP_CON_SHOOT = 9;
    private static final int CMD_ENABLE_DLNA = 10;
    private static final int CMD_GET_RECORD_STATUS = 11;
    private static final int CMD_SET_VIDEO_RES = 12;
    private static final int CMD_SET_VIDEO_FRAME = 13;
    private static final int CMD_SET_VIDEO_AUTIFILTER = 14;
    private static final int CMD_SET_PHOTO_RES = 15;
    private static final int CMD_SET_PHOTO_CON_SHOOT = 16;
    private static final int CMD_SET_PHOTO_AE_METER = 17;
    private static final int CMD_SET_PHOTO_WHITE_BALANCE = 18;
    private static final int CMD_SET_PHOTO_SELFTIMER = 19;
    private static final int CMD_SET_GEN_MIC_SEN= 20;
    private static final int CMD_SET_GEN_DATE = 21;
    private static final int CMD_SET_GEN_CAMERA_OFF = 22;
    private static final int CMD_SET_GEN_ROTATING = 23;
    private static final int CMD_SET_GEN_LED_INDICATOR = 24;
    private static final int CMD_SET_GEN_BEEP = 25;
    private static final int CMD_GET_STREAM_SETTING = 26;
    private static final int CMD_RESET_STREAM = 27;   
    private static final int CMD_SET_STREAM_RES = 28;
    private static final int CMD_SET_STREAM_BITRATE = 29;
    private static final int CMD_SET_STREAM_MODE = 30;
    private static final int CMD_SET_STREAM_GOP = 31;
    private static final int CMD_GET_CAMERA_CAPACITY = 32;
    private static final int CMD_SET_STREAM_ENCODE_CONFIG = 33;
    private static final int CMD_SET_CAMERA_REGITER_INFO = 34;
    private static final int CMD_GET_LATEST_MEDIA = 35;
    private static final int CMD_LIST_FILE = 36;
    private static final int CMD_GET_LATEST_FILE_CHNAGE_TIME = 37;
    private static final int CMD_DEL_MEDIA_FILE = 38;    
    private static final int CMD_RESTORE_DEFAULT_SETTING = 39;
    private static final int CMD_SET_VIDEO_FOV = 40;
    private static final int CMD_SET_PHOTO_CONTRAST = 41;
    private static final int CMD_REBOOT_CAMERA = 42;
    private static final int CMD_SETUP_CAMERA = 43;
    private static final int CMD_GET_VIDEO_BITRATE = 44;
    private static final int CMD_DEL_MEULTI_MEDIA_FILES = 44;
    private static final int CMD_START_FW_DOWNLOAD = 49;
    private static final int CMD_STOP_FW_DOWNLOAD = 50;
    private static final int CMD_SET_WIFI_MODE = 52;
    private static final int CMD_RESET_TS_BUFFER = 51;
    private static final int CMD_SET_CAMERA_SETTING_1 = 53;
    private final String TAG = "MWController";

    /**
     * Target of every reply callback; it is set only by the constructor, so the listener assumes a
     * receiver was supplied.
     */
    private ReceiverAdapter mReceiver = null;
    private CloudSenderAdapter mCloudSender;
    private final LinkedList<LoadXMLTask> mTasks = null;
    
    /**
     * Identifies the camera for every outgoing command and is the key under which replies are
     * cached in the static maps.
     */
    private String camera_id;
    /**
     * Handles replies for all commands. An errCode of 1 is the only code treated as success. The
     * cases either update the shared state and call a boolean callback, or pass errCode straight
     * through to the receiver.
     */
    private CloudController.OnCamCtrlListener mOnCamCtrlListener = new CloudController.OnCamCtrlListener() {

		@Override
		public void onCamCtrl(int errCode, int cmdType, int value, JSONObject response) {
			// Stays false unless a case sets it. Pass-through cases such as CMD_SET_VIDEO_FRAME
			// never set it, so even a reply with errCode 1 ends in onDealtResponse(false).
			boolean bSuccess = false;

			switch (cmdType) {
			case CMD_MODE_SET: {
				if (errCode == 1) {
					bSuccess = true;
					// The mode is written into the shared status only after the camera confirms
					// it, so a rejected request leaves the cached app type unchanged.
					cameraStatus.setApp_type(value);
                    mReceiver.onSetPreviewMode(bSuccess, value);                    
                 
				} else {
                    mReceiver.onSetPreviewMode(false, value);
				} 
				break;
			}	  
			case CMD_START_CON_SHOOT: {
				if (errCode == 1) {
					cameraStatus.setRec_status(1);
					bSuccess = true;
                    mReceiver.onStartConShoot(bSuccess);                    
				} else {
                    mReceiver.onStartConShoot(false);
				} 				
				break;
			}
            case CMD_STOP_CON_SHOOT: {
                if (errCode == 1) {
                	cameraStatus.setRec_status(0);
                    bSuccess = true;
                    mReceiver.onStopConShoot(bSuccess);                    
                } else {
                    mReceiver.onStopConShoot(false);
                }                 
                break;
            }
			case CMD_GET_CAMERA_INFO: {
				if (errCode == 1) {
					DeviceInfo devInfo = new DeviceInfo(response);
					// Cached under this controller's camera_id so getDeviceInfoFromBuf can return
					// it later without a new request.
					devInfoMap.put(camera_id, devInfo);
					bSuccess = true;
					mReceiver.onGetCameraInfo(bSuccess, devInfo);
				} else {
					mReceiver.onGetCameraInfo(bSuccess, null);
				}
				
			} break;
			case CMD_GET_CAMERA_STATUS: {
				// On success the shared cameraStatus and wifiInfo are replaced by new objects
				// parsed from the response. On failure the receiver still gets the previously
				// cached objects, never null.
				if (errCode == 1) {
					// Get camera status
					cameraStatus = new CameraStatus(response);
					wifiInfo = new WifiInfoType(response);
					bSuccess = true;
					
					mReceiver.onGetCameraStatus(bSuccess, cameraStatus, wifiInfo);					
				} else {
					mReceiver.onGetCameraStatus(bSuccess, cameraStatus, wifiInfo);			
				}
				
			} break;
            case CMD_CAPTURE_PHOTO: {            	
                 if (errCode == 1) {  
                     bSuccess = true;
                     mReceiver.onStartCapture(bSuccess);                    
                 } else {
                     mReceiver.onStartCapture(false);
                 } 
            	break;
            }
            case CMD_SET_DZOOM: {               
                if (errCode == 1) {  
                	bSuccess = true;
                	// The cached step is the value already clamped to 0..9 by setDZoom, because
                	// that is the value sent with the command.
                	cameraStatus.setDzoom_step(value);
                    mReceiver.onSetDZoom(bSuccess, value);                    
                } else {
                    mReceiver.onSetDZoom(bSuccess, value);
                }
                
                break;
            }  
            case CMD_START_RECORD_VIDEO: {
            	if (errCode == 1) {
                    cameraStatus.setRec_status(1);                    
                    bSuccess = true;                   
                }
                
                // Unlike the stop case, this callback receives the raw errCode; rec_status becomes
                // 1 only when errCode is 1.
                mReceiver.onStartRecordVideo(errCode);    
            	break;
            }
            case CMD_STOP_RECORD_VIDEO: {
            	 if (errCode == 1) {                    
                     cameraStatus.setRec_status(0);
                     bSuccess = true;
                     mReceiver.onStopRecordVideo(bSuccess);                    
                 } else {
                     mReceiver.onStopRecordVideo(false);
                 }                     
            	
            	break;
            }
            case CMD_ENABLE_DLNA:{
            	if (errCode == 1) {
                    bSuccess = true;
                    mReceiver.onEnableDLNA(bSuccess, value);
                } else {
                    mReceiver.onEnableDLNA(false, value);
                } 				               
            	
                break;
            }
            case CMD_GET_RECORD_STATUS: {
            	if (errCode == 1) {                    	
            		RecordStatus2 recStatus = new RecordStatus2(response);
                    
                    // A reply whose ntc field is 0 is reported as a failure even though errCode is
                    // 1. Nothing is cached and bSuccess stays false, so the final call is
                    // onDealtResponse(false).
                    if (recStatus.getNtc() != 0) {
                    	bSuccess = true;                         
                    	// Copies the fresh record status into the shared cameraStatus before
                    	// caching it, which keeps getGlobalCameraStatus consistent with
                    	// getRecordStatusFromBuf for this camera.
                    	syncRecCameraStatus(recStatus);                    	
                    	recordStatusMap.put(camera_id, recStatus);
                    	mReceiver.onGetRecordStatus(bSuccess, recStatus);
                    } else {
                    	mReceiver.onGetRecordStatus(false, null);
                    }
                } else {
                    mReceiver.onGetRecordStatus(false, null);
                } 
            	
            	break;
            }
            case CMD_SET_VIDEO_RES:{
				if (errCode == 1) {
					bSuccess = true;
					cameraStatus.setVideo_res(value);
                    mReceiver.onSetVideoRes(bSuccess, value);
				} else {
                    mReceiver.onSetVideoRes(false, value);
				} 
				
				break;
			}
            case CMD_SET_VIDEO_FRAME:{
            	// From here to the beep case, replies are forwarded with errCode and the requested
            	// value, and the cached status is left untouched.
            	mReceiver.onSetVideFramerate(errCode, value);
				
				break;
			}
            case CMD_SET_VIDEO_AUTIFILTER:{
            	mReceiver.onSetVideoAntiFlicker(errCode, value);
				
				break;
			}
			case CMD_SET_PHOTO_RES:{
				if (errCode == 1) {
					bSuccess = true;
					cameraStatus.setPhoto_res(value);
                    mReceiver.onSetPhotoRes(bSuccess, value);
				} else {
                    mReceiver.onSetPhotoRes(false, value);
				} 
				break;
			}
			case CMD_SET_PHOTO_CON_SHOOT:{
	            mReceiver.onSetPhotoConShooting(errCode, value);
				break;
			}
			case CMD_SET_PHOTO_AE_METER:{
	            mReceiver.onSetPhotoAEMeter(errCode, value);
				break;
			}
			case CMD_SET_PHOTO_WHITE_BALANCE:{
	            mReceiver.onSetPhotoWhiteBalance(errCode, value);						
				break;
			}
			case CMD_SET_PHOTO_SELFTIMER: {
	            mReceiver.onSetPhotoSelftimer(errCode, value);											
				break;
			}
			case CMD_SET_GEN_MIC_SEN: {
				mReceiver.onSetGenMicSen(errCode, value);
				break;
			}
			case CMD_SET_GEN_DATE:
			{
				mReceiver.onSetGenDate(errCode);
				break;
			}
			case CMD_SET_GEN_CAMERA_OFF:
			{
				mReceiver.onSetGenCameraOff(errCode, value);
				break;
			}
			case CMD_SET_GEN_ROTATING:
			{
				mReceiver.onSetGenRotaingLens(errCode, value);
				break;
			}
			case CMD_SET_GEN_LED_INDICATOR:
			{
				mReceiver.onSetGenLEDIndicator(errCode, value);
				break;
			}
			case CMD_SET_GEN_BEEP:{
				mReceiver.onSetGenBeep(errCode, value);
				break;
			}
			case CMD_GET_STREAM_SETTING:
			   // The StreamConfig is built from response whatever errCode is, so the receiver
			   // always gets an object here, never null.
			   mReceiver.onGetStreamSetting(errCode, new StreamConfig(response));
				break;
			case CMD_RESET_STREAM:{
				if (errCode == 1) {
					bSuccess = true;					
                    mReceiver.onResetStream(bSuccess);
				} else {
                    mReceiver.onResetStream(false);
				}				
				break;
			}
			case CMD_SET_STREAM_RES:
				mReceiver.onSetStreamRes(errCode, value);
				break;
			case CMD_SET_STREAM_BITRATE: {
				if (errCode == 1) {
					bSuccess = true;					
                    mReceiver.onSetStreamBitRate(bSuccess, value);
				} else {
                    mReceiver.onSetStreamBitRate(false, value);
				}				
				break;
			}
			case CMD_SET_STREAM_MODE:{
				if (errCode == 1) {
					bSuccess = true;					
                    mReceiver.onSetStreamMode(bSuccess, value);
				} else {
                    mReceiver.onSetStreamMode(false, value);
				}		
									
				break;
			}
            case CMD_SET_STREAM_GOP:
				if (errCode == 1) {
					bSuccess = true;					
                    mReceiver.onSetStreamGop(bSuccess, value);
				} else {
                    mReceiver.onSetStreamGop(false, value);
				}				
				break;
            case CMD_SET_STREAM_ENCODE_CONFIG:
    			if(errCode==1){
    				bSuccess=true;
    				mReceiver.onSetStreamEncodeConfig(bSuccess);
    			}
    			else{
    				mReceiver.onSetStreamEncodeConfig(false);
    			}
    			break;
			case CMD_SET_CAMERA_REGITER_INFO:
				if(errCode==1){
					bSuccess=true;
					mReceiver.onSetCameraRegisterInfo(bSuccess);
				}
				else{
					mReceiver.onSetCameraRegisterInfo(false);
				}

				break;
			case CMD_GET_LATEST_MEDIA:
				if(errCode==1){
					bSuccess = true;
					mReceiver.onGetLatestMedia(bSuccess, value, new LatestMedia(response));
				}else{
					mReceiver.onGetLatestMedia(false, value, null);
				}
				break;
			case CMD_LIST_FILE: {
				if(errCode == 1)
				{
					bSuccess = true;
					List<CamFile> camFilelist = new ArrayList<CamFile>();

					try {
						// Throws JSONException when the response has no "File" object. The catch
						// below then still reports success with an empty list.
						JSONObject data = response.getJSONObject("File");

						// names() returns null for an empty "File" object, which the loop
						// condition treats as zero files.
						JSONArray arr = data.names();

						// Each key of "File" is a file name mapped to its attributes
						for(int i = 0; arr != null && i < arr.length(); ++i)
						{
							String name = arr.get(i).toString();
							JSONObject obj = data.getJSONObject(name);

							CamFile camFile = new CamFile(name, obj);

							camFilelist.add(camFile);
						}

						// Reached only when every entry parsed. If an entry fails, the receiver
						// still gets the entries parsed before it, but the cached list for this
						// camera stays as it was.
						camFilesMap.put(camera_id, camFilelist);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mReceiver.onListFile(errCode, camFilelist);
				}
				else
				{				
					mReceiver.onListFile(errCode, null);
				}
				break;
			}
			case CMD_GET_LATEST_FILE_CHNAGE_TIME:
				// The camera names its file system's change time fs_update_time, as in its update
				// status.
				if(errCode==1){
					bSuccess=true;
					// A null response or a missing key yields a null time, while errCode 1 is
					// still passed on.
					mReceiver.onGetLatestFileChangeTime(errCode, response == null ? null : response.optString("fs_update_time", null));
				}
				else{
					mReceiver.onGetLatestFileChangeTime(errCode, null);
				}

				break;
			case CMD_DEL_MEDIA_FILE: {
				// The cached list is dropped whatever the outcome, so getFileListFromBuf returns
				// null for this camera until listFile succeeds again.
				camFilesMap.remove(camera_id);
				mReceiver.onDelMediaFile(errCode);
				break;
			}
			case CMD_DEL_MEULTI_MEDIA_FILES: {
				camFilesMap.remove(camera_id);
                mReceiver.onDelMultiMediaFiles(errCode);
                break;
			}
			
			case CMD_RESTORE_DEFAULT_SETTING:
				mReceiver.onRestoreCameraDefaultSetting(errCode);
				break;
			
			case CMD_SET_VIDEO_FOV:
				mReceiver.onSetVideoFOV(errCode, value);
				break;
			
			case CMD_SET_PHOTO_CONTRAST:
				mReceiver.onSetPhotoContrast(errCode, value);
				break;
			
			case CMD_REBOOT_CAMERA: {
                mReceiver.onRebootCamera(errCode);
                break;
			}
			case CMD_SETUP_CAMERA:
			// Both the full setup command and the JSON-based setting command report through the
			// same receiver callback.
			case CMD_SET_CAMERA_SETTING_1:
				mReceiver.onSet_Cam_Settings(errCode);
				break;
			
			case CMD_START_FW_DOWNLOAD:
				mReceiver.onStartFwDownload(errCode);
				break;
			
			case CMD_STOP_FW_DOWNLOAD:
				mReceiver.onStopFwDownload(errCode);
				break;

			case CMD_RESET_TS_BUFFER:
				mReceiver.onResetTsBuffer(errCode);
				break;
			case CMD_SET_WIFI_MODE:
				// Only this case reports to the listener stored by switchWifiToAp, and nothing
				// happens if none was stored.
				bSuccess = errCode == 1;
				if(mOnSwitchWifiModeListener != null) {
					mOnSwitchWifiModeListener.onSwitchWifiMode(bSuccess);
				}
			default:
				break;
			}
			
			// Runs after every case. For example, errCode 3 on CMD_SET_VIDEO_RES first calls
			// onSetVideoRes(false, value) and then onResponseError(3). errCode 1 on the same
			// command ends with onDealtResponse(true).
			if (errCode != 1) {
                    mReceiver.onResponseError(errCode);
            } else {
                    mReceiver.onDealtResponse(bSuccess);
            }
		}

	};

    /**
     * Each of these lookups returns null for a camera id that has no successful reply cached yet.
     */
    public static List<CamFile> getFileListFromBuf(String cameraId){
		return camFilesMap.get(cameraId);
	}

    public static RecordStatus2 getRecordStatusFromBuf(String cameraId) {
		return recordStatusMap.get(cameraId);
	}

    public static DeviceInfo getDeviceInfoFromBuf(String cameraId) {
    	return devInfoMap.get(cameraId);
    }
    
    /**
     * Builds a new RecordStatus2 from the shared cameraStatus, mapping app_type to mode, available
     * to memory and photo_res to photo_size. This is the reverse of syncRecCameraStatus.
     */
    public static RecordStatus2 getGlobalRecordStatus() {
    	RecordStatus2 recStatus = new RecordStatus2();
    	
    	recStatus.setMode(cameraStatus.getApp_type());
        recStatus.setBattery(cameraStatus.getBattery());
        recStatus.setMemory(cameraStatus.getAvailable());
        recStatus.setDzoom_step(cameraStatus.getDzoom_step());
        recStatus.setNtc(cameraStatus.getNTC());
        recStatus.setPhoto_size(cameraStatus.getPhoto_res());
        recStatus.setRec_status(cameraStatus.getRec_status());
        recStatus.setVideo_res(cameraStatus.getVideo_res());
    	return recStatus;
    }

    public static WifiInfoType getGlobalWifiInfo() {
    	return wifiInfo;
    }
    
    public static CameraStatus getGlobalCameraStatus() {
    	return cameraStatus;
    }
    
    /**
     * Stores the collaborators only; no command is sent until one of the methods below is called.
     */
    public MWController(CloudSenderAdapter CloudSender, ReceiverAdapter receiverAdapter, String cam_id) {
        super();
        mReceiver = receiverAdapter;
        camera_id = cam_id;
        mCloudSender = CloudSender;
    }
        
    /**
     * Static, so every controller instance reads and replaces the same camera status and Wi-Fi
     * info, whichever camera the last reply came from.
     */
    private static CameraStatus cameraStatus = new CameraStatus();
	private static WifiInfoType wifiInfo = new WifiInfoType();
	/**
	 * Keyed by camera id; entries are added by successful replies, and only the file list map ever
	 * has entries removed.
	 */
	private static Map<String, RecordStatus2> recordStatusMap = new HashMap<String, RecordStatus2>();
	private static Map<String, DeviceInfo> devInfoMap = new HashMap<String, DeviceInfo>();
    private static Map<String, List<CamFile>> camFilesMap = new HashMap<String, List<CamFile>>();
 	
    /**
     * Copies each record-status field into the shared cameraStatus, mapping mode to app_type,
     * memory to available and photo_size to photo_res.
     */
    private void syncRecCameraStatus(RecordStatus2 recStatus) {
    	cameraStatus.setApp_type(recStatus.getMode());
        cameraStatus.setBattery(recStatus.getBattery());
        cameraStatus.setAvailable(recStatus.getMemory());
        cameraStatus.setDzoom_step(recStatus.getDzoom_step());
        cameraStatus.setNTC(recStatus.getNtc());
        cameraStatus.setPhoto_res(recStatus.getPhoto_size());
        cameraStatus.setRec_status(recStatus.getRec_status());
        cameraStatus.setVideo_res(recStatus.getVideo_res());
    }
	
	/**
	 * Has an empty body, so commands already passed to camCtrl are not withdrawn.
	 */
	@Override
	public void cancelAllCommand() {
	}

	@Override
	public void setPreviewMode(int mode) {
		// The mode is appended as its decimal text and also passed as value, so a successful reply
		// can store it as the app type.
		String path = "func=fd_set_capture_mode&data=" + mode; 
		mCloudSender.camCtrl(camera_id, path, CMD_MODE_SET, mode, mOnCamCtrlListener);		
	}

	@Override
	public void setConShootMode(int mode) {
		
	}

	@Override
	public void setVideoRes(int res) {
		String path = "func=fd_set_video_resolution&data=" + res; 
		mCloudSender.camCtrl(camera_id, path, CMD_SET_VIDEO_RES, res, mOnCamCtrlListener);		
		
	}

	@Override
	public void setPhotoRes(int res) {
		String path = "func=fd_set_photo_resolution&data=" + res; 
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_RES, res, mOnCamCtrlListener);		
		
	}

	@Override
	public void getCameraInfo() {
		String path = "func=fd_get_camera_info"; 
		mCloudSender.camCtrl(camera_id, path, CMD_GET_CAMERA_INFO, 0, mOnCamCtrlListener);
	}

	@Override
	public void getCameraStatus() {
		String path = "func=fd_get_camera_status"; 
		mCloudSender.camCtrl(camera_id, path, CMD_GET_CAMERA_STATUS, 0, mOnCamCtrlListener);						
		
	}

	@Override
	public void startRecordVideo() {
		String path = "func=fd_record&data=1"; 
		mCloudSender.camCtrl(camera_id, path, CMD_START_RECORD_VIDEO, 1, mOnCamCtrlListener);		
	}

	@Override
	public void stopRecordVideo() {
		String path = "func=fd_record&data=0"; 
		mCloudSender.camCtrl(camera_id, path, CMD_STOP_RECORD_VIDEO, 0, mOnCamCtrlListener);		
	}

	@Override
	public void startCapture() {
		// Sends the same path as startConShoot. Only the command id differs, and it decides
		// whether the reply updates rec_status; the capture reply does not.
		String path = "func=fd_record&data=2";
		mCloudSender.camCtrl(camera_id, path, CMD_CAPTURE_PHOTO, 2,  mOnCamCtrlListener);
	}

	@Override
	public void startConShoot() {
		String path = "func=fd_record&data=2"; 
		mCloudSender.camCtrl(camera_id, path, CMD_START_CON_SHOOT, 2, mOnCamCtrlListener);			
	}

	@Override
	public void stopConShoot() {
		String path = "func=fd_record&data=0"; 
		// The command sends data=0 but passes value 2. The reply handler for this command does not
		// read value.
		mCloudSender.camCtrl(camera_id, path, CMD_STOP_CON_SHOOT, 2, mOnCamCtrlListener);		
	}

	@Override
	public void deleteFile() {
		
	}

	@Override
	public void setDZoom(int value) {		
		// Clamps the step into 0..9 before sending, so a request of -3 sends 0 and a request of 12
		// sends 9.
		if (value < 0)
			value = 0;
		
		if (value > 9)
			value = 9;
		
		String path = "func=fd_dzoom&data=" + value; 
		mCloudSender.camCtrl(camera_id, path, CMD_SET_DZOOM, value, mOnCamCtrlListener);
		
	}

	@Override
	public RecordStatus2 getRecordStatus() {
        String path = "func=fd_get_record_status";
        mCloudSender.camCtrl(camera_id, path, CMD_GET_RECORD_STATUS, 0, mOnCamCtrlListener);

        // Returns whatever is cached for camera_id at this moment. The map changes only when the
        // listener stores a reply with nonzero ntc, so the result is null until that has happened.
        return recordStatusMap.get(camera_id);
	}
	 
    @Override
    public void enableDLNA(int enable) {
        String path = "func=fd_enable_dlna&data=" + enable;
        mCloudSender.camCtrl(camera_id, path, CMD_ENABLE_DLNA, enable, mOnCamCtrlListener);
    }

    @Override
    public void getLatestMedia(int mediaType) {
        String path = "func=fd_get_latest_media_file&type=" + mediaType;
        mCloudSender.camCtrl(camera_id, path, CMD_GET_LATEST_MEDIA, mediaType, mOnCamCtrlListener);
    }

    @Override
    public void resetStream() {
        String path = "func=fd_reset_stream";
        mCloudSender.camCtrl(camera_id, path, CMD_RESET_STREAM, 0, mOnCamCtrlListener);
        
    }

    @Override
    public void setStreamBitRate(int value) {
        String path = "func=fd_set_stream_bitrate&data=" + value;
        mCloudSender.camCtrl(camera_id, path, CMD_SET_STREAM_BITRATE, value, mOnCamCtrlListener);
    }

    @Override
    public void setStreamMode(int value) {
        String path = "func=fd_set_stream_mode&data=" + value;
        mCloudSender.camCtrl(camera_id, path, CMD_SET_STREAM_MODE, value, mOnCamCtrlListener);
        
    }

    @Override
    public void setStreamGop(int value) {
        String path = "func=fd_set_stream_gop&data=" + value;
        mCloudSender.camCtrl(camera_id, path, CMD_SET_STREAM_GOP, value, mOnCamCtrlListener);
        
    }

    @Override
    public void getCameraCapacity() {
        
    }

	@Override
	public void setStreamEncodeConfig(int res,int frate,int bitrate,int gop) {
		// Locale.ENGLISH keeps each %d as plain ASCII digits whatever the device's default locale
		// is. Value 0 is passed because the reply handler only reports success.
		String path=String.format(Locale.ENGLISH, "func=fd_set_stream_encode_config&resolution=%d&framerate=%d&bitrate=%d&gop=%d",res,frate,bitrate,gop);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_STREAM_ENCODE_CONFIG,0,mOnCamCtrlListener);
	}
	
	public void setCameraRegisterInfo(String dev_name,String camera_key,String server_url,
			String ssid,int security,String password
			){
		// All six values are inserted into the query text exactly as given.
		String path=String.format(Locale.ENGLISH, "func=fd_set_camera_register_info&dev_name=%s&camera_key=%s&server_url=%s&ssid=%s&security=%d&password=%s",dev_name,camera_key,server_url,ssid,security,password);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_CAMERA_REGITER_INFO,0,mOnCamCtrlListener);
	}

	@Override
	public void listFile(int filetype) {
		// The file type is sent as the type parameter and also passed as value.
		String path= String.format(Locale.ENGLISH,"func=fd_list_files&type=%d",filetype);
		mCloudSender.camCtrl(camera_id, path, CMD_LIST_FILE, filetype, mOnCamCtrlListener);
	}

	@Override
	public void getLatestFileChangeTime() {

		// With no arguments, the format call simply yields the literal path.
		String path= String.format("func=get_latest_file_system_change_time");
		mCloudSender.camCtrl(camera_id, path, CMD_GET_LATEST_FILE_CHNAGE_TIME,0,mOnCamCtrlListener);
	}

	@Override
	public void delMediaFile(int type, String filepath) {
		// Both the type and the file name go into the path as given; the reply also clears this
		// camera's cached file list.
		String path= String.format(Locale.ENGLISH ,"func=fd_del_media_file&type=%d&name=%s",type,filepath);
		mCloudSender.camCtrl(camera_id, path, CMD_DEL_MEDIA_FILE,0,mOnCamCtrlListener);
	}
	
    @Override
    public void delMultiMediaFiles(String filepath) {
        // The whole filepath string is sent as the files parameter in one request.
        String path= String.format(Locale.ENGLISH ,"func=fd_del_media_files&files=%s", filepath);
        mCloudSender.camCtrl(camera_id, path, CMD_DEL_MEULTI_MEDIA_FILES,0,mOnCamCtrlListener);
    }

    @Override
	public void setStreamRes(int res) {
		String path= String.format(Locale.ENGLISH, "func=fd_set_stream_resolution&data=%d",res );
		mCloudSender.camCtrl(camera_id, path, CMD_SET_STREAM_RES,res,mOnCamCtrlListener);
	}

	@Override
	public void getStreamSetting() {

		String path= String.format("func=fd_get_stream_setting");
		mCloudSender.camCtrl(camera_id, path, CMD_GET_STREAM_SETTING,0,mOnCamCtrlListener);
	}

	@Override
	public void setVideFramerate(int frate) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_video_framerate&data=%d",frate);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_VIDEO_FRAME, frate, mOnCamCtrlListener);
	}
	
	@Override
	public void setVideoFOV(int fov) {
		String path= String.format(Locale.ENGLISH, "func=fd_set_video_fov&data=%d", fov);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_VIDEO_FOV, fov, mOnCamCtrlListener);
	}

	@Override
	public void setVideoAntiFlicker(int flicker) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_video_anti_flicker&data=%d",flicker);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_VIDEO_AUTIFILTER, flicker, mOnCamCtrlListener);
	}

	@Override
	public void setPhotoConShooting(int internal) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_photo_continue_shooting&data=%d",internal);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_CON_SHOOT, internal, mOnCamCtrlListener);
	}

	@Override
	public void setPhotoAEMeter(int value) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_photo_ae&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_AE_METER, value, mOnCamCtrlListener);
	}

	@Override
	public void setPhotoWhiteBalance(int value) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_photo_wb&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_WHITE_BALANCE, value, mOnCamCtrlListener);
	}
	
	@Override
	public void setPhotoContrast(int value) {
		String path= String.format(Locale.ENGLISH, "func=fd_set_photo_contrast&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_CONTRAST, value, mOnCamCtrlListener);
	}

	@Override
	public void setPhotoSelftimer(int value) {
		String path= String.format(Locale.ENGLISH, "func=fd_set_photo_self_timer&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_PHOTO_SELFTIMER, value, mOnCamCtrlListener);
	}

	@Override
	public void setGenMicSen(int value) {

		String path= String.format(Locale.ENGLISH, "func=fd_set_mic_sensitivity&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_MIC_SEN, value, mOnCamCtrlListener);
	}

	@Override
	public void setGenDate() {
		// The deprecated Date getters count years from 1900 and months from zero, hence the +1900
		// and +1. Seconds are not sent.
		Calendar calendar = Calendar.getInstance();
		Date nowDate = new Date(calendar.getTimeInMillis());

		String params = String.format(Locale.ENGLISH, 
				"year=%d&month=%d&day=%d&hour=%d&minute=%d",
				nowDate.getYear() + 1900,
				nowDate.getMonth() + 1,
				nowDate.getDate(),
				nowDate.getHours(),
				nowDate.getMinutes());

		String path = "func=fd_set_time&" + params;

		mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_DATE, 0, mOnCamCtrlListener);
	}

	@Override
	public void setGenCameraOff(int value) {
		String path= String.format(Locale.ENGLISH, "func=fd_set_camera_off&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_CAMERA_OFF, value, mOnCamCtrlListener);
	}

	@Override
	public void setGenRotaingLens(int value) {
		 String path = String.format(Locale.ENGLISH, "func=fd_set_video_rotation&data=%d", value);
	mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_ROTATING, value, mOnCamCtrlListener);
	}

	@Override
	public void setLEDIndicator(int value) {

		String path= String.format(Locale.ENGLISH, "func=fd_enable_led_indicator&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_LED_INDICATOR, value, mOnCamCtrlListener);
	}

	@Override
	public void setBeep(int value) {
		String path= String.format(Locale.ENGLISH, "func=fd_enable_beep&data=%d",value);
		mCloudSender.camCtrl(camera_id, path, CMD_SET_GEN_BEEP, value, mOnCamCtrlListener);
	}
	
	@Override
	public void restoreCameraDefaultSetting() {
        String path = String.format(Locale.ENGLISH, "func=fd_restore_camera_default_setting");
        mCloudSender.camCtrl(camera_id, path, CMD_RESTORE_DEFAULT_SETTING, 0, mOnCamCtrlListener);
	}

	@Override
	public void rebootCamera() {
        String path = "func=fd_reboot_camera";
        mCloudSender.camCtrl(camera_id, path, CMD_REBOOT_CAMERA, 0, mOnCamCtrlListener);
	}

	@Override
	public void Set_Cam_Settings(int[] setup) {
		// Requires at least 22 elements, or indexing throws ArrayIndexOutOfBoundsException. The
		// first 20 map in order, but dircloud takes setup[21] and dirstream takes setup[20].
		String path = String.format(Locale.ENGLISH, "func=fd_set_camera_setting&vres=%d&vfr=%d&vfov=%d&vflk=%d&pres=%d&selftimer=%d&cshoot=%d&ae=%d&wb=%d&cntrst=%d&mic=%d&led=%d&beep=%d&off=%d&sres=%d&sfr=%d&sbr=%d&saud=%d&vbr=%d&vrotate=%d&dircloud=%d&dirstream=%d"
		,setup[0],
		setup[1],
		setup[2],
		setup[3],
		setup[4],
		setup[5],
		setup[6],
		setup[7],
		setup[8],
		setup[9],
		setup[10],
		setup[11],
		setup[12],
		setup[13],
		setup[14],
		setup[15],
		setup[16],
		setup[17],
		setup[18],
		setup[19],
		setup[21],
		setup[20]
		);
		// Prints the full command to standard output before sending it.
		System.out.println(path);
		mCloudSender.camCtrl(camera_id, path, CMD_SETUP_CAMERA, 0, mOnCamCtrlListener);
	}


	/**
	 * Pairs names with values by index and sends them as one JSON object. For example, names
	 * {"a","b","c"} with values {1,2} sends {"a":1,"b":2}. Names without a value are skipped and
	 * extra values are ignored.
	 */
	public void setCameraSetting1(String[] names, Integer[] values) {
		JSONObject obj = new JSONObject();
		for (int i = 0 ; i < names.length ; i++) {
			String name = names[i];
			if (values.length <= i)
				continue;
			int value = values[i];
			try {
				obj.put(name, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The JSON text is embedded as the setting parameter; %s output does not depend on the
		// default locale used here.
		String cmd = String.format(Locale.getDefault(), "func=fd_set_camera_setting_1&setting=%s", obj.toString());
		mCloudSender.camCtrl(camera_id, cmd, CMD_SET_CAMERA_SETTING_1, 0, mOnCamCtrlListener);		
	}

	@Override
	public void startFwDownload(String path, String filename, Object filesize, Object upzipsize) {
		// filesize and upzipsize are formatted with %s, so any object is sent as its toString
		// text.
		String cmd = String.format(Locale.ENGLISH, "func=start_fw_download&url=%s&filename=%s&filesize=%s&unzipsize=%s",
			path, filename, filesize, upzipsize);
		mCloudSender.camCtrl(camera_id, cmd, CMD_START_FW_DOWNLOAD, 0, mOnCamCtrlListener);	
	}

	@Override
	public void stopFwDownload() {
		String cmd = String.format(Locale.ENGLISH, "func=stop_fw_download");
		mCloudSender.camCtrl(camera_id, cmd, CMD_STOP_FW_DOWNLOAD, 0, mOnCamCtrlListener);	
	}

	@Override
	public void resetTsBuffer() {
		String cmd = String.format(Locale.ENGLISH, "func=fd_reset_ts_buffer");
		mCloudSender.camCtrl(camera_id, cmd, CMD_RESET_TS_BUFFER, 0, mOnCamCtrlListener);	
	}

	/**
	 * Stores the listener before sending, so the CMD_SET_WIFI_MODE reply case can find it. A later
	 * call replaces an earlier listener.
	 */
	public void switchWifiToAp(OnSwitchWifiModeListener ls) {
		mOnSwitchWifiModeListener = ls;
		// Always sends data 0; this method has no way to request any other mode.
		String cmd = String.format(Locale.ENGLISH, "func=fd_switch_wifi_mode&data=%d", 0);
		mCloudSender.camCtrl(camera_id, cmd, CMD_SET_WIFI_MODE, 0, mOnCamCtrlListener);		
	}
	
	/**
	 * Fetches a URL's body as text on a background thread; onPostExecute removes the finished task
	 * from mTasks.
	 */
	private class LoadXMLTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts empty, so a response with no body returns "" rather than null.
			String responseStr = new String();

			try {
				URL url = new URL(params[0]); 
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Limits only the connect phase to 5000 ms; reading has no timeout set here.
				connection.setConnectTimeout(5000);
				InputStream input = connection.getInputStream();
				byte[] buffer = new byte[1024];

				while(input.read(buffer) != -1)
				{
					responseStr += new String(buffer, "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, from a malformed URL to a read error, yields null, so callers must
				// treat null as a failed fetch.
				responseStr = null;
			}
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			mTasks.remove(this);
			super.onPostExecute(result);
		}

	}

	
}
