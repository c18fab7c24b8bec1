/*
 * Defines the integer event and error codes for a command channel, a data channel and a stream
 * channel, plus one callback that delivers those codes. The callback passes each code with a
 * connection instance, a result object and optional string arguments. Each channel's events are a
 * group base ORed with a small index, so MSG_MASK turns any event code back into its group. The
 * command-channel error codes are plain values that carry no group base.
 */
package com.calrirel.remotecam.connectivity;

public interface IChannelListener {
      // general command channel msgs
      public static final int CMD_CHANNEL_MSG = 0x1000;

      /**
       * With base 0x1000, each command event keeps bit 12 set and puts its index in the low byte,
       * so INIT is 0x1001. The indices used here run up to 0x29, all below 0x100, so they never
       * reach the group bits.
       */
      public static final int CMD_CHANNEL_EVENT_INIT = CMD_CHANNEL_MSG|0x01;      
      public static final int CMD_CHANNEL_EVENT_SHUTDOWN = CMD_CHANNEL_MSG|0x02;
      public static final int CMD_CHANNEL_EVENT_LOG = CMD_CHANNEL_MSG|0x03;
      public static final int CMD_CHANNEL_EVENT_SHOW_ALERT = CMD_CHANNEL_MSG|0x04;

      public static final int CMD_CHANNEL_EVENT_LS = CMD_CHANNEL_MSG|0x05;       
      public static final int CMD_CHANNEL_EVENT_DEL = CMD_CHANNEL_MSG|0x06;      
      public static final int CMD_CHANNEL_EVENT_GET_FILE = CMD_CHANNEL_MSG|0x07; 
      public static final int CMD_CHANNEL_EVENT_GET_INFO = CMD_CHANNEL_MSG|0x08; 
      public static final int CMD_CHANNEL_EVENT_RESETVF = CMD_CHANNEL_MSG|0x09;
      public static final int CMD_CHANNEL_EVENT_GET_ALL_SETTINGS = CMD_CHANNEL_MSG|0x0a;
      public static final int CMD_CHANNEL_EVENT_GET_OPTIONS = CMD_CHANNEL_MSG|0x0b;
      public static final int CMD_CHANNEL_EVENT_SET_SETTING = CMD_CHANNEL_MSG|0x0c;

      /**
       * GET_SPACE evaluates to 0x100f. Index values do not follow declaration order strictly,
       * because CONNECTED, declared further down, takes index 0x0d.
       */
      public static final int CMD_CHANNEL_EVENT_GET_SPACE = CMD_CHANNEL_MSG|0x0f;
      public static final int CMD_CHANNEL_EVENT_GET_NUM_FILES = CMD_CHANNEL_MSG|0x10;
      public static final int CMD_CHANNEL_EVENT_GET_DEVINFO = CMD_CHANNEL_MSG|0x11;
      public static final int CMD_CHANNEL_EVENT_FORMAT_SD = CMD_CHANNEL_MSG|0x12;
      public static final int CMD_CHANNEL_EVENT_PUT_FILE = CMD_CHANNEL_MSG|0x13;
      public static final int CMD_CHANNEL_EVENT_BATTERY_LEVEL = CMD_CHANNEL_MSG|0x14;
      public static final int CMD_CHANNEL_EVENT_RECORD_TIME = CMD_CHANNEL_MSG|0x15;
      public static final int CMD_CHANNEL_EVENT_STOP_VF = CMD_CHANNEL_MSG|0x16;
      public static final int CMD_CHANNEL_EVENT_START_SESSION = CMD_CHANNEL_MSG|0x17;
      public static final int CMD_CHANNEL_EVENT_START_CONNECT = CMD_CHANNEL_MSG|0x18;
      public static final int CMD_CHANNEL_EVENT_START_LS = CMD_CHANNEL_MSG|0x19;
      public static final int CMD_CHANNEL_EVENT_WAKEUP_START = CMD_CHANNEL_MSG|0x1a;
      public static final int CMD_CHANNEL_EVENT_WAKEUP_OK = CMD_CHANNEL_MSG|0x1b;
      public static final int CMD_CHANNEL_EVENT_SET_ATTRIBUTE = CMD_CHANNEL_MSG|0x1c;
      public static final int CMD_CHANNEL_EVENT_GET_THUMB = CMD_CHANNEL_MSG|0x1d;
      public static final int CMD_CHANNEL_EVENT_SET_ZOOM = CMD_CHANNEL_MSG|0x1e;
      public static final int CMD_CHANNEL_EVENT_GET_ZOOM_INFO = CMD_CHANNEL_MSG|0x1f;


