/*
 * Central table of static settings for talking to the cloud service: fixed host names, HTTP retry
 * and timeout limits, and integer command codes mostly grouped in blocks by their high hex digit
 * (0x1xx user, 0x2xx camera, 0x3xx net disk, 0x4xx public, 0x5xx video, 0x6xx software, 0x7xx
 * channel, 0x8xx CMD_JIFEN). It also holds helpers that build public share URLs. At class
 * initialisation the cloud.host and cloud.port system properties decide the api, website and
 * net-disk hosts, and the URL helpers read those fields each time they run.
 */
package com.midenor.cloud.model;

public class CloudDefine {

	public static final String DOMAIN_HOST = "api.camcloud.example";
	public static final String TIANWEI_HOST = "203.0.113.17";
	public static final String QINIU_HOST = "203.0.113.81";
	/**
	 * HOST falls back to this constant when cloud.host is unset; WEBSITE_HOST and NETDISK_HOST
	 * fall back to their own string literals instead of the constants in this group.
	 */
	public static final String CN_HOST_DOMAIN = "api.camcloud.example";
	public static final String INNER_HOST = "192.168.3.7";
	public static final String CN_HOST = "api.camcloud.example";
	public static final String USA_HOST = "api.camcloud.example";
	
	public static final String DOMAIN_WEBSITE_HOST = "www.camcloud.example";
	public static final String TIANWEI_WEBSITE_HOST = "203.0.113.18";
	public static final String QINIU_WEBSITE_HOST = "203.0.113.2";
	public static final String INNER_WEBSITE_HOST = "192.168.3.4";
	public static final String CN_WEBSITE_HOST = "www.camcloud.example";
	
	public static final String DOMAIN_NETDISK_HOST = "netdisk.camcloud.example:80/netdisk";
	public static final String TIANWEI_NETDISK_HOST = "203.0.113.20:8080/netdisk";
	public static final String QINIU_NETDISK_HOST = "203.0.113.38:8080/netdisk";
	public static final String INNER_NETDISK_HOST = "192.168.3.9:8800/netdisk";
	public static final String CN_NETDISK_HOST = "netdisk.camcloud.example:80/netdisk";
		
	public static final int HTTP_MAX_RETRY_TIMES = 2;
	public static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;
	public static final int HTTP_READ_TIMEOUT = 15 * 1000;
	
	public static final String API_PATH = "/";
	/**
	 * Also the default for SETTING_PORT; as a compile-time constant it is ready before the static
	 * fields below are initialised.
	 */
	public static final int PORT = 80;
	
	//CMD
	public static final int CMD_USR = 0x100;
	public static final int CMD_USR_REGISTER = 0x101;
	public static final int CMD_USR_LOGIN = 0x102;
	public static final int CMD_USR_CER_LOGIN = 0x103;
	public static final int CMD_USR_LOGOUT = 0x104;
	public static final int CMD_USR_GET_INFO = 0x105; //获取用户信息	
	public static final int CMD_USR_MDF_INFO = 0x106; //修改用户信息		
	public static final int CMD_USR_MDF_PW = 0x107;   //修改用户密码
	public static final int CMD_USR_ACTIVATE = 0x111; //验证重置密码链接
	public static final int CMD_USR_FORGOT_PWD = 0x110; //忘记密码，重置
	public static final int CMD_USR_TOUSU = 0x112; //投诉
	public static final int CMD_USR_GET_USER_WIFI_LIST = 0x113; //获取用户wifi地址列表
	public static final int CMD_USR_SE_USER_WIFI_LIST = 0x114; //提交用户wifi地址列表到服务器
	public static final int CMD_USR_THIRD_PARTY_LOGIN_CERT = 0x115; //第三方登陆
	public static final int CMD_USR_THIRD_PARTY_LOGIN_APP = 0x116; //第三方登陆成功
	public static final int CMD_USR_FORGOT_PWD_GET_CODE_AND_USERID_BY_EMAIL = 0x120; //忘记密码，获取验证码和用户ID
	public static final int CMD_GET_VERIFICATION_CODE = 0x117; //获取验证码
	public static final int CMD_MOBILE_NUMBER_REG = 0x118; //手机号注册
	public static final int CMD_USER_RESET_PWD_BY_EMAIL = 0x119; //用户重置密码
	public static final int CMD_GET_VERIFICATION_CODE_BY_SMS = 0x121; //通过SMS获取验证码
	public static final int CMD_USR_BIND_MOBILE = 0x123; //绑定手机号码
	public static final int CMD_USR_GET_RELAY = 0x124; //获取服务器中继地址
	public static final int CMD_USR_TWITTER_LOGIN_APP = 0x125; //twitter登陆
	
