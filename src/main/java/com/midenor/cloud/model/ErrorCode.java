package com.midenor.cloud.model;

/**
 * Result codes from the cloud API. Most are negative, but SUCCESS is 1 and the camera results 0, 2
 * and 3 are not negative, so the sign alone does not tell success from failure. Every value here
 * is distinct, which lets all of them share one switch statement.
 */
public class ErrorCode {

    public static final int ERR_PHONE_EXIST = -10000002;
    public static final int ERR_USER_EXIST = -10000001;
    public static final int ERR_MOBILE_NUM_ERR = -10000016;
    public static final int ERR_USR_NAME_NOT_EXIST = -10000012; // user invalid , if it's not exist
    public static final int ERR_USR_EMAIL_FAIL = -10000014; // user invalid ,
    // if it's not exist
    public static final int ERR_USR_WRONG_PASSWORD = -10000010; // user invalid,
    // if it's
    // password
    // not matches
    public static final int ERR_INVAILD_VERIFICATIONCODE = -10000052;// 验证码错误

    public static final int ERR_USR_EMAIL_NOT_EXIST = -10000019;// 邮箱为注册
    public static final int ERR_USR_CERT_NOT_EXIST = -10000020; // user invalid ,
    // if it's not
    // exist
    public static final int ERR_USR_NOT_EXTST_PHONE = -10000021;// 手机号没有注册 用于账户绑定

    /**
     * Shorter than the -10000xxx user codes: -10001 and -10000001 differ only in digit count.
     */
    public static final int ERR_USR_TOKEN_INVALID = -10001; // user invalid , if
    // it's not
    // exist
    public static final int ERR_USR_OFF_LINE = -10000024; // user off line

    public static final int ERR_CAM_NOT_YOU = -10002;// not your cam

    public static final int ERR_CAM_PUBLISH = -1002;// 摄像机还没注册

    public static final int ERR_CAM_EXIST = -20000; // cam exist, do not add it
    // again
    public static final int ERR_CAM_OFFLINE = -20003; // cam offline
    public static final int ERR_CAM_ONLINE = -20002; // cam online
    public static final int ERR_CAM_HAS_BEEN_FAV = -30003; // 摄像机已经被关注与此无关可忽略

    /**
     * This is a separate code from ERR_USR_OFF_LINE (-10000024), even though both mean the user is
     * offline.
     */
    public static final int ERR_USER_OFFLINE = -10000; // user already offline ,
    public static final int ERR_CAM_USER_REGISTERED = -11000;

    public static final int ERR_UNKNOWN = -1;

    public static final int ERR_CACHE_NOCACHE = -800000000;

    public static final int ERR_DATABASE_ERROR = -2003; // 数据库错误
    public static final int ERR_NO_INVOKE_ID = -11004; // 网络请求时不携带InvokeID
    public static final int ERR_NO_SESIONID = -3001;// sesionID不存在

    public static final int ERR_USR_NO_CAM_PERMISSION = -2002; // user does not
    // have
    // permission on
    // this
    // Camera
    public static final int ERR_CAM_VALIDATE_FAIL = -2007; // 摄像机验证登录失败
    public static final int ERR_USR_VALIDATE_FAIL = -2006; // 用户验证登录失败
    public static final int ERR_NETDISK_DOWN_FILE_EXIST = -70000010;// 网盘 下载的文件已存在
    public static final int ERR_NETWORK_CONNECT_TIMEOUT = -100000;// 网络连接 超时

    public static final int ERR_UPLOAD_SESSION_ID_NOT_EXIST = -50000042;// 网盘 上传 session不存在
    public static final int ERR_UPLOAD_SPACE_IS_FULL = -20000016;// 云空间不足
    public static final int ERR_INITAL_FAIL = -2005;
    /**
     * This group shares the small positive range with SUCCESS (1), so any new code here must avoid
     * 0 to 3.
     */
    public static final int ERR_CAM_ALEADY_IN_STATUS = 0; // 设备操作失败
    public static final int ERR_CAM_INITAL_FAIL = 3; // 初始化失败
    public static final int ERR_CAM_SET_SUCCESS = 2; // 成功
    public static final int SUCCESS = 1;
    public static final int ERR_POST_ALREADY_IN_FAV_LIST = -15000009; // Already
    // in
    // fav
    // list,
    // ignore
    // this
    // error
    // code
    public static final int ERR_HAD_LIKE = -15000034;

    public static final int ERROR_UPLOAD_FAILED_NETWORK_ISSUE = -17002004;
    public static final int ERROR_RESUME_UPLOAD_FAILED = -17003009;

    public static final int ERROR_UPLOAD_TASK_ALREADY_EXISTS = -17004001;
    public static final int ERR_NETWORK_CONNECT_FAIL = -11003;

    public static final int ERR_TOO_FREQUENTLY = -10000070;

    /**
     * The PK codes run from -15000041 to -15000052, declared out of numeric order.
     */
    public static final int CANNOT_INVITE_THE_SAME_TARGET_TWICE_IN_THE_SAME_TIME = -15000050;
    public static final int PK_EVENT_HAS_BEEN_CANCELED = -15000048;
    public static final int PK_EVENT_HAS_NOT_END_YET = -15000049;
    public static final int PK_EVENT_HAS_COMPLETED = -15000047;
    public static final int PK_EVENT_HAS_STARTED = -15000046;
    public static final int PK_EVENT_HAS_EXPIRED = -15000045;
    public static final int PK_EVENT_NOT_FOUND = -15000044;
    public static final int USER_HAS_ON_GOING_PK_EVENT = -15000043;
    public static final int USER_REJECT_ALL_PK = -15000042;
    public static final int EXCEED_DAILY_PK_INVITATION_LIMIT = -15000041;
    public static final int CANNOT_ACCEPT_OR_REJECT_PK_EVENT_AS_YOU_ARE_NOT_THE_TARGER = -15000051;
    public static final int CANNOT_INVITE_YOURSELF = -15000052;

}
