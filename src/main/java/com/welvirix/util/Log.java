/*
 * Sends debug messages to Logcat and, while a saved debug flag is on, also appends them to a text
 * log file. The mode is cached in isDebug, read from preferences on first use and changed by
 * setIsDebug. d opens the file lazily through initFile, which uses a folder on writable external
 * storage or else the app cache directory. initFile deletes a file of 2 MB or more and seeks to
 * the end so that writes append. saveLog closes the file, and getLog reads the whole file back as
 * one string.
 */
package com.welvirix.util;

import android.os.Environment;

import com.welvirix.app.WelvirixApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {

    private static final String LOG_NAME = "uploadFileLog";
    private static final String LOG_DIR = "welvirix_log";
    private static RandomAccessFile outputStream;
    private static final int NOT_INITAIL_MODE = 0;
    private static final int DEBUG_MODE = 1;
    private static final int NORMAL_MODE = 2;

    /**
     * Zero means the preference has not been read yet; checkIsDebug replaces it with DEBUG_MODE or
     * NORMAL_MODE on first call.
     */
    public static int isDebug = NOT_INITAIL_MODE;

    public static boolean checkIsDebug() {
        if (isDebug == NOT_INITAIL_MODE) {
            boolean prefDebug = PreferenceUtil.getBoolean("DebugUploadFile", false);
            if (prefDebug) {
                isDebug = DEBUG_MODE;
            } else {
                isDebug = NORMAL_MODE;
            }
        }
        return isDebug == DEBUG_MODE;
    }

    public static void setIsDebug(boolean value) {
        if (value) {
            isDebug = DEBUG_MODE;
        } else {
            isDebug = NORMAL_MODE;
        }
        // Persisted so that checkIsDebug restores the same mode after a restart.
        PreferenceUtil.putBoolean("DebugUploadFile", value);
    }

    public static void saveLog() {
        if (outputStream != null) {
            try {
                outputStream.close();
                // Nulled so that the next d call reopens the file through initFile.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getLog() {
        String log = null;
        byte[] buffers = null;
        String filepath = getLogDir() + "/" + LOG_NAME + ".txt";
        File file = new File(filepath);
        if (file != null && file.exists() && file.isFile()) {
            try {
                InputStream is = new FileInputStream(file);
                // The buffer is sized to the file length, and the whole file is taken with a
                // single read call.
                buffers = new byte[(int) file.length()];
                is.read(buffers);
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (buffers != null) {
            if (outputStream != null) {
                // Drops the stream reference, so the next d call opens the file again through
                // initFile.
                outputStream = null;
            }
            // Decodes the bytes with the platform default charset.
            log = new String(buffers);
        }
        return log;
    }

    private static String getLogDir() {
        // try to use externel storage path
        File storageDir = new File(Environment.getExternalStorageDirectory().getPath());
        // Null is returned only when external storage is not writable and no app instance exists;
        // initFile then does nothing.
        if (storageDir != null && storageDir.exists() && storageDir.isDirectory()
                && storageDir.canWrite()) {
            String logDir = Environment.getExternalStorageDirectory().getPath() + "/" + LOG_DIR;
            return logDir;
        } else {
            if (WelvirixApp.getInstance() != null) {
                File file = WelvirixApp.getInstance().getCacheDir();
                return file.getPath();
            } else {
                return null;
            }

        }
    }

    public static void initFile() {
        if (checkIsDebug() && outputStream == null) {
            String logDir = getLogDir();
            if (logDir != null) {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String filepath = logDir + "/" + LOG_NAME + ".txt";
                File file = new File(filepath);
                if (file != null && file.exists() && file.isFile()) {
                    // 2 * 1024 * 1024 is 2097152 bytes. A file at or above that size is deleted,
                    // so the log restarts empty.
                    if (file.length() >= 2 * 1024 * 1024) { // 2Mb
                        file.delete();
                        file = new File(filepath);
                    }
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputStream = new RandomAccessFile(filepath, "rw");
                    // Moves to the end so that new lines append to the existing content.
                    outputStream.seek(file.length());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }
    }

    /**
     * Logs the message, then the full stack trace as text, both through d, so both reach the file
     * in debug mode.
     */
    public static void printStackTrace(String tag, Exception e) {
        if (tag != null && e != null) {
            d(tag, e.getMessage());
            e.printStackTrace();
            Writer writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            String result = writer.toString();
            pw.close();
            d(tag, result);
        }
    }

    public static void d(String tag, String log) {
        // Null tags and null or empty messages are dropped entirely, from Logcat as well.
        if (tag != null && log != null && log.length() != 0) {
            android.util.Log.d(tag, log);
            if (checkIsDebug()) {
                try {
                    initFile();
                    if (outputStream != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault());
                        // Each line is the tag, a tab, the time as yyyy-MM-dd HH:mm:ss, a tab, the
                        // message and CRLF.
                        String value = tag + "\t" + sdf.format(new Date(System.currentTimeMillis()))
                                + "\t" + log + "\r\n";
                        if (value != null && value.length() > 0) {
                            outputStream.write(value.getBytes());
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