	/**
	 * These two belong to the 0x1xx user block even though they are declared after the later
	 * codes.
	 */
	public static final int CMD_USR_EXIST = 0x108; //重复用户名或email
	public static final int CMD_USR_MODI_PWD = 0x109; //修改密码

	/**
	 * Camera commands run from 0x201 to 0x230, again out of order, e.g. 0x213 comes before 0x212
	 * and 0x229 before 0x228.
	 */
	public static final int CMD_CAM = 0x200;
	public static final int CMD_CAM_REGISTER = 0x201;  		//注册
	public static final int CMD_CAM_SET_STS = 0x202;      	//设置STS
	public static final int CMD_CAM_LOGIN = 0x203; 			//登录
	public static final int CMD_CAM_LOGOUT = 0x204;			//登出
	public static final int CMD_CAM_LOGOFF = 0x205;			//离线
	public static final int CMD_CAM_CTRL = 0x206;			//控制
	public static final int CMD_CAM_PUBLISH = 0x207;		//发布
	public static final int CMD_CAM_UNPUBLISH = 0x208;		//取消发布
	public static final int CMD_CAM_LIST = 0x209;			//获取列表
	public static final int CMD_CAM_GET_STS = 0x20A;		//getSTS
	public static final int CMD_CAM_SETTING = 0x20B;		//配置
	public static final int CMD_CAM_LIVE_ADDR = 0x20C;		//直播地址
	public static final int CMD_CAM_GET_MAP = 0x20D;		//获取路程图
	public static final int CMD_CAM_GET_MOVE = 0x20E; 	    //GPS轨迹
	public static final int CMD_CAM_SHIFT_TIME = 0x20F;  	//车次
	public static final int CMD_CAM_GET_MOVE_AREA = 0x210; 	//行进区间
	public static final int CMD_CAM_GET_PHOTO_SMALL = 0x213;//获取摄影图片缩略图
	public static final int CMD_CAM_PUBLIC_SEE = 0x212;  	//获取公开信息 publicSee
	public static final int CMD_CAM_GET_FAVORITE_LIST = 0x215;    //获取我关注的相机列表
	public static final int CMD_CAM_GET_M3U8 			= 0x223;   //获取m3u8
	public static final int CMD_CAM_FAVORIT_CAM = 0x214;//关注
	public static final int CMD_CAM_CANCEL_FAVORITE = 0x216;//取消关注
	public static final int CMD_CAM_SHARE = 0x217; //分享
	public static final int CMD_CAM_CANCEL_SHARE = 0x218;  //取消分享
	public static final int CMD_CAM_GET_USER_CAMERA_IDS = 0x219;  //获取被用户分享或公开的camera_id数组
	public static final int CMD_CAM_ACCEPT_SHARE = 0x21A;  //接受分享
	public static final int CMD_CAM_GET_SHARE_TO_ME = 0x21B;  //获取分享给我的用户
	public static final int CMD_CAM_GET_SHIFT_DETAIL = 0x21D;    //获取车次的详细信息
	public static final int CMD_CAM_PUBLIC_ONE_TIME_AREA = 0x21E;    //开始观察行车区域
	public static final int CMD_CAM_CANCEL_ONE_TIME_AREA = 0x21F;    //停止观察行车区域
	public static final int CMD_CAM_DOWNLOAD_TO_NETDISK = 0x220;    //下载文件到网盘
	public static final int CMD_CAM_CREATE_PUBLIC_LINK = 0x221;    //制作公开链接
	public static final int CMD_CAM_GET_MOV_LIST = 0x222;  //获取mov列表
	public static final int CMD_CAM_MAKE_VIDEO_SHARE_LINK = 0x224;  //获取视频分享链接
	public static final int CMD_CAM_MAKE_SHARE_LINK = 0x225;  //制作分享链接
	public static final int CMD_CAM_AUTO_SYNC = 0x226;  	//开/关自动上传
	public static final int CMD_CAM_GET_CAM_FILES_LIST = 0x227;  	//获取相机文件列表
	public static final int CMD_CAM_STOP_UPLOAD = 0x229;  	//停止上传
	public static final int CMD_CAM_UPLOAD_CAM_FILES = 0x228;  	//上传相机内的文件
	
	/**
	 * 0x21C fills the gap between CMD_CAM_GET_SHARE_TO_ME (0x21B) and CMD_CAM_GET_SHIFT_DETAIL
	 * (0x21D) in the camera range.
	 */
	public static final int CMD_GET_CAM_UP_STATUS = 0x21C;  //获取摄影机上传状态
	