      /**
       * START_REC and STOP_REC evaluate to 0x1020 and 0x1021.
       */
      public static final int CMD_CHANNEL_EVENT_START_REC = CMD_CHANNEL_MSG|0x20;
      public static final int CMD_CHANNEL_EVENT_STOP_REC = CMD_CHANNEL_MSG|0x21;

      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_SWITCH_TO_REC = CMD_CHANNEL_MSG|0x22; // finished switching to Rec
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_SWITCH_TO_CAP = CMD_CHANNEL_MSG|0x23; // finished switching to Camera
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_SD_CARD_STATUS = CMD_CHANNEL_MSG|0x24;  
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_SWITCH_TO_PHOTO_TIMELAPSE = CMD_CHANNEL_MSG|0x25; // finished switching to photo timelapse
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_ADAPTER = CMD_CHANNEL_MSG|0x26;  
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_BATTERY = CMD_CHANNEL_MSG|0x27;  
      public static final int CMD_CHANNEL_EVENT_NOTIFICATION_SWITCH_TO_VIDEO_TIMELAPSE = CMD_CHANNEL_MSG|0x28; // finished switching to video timelapse
      public static final int CMD_CHANNEL_EVENT_GET_DEVICE_STATUS = CMD_CHANNEL_MSG|0x29;

      
      /**
       * Declared after the notifications, but it evaluates to 0x100d. That places it numerically
       * between SET_SETTING (0x100c) and GET_SPACE (0x100f).
       */
      public static final int CMD_CHANNEL_EVENT_CONNECTED = CMD_CHANNEL_MSG|0x0d;

      // command channel error msgs
      public static final int CMD_CHANNEL_ERROR_TIMEOUT = 0x80;
      /**
       * The error codes 0x80 to 0x86 are not ORed with CMD_CHANNEL_MSG. Masking any of them with
       * MSG_MASK therefore gives 0, not the command group 0x1000.
       */
      public static final int CMD_CHANNEL_ERROR_INVALID_TOKEN = 0x81;
      public static final int CMD_CHANNEL_ERROR_BLE_INVALID_ADDR = 0x82;
      public static final int CMD_CHANNEL_ERROR_BLE_DISABLED = 0x83;
      public static final int CMD_CHANNEL_ERROR_BROKEN_CHANNEL = 0x84;
      public static final int CMD_CHANNEL_ERROR_WAKEUP = 0x85;
      public static final int CMD_CHANNEL_ERROR_CONNECT = 0x86;

      // data channel msgs
      public static final int DATA_CHANNEL_MSG = 0x0200;
      /**
       * Data events use base 0x200 and run from 0x200 for GET_START to 0x206 for PUT_MD5. GET and
       * PUT each have start, progress and finish codes, and only PUT has an MD5 event.
       */
      public static final int DATA_CHANNEL_EVENT_GET_START = DATA_CHANNEL_MSG|0x0;
      public static final int DATA_CHANNEL_EVENT_GET_PROGRESS =  DATA_CHANNEL_MSG|0x1;
      public static final int DATA_CHANNEL_EVENT_GET_FINISH = DATA_CHANNEL_MSG|0x2;
      public static final int DATA_CHANNEL_EVENT_PUT_START = DATA_CHANNEL_MSG|0x3;
      public static final int DATA_CHANNEL_EVENT_PUT_PROGRESS =  DATA_CHANNEL_MSG|0x4;
      public static final int DATA_CHANNEL_EVENT_PUT_FINISH = DATA_CHANNEL_MSG|0x5;
      public static final int DATA_CHANNEL_EVENT_PUT_MD5 = DATA_CHANNEL_MSG|0x6;

      // stream channel msgs
      public static final int STREAM_CHANNEL_MSG = 0x0400;
      // stream channel stream events
      public static final int STREAM_CHANNEL_EVENT_BUFFERING = STREAM_CHANNEL_MSG|0x0;
      /**
       * PLAYING is 0x401 and the error below is 0x402, both inside the 0x400 group. The mask alone
       * cannot tell a stream error from a stream event, so the full code must be compared.
       */
      public static final int STREAM_CHANNEL_EVENT_PLAYING = STREAM_CHANNEL_MSG|0x1;
      // stream channel error events
      public static final int STREAM_CHANNEL_ERROR_PLAYING = STREAM_CHANNEL_MSG|0x2;

      /**
       * ANDing an event code with this mask clears the low eight bits and bit 31. So 0x1005 gives
       * 0x1000, 0x0204 gives 0x0200 and 0x0401 gives 0x0400, which lets a listener branch on the
       * channel before it checks the exact event.
       */
      public static final int MSG_MASK = 0x7fffff00;

      /**
       * The event argument is one of the codes above. The result is typed Object, so an
       * implementation must cast it to whatever that event carries. When a caller passes no
       * trailing strings, Java hands in an empty array.
       */
      public void onChannelEvent(int connectionInstance, int event, Object result, String... obj);
      
}