	/**
	 * Despite the CAM prefix this code lies in the 0x4xx block, between CMD_PUBLIC_GET_STREAM_INFO
	 * (0x41B) and CMD_PUBLIC_GETAPPSTART (0x41D); the uppercase 0X prefix is the same hex literal
	 * as 0x.
	 */
	public static final int CMD_CAM_ADD_CAMERA_DIRECTINFO   = 0X41C;   //添加直播申请
	public static final int CMD_CAM_GET_STATUS =0X230;   //获取相机查询相机状态
	
	public static final int CMD_VIDEO = 0x500;
	public static final int CMD_VIDEO_START_TASK_ACTION = 0x501;
	public static final int CMD_VIDEO_ADD_TASK_ACTION = 0x502;
	public static final int CMD_VIDEO_ADD_TASK = 0x503;
	public static final int CMD_VIDEO_GET_COMMON_BGMUSIC = 0x504;
	public static final int CMD_VIDEO_GET_MY_BGMUSIC = 0x505;
	public static final int CMD_VIDEO_GET_SNAP_COVER = 0x506;
	
	//channel
	public static final int CMD_CHANNEL = 0x700;
	public static final int CMD_CHANNEL_GET_CHANNELS = 0x701;  //获取频道列表
	public static final int CMD_CHANNEL_CREATE_CHANNEL = 0x702;
	public static final int CMD_CHANNEL_CONNECT_CHANNEL = 0x703;
	public static final int CMD_CHANNEL_DISCONNECT_CHANNEL = 0x704;
	public static final int CMD_CHANNEL_PUBLISH_CAMERAPOST = 0x705;
	
	//public
	public static final int CMD_PUBLIC = 0x400;     //获取PublicInfo
	public static final int CMD_PUBLIC_ADD_LIVE = 0x401;//添加直播
	public static final int CMD_PUBLIC_GET_LIVE = 0x402;//获取直播源
	public static final int CMD_PUBLIC_GET_CURRENT_LIVE = 0x403;//获取直播源ID
    public static final int CMD_PUBLIC_SEE_CAMERA_USER =0x404;//获取相机信息
    public static final int CMD_PUBLIC_GET_CAMERA_MAP= 0x405; //获取直播点集合
    public static final int CMD_PUBLIC_GET_SHIFT_TIME= 0x406;  
    public static final int CMD_PUBLIC_GET_MOVE      = 0x407;  
    public static final int CMD_PUBLIC_GET_MOVE_AREA = 0x408;  
    public static final int CMD_PUBLIC_CURRENT       = 0x409;  
    
    /**
     * Values are hex, so 0x409 is followed by 0x410 with 0x40A to 0x40F left undeclared, and the
     * block goes on to 0x420 with 0x41C taken by CMD_CAM_ADD_CAMERA_DIRECTINFO.
     */
    public static final int CMD_PUBLIC_GET_PUBLIC_SEE = 0x410;
    public static final int CMD_PUBLIC_GET_SHIFT_DETAIL = 0x411;
    public static final int CMD_PUBLIC_GET_MOVE_LIST = 0x412;
    public static final int CMD_PUBLIC_SEE_CAMERA_INFO = 0x413;
    public static final int CMD_PUBLIC_SEND_CMD = 0x414;
    public static final int CMD_PUBLIC_MAKE_SHARE_LINK_FOR_CAMERA = 0x415; // 为observer制作无密码登陆链接
    public static final int CMD_PUBLIC_MAKE_SHARE_LINK_FOR_VIDEO = 0x416; // 分享视频链接
    public static final int CMD_PUBLIC_CANCEL_PUB_MOVE = 0x417; // 取消公开动画
    public static final int CMD_PUBLIC_GET_M3U8 = 0x418;
    public static final int CMD_PUBLIC_PUBLIC_LIST = 0x419;
    public static final int CMD_PUBLIC_GET_API_HOST = 0x41A;
    public static final int CMD_PUBLIC_GET_STREAM_INFO = 0x41B;
    public static final int CMD_PUBLIC_GETAPPSTART = 0x41D;
    public static final int CMD_PUBLIC_GET_SERVER_HOST = 0x41E;
    public static final int CMD_PUBLIC_GET_FEEDBACK = 0x41F;
    public static final int CMD_PUBLIC_GET_TESTNET = 0x420;
  
    /**
     * Stand-in setting: -Dcloud.host (and -Dcloud.port, default 80) points the api, www and
     * net-disk hosts at one server. Unset, the fixed hosts below stay.
     */
    private static final String SETTING_HOST = System.getProperty("cloud.host");
    /**
     * Integer.getInteger returns PORT (80) when cloud.port is absent or not a valid integer, so a
     * bad value falls back quietly rather than failing class loading.
     */
    public static final int SETTING_PORT = Integer.getInteger("cloud.port", PORT);
    /**
     * Both properties are read once at class initialisation, so setting them later has no effect.
     * HOST never carries the port while WEBSITE_HOST and NETDISK_HOST do: cloud.host=h with no
     * cloud.port gives HOST "h", WEBSITE_HOST "h:80" and NETDISK_HOST "h:80/netdisk".
     */
    private static String HOST = SETTING_HOST != null ? SETTING_HOST : CN_HOST_DOMAIN;
    /**
     * Public and not final, so any caller may reassign it; getWebSiteHost and the public URL
     * builders read the current value on every call.
     */
    public static String WEBSITE_HOST = SETTING_HOST != null ? SETTING_HOST + ":" + SETTING_PORT : "www.camcloud.example";
    private static String NETDISK_HOST = SETTING_HOST != null ? SETTING_HOST + ":" + SETTING_PORT + "/netdisk"
            : "netdisk.camcloud.example:80/netdisk";
    
    
    /**
     * Not derived from cloud.host, so these keep their literals whatever that setting holds.
     */
    public static String USA_WEBSITE_HOST = "www.camcloud.example";
    public static String USA_NETDISK_HOST = "netdisk.camcloud.example:80/netdisk";
    
    
    /**
     * Each path ends in a slash, so the builders append the id directly after it.
     */
    public static final String PUBLIC_CAM_PATH="/openlink/pubcamera/id/";
    public static final String PUBLIC_VIDEO_PATH="/openlink/pubvideo/id/";
    public static final String PUBLIC_POST_PATH="/openlink/post/id/";
    
    //升级上报
    public static final int CMD_SOFTWARE = 0x600;
    public static final int CMD_SOFTWARE_GET_SOFT = 0x601;
  
    /** 主机地址固定，此方法不做任何操作 */
    @Deprecated
    public static void setHost(String host) {
	}
    /**
     * setHost has an empty body and HOST is never reassigned, so this always returns
     * CN_HOST_DOMAIN (or the cloud.host setting).
     */
    public static String getHost() {
		return HOST;
	}
    
    //网盘
    public static final int CMD_NETDISK = 0x300;
    public static final int CMD_NETDISK_BEGIN_UPLOAD = 0x301;
    public static final int CMD_NETDISK_LIST_UPLOAD = 0x302;
    public static final int CMD_NETDISK_DELETE_UPLOAD = 0x303;
    public static final int CMD_NETDISK_STOP_UPLOAD = 0x304;
    public static final int CMD_NETDISK_CONTINUE_UPLOAD = 0x305;
    public static final int CMD_NETDISK_UPLOAD_NOW = 0x306;
    public static final int CMD_NETDISK_GET_THUMBNAIL = 0x307;
    public static final int CMD_NETDISK_SEND_CMD = 0x308;
    public static final int CMD_NETDISK_DOWNLOAD_SHIFT_TO_NETDISK = 0x309;
    
    public static final int CMD_JIFEN = 0x800;
    public static final int CMD_JIFEN_EXCHANGE = 0x801;
    
    @Deprecated
    public static String getNetdiskHost() {
		return "http://" + NETDISK_HOST;
	}

	@Deprecated
	public static String getPublicPostUrl(String id) {
		return "http://" + getWebSiteHost() + PUBLIC_POST_PATH + id;
	}
	
	public static String getPublicPostUrl(HostInfo2 host,String id) {
		return host.getSHARE_HOST() + PUBLIC_POST_PATH + id;
	}
	
	@Deprecated
	public static String getPublicDriftPostUrl(String id) {
		// Same as the single-argument getPublicPostUrl plus a trailing ".html".
		return "http://" + getWebSiteHost() + PUBLIC_POST_PATH + id + ".html";
	}
	
	public static String getPublicVideoUrl(String id) {
		// Follows the same pattern as the post URL, using PUBLIC_VIDEO_PATH.
		return "http://" + getWebSiteHost() + PUBLIC_VIDEO_PATH + id;
	}
	
	public static String getPublicCamUrl(String id) {
		return "http://" + getWebSiteHost() + PUBLIC_CAM_PATH + id;
	}
	
	public static String getWebSiteHost() {
		return WEBSITE_HOST;
	}
}
