/*
 * Uploads a local file by sending a hand-built HTTP PUT over a raw socket, resuming from the byte
 * offset stored in the TaskData. doInBackground calls upload(), which checks the network, file and
 * target URL, then the four-argument upload streams the file in 16 KB chunks and records
 * bytes-so-far and reason codes on the shared TaskData. A watchdog message, rearmed before each
 * chunk, cancels the task after 60 seconds without progress, and cancelByManual cancels on
 * request. Both set the volatile interrupt flag, which the background loop checks and
 * onPostExecute reads so the listener is not told twice.
 */
package com.galdetec.upload.task;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.util.Log;
import com.galdetec.download.error.FileAlreadyExistException;
import com.galdetec.download.error.NoMemoryException;
import com.galdetec.download.http.AndroidHttpClient;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.download.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Executors;

public class UploadTask extends AsyncTask<Void, Integer, Long>  implements HandlerInWeakRef.HandleMessageListener{
	private static final boolean DEBUG 		= true;
	private static final String TAG 		= "UploadTask";
    /**
     * Milliseconds without a new chunk before the watchdog gives up; each setWatchDog call
     * restarts this window.
     */
    private static final int WATCH_DOG_TIMEOUT = 60000;
    private static final int MSG_WATCH_DOG = 0;

    private AndroidHttpClient client;

    private TaskData item;
    private Exception error = null;
    /**
     * Written by the watchdog and cancelByManual, read by the background upload loop, hence
     * volatile.
     */
    private volatile boolean interrupt = false;
    private UploadTaskListener listener ;
    /**
     * Size and time of the last published progress, used to limit progress updates to one per 2000
     * ms.
     */
    private long preuploadsize = 0;
    private long pretime ;
    private Context context = null;

    /**
     * Passes this task to the handler so watchdog messages arrive in handleMessage below.
     */
    private final MyHandler mHandler = new MyHandler(this);
    static class MyHandler extends HandlerInWeakRef {
        public MyHandler(HandleMessageListener obj) {
                super(obj);
        }
    }
    /**
     * The isCancelled check keeps a task that was already cancelled from being marked with reason
     * 1010 and reported a second time.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WATCH_DOG: {
                if(!this.isCancelled()) {
                    interrupt = true;
                    item.setReason(1010);
                    Toast.makeText(context, "MSG_WATCH_DOG time out", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "MSG_WATCH_DOG time out");
                    cancel(true);
                    if (listener != null) {
                        listener.finishUpload(this, -1L);
                    }
                }
                break;
            }
        }
    }
    //(re)arm the watchdog timeout message
    private void setWatchDog(){
        // Removing any pending message first means only the newest deadline counts, so a steady
        // upload never reaches the timeout.
        mHandler.removeMessages(MSG_WATCH_DOG);
        mHandler.sendEmptyMessageDelayed(MSG_WATCH_DOG, WATCH_DOG_TIMEOUT);
    }

    private void clearWatchDog(){
        mHandler.removeMessages(MSG_WATCH_DOG);
    }
	public UploadTask(Context context, TaskData downloaditem, UploadTaskListener ls) throws MalformedURLException {
		listener = ls;
		item = downloaditem;
		this.context = context;
	}
    public void setUploadTaskListener(UploadTaskListener ls) {
		listener = ls;
	}
	public TaskData getTaskData(){
		return item;
	}
	public UploadTaskListener getListener() {
		return listener;
	}
	@Override
	protected void onPreExecute() {
		if (DEBUG) { Log.d(TAG,"Task onPreExecute"); }
		// Clears the reason and interrupt flag left by a previous run before this one starts.
		item.setReason(0);
		interrupt = false;
		if (listener != null) {
			listener.preUpload(this);
		}
	}
	/**
	 * Below Honeycomb execute is used; from Honeycomb on, a new cached thread pool is created for
	 * each call and the task runs on it.
	 */
	@SuppressLint("NewApi")
    public void executeOnThreadPool(Void... params) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion < Build.VERSION_CODES.DONUT) {
			execute(params);
		}else if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
			execute(params);
		} else {
			executeOnExecutor(Executors.newCachedThreadPool(), params);
		}
		
	}

    /**
     * Every exception is stored in error instead of propagating, so a failed run returns -1 and
     * the listener learns of it through the result and the TaskData reason.
     */
    @Override
	protected Long doInBackground(Void... params) {
		long result = -1;
		try {
			result = upload();
		} catch (final NetworkErrorException e) {
		    error = e;
		} catch (final FileAlreadyExistException e) {
		    error = e;
		} catch (final NoMemoryException e) {
		    error = e;
		} catch (final IOException e) {
		    error = e;
		} catch (final Exception e) {
        	error = e;
        }finally{
			if (error != null) {
				error.printStackTrace();
			}
			if (client != null) {
				client.close();
			}
		}
		// The stack trace is logged here in addition to the printStackTrace call in the finally
		// block.
		if (error != null) {
			Log.printStackTrace(TAG, error);
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (listener != null) {
			listener.updateProcess(this);
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (DEBUG) { Log.d(TAG,"Task onCancelled"); }

	}
	/**
	 * The watchdog is cleared first so a late timeout cannot cancel a task that has already ended.
	 */
	@Override
	protected void onPostExecute(Long result) {
	    clearWatchDog();
		// When interrupt is set, the watchdog or cancelByManual has already called finishUpload
		// with -1, so the result is not passed on again.
		if(!interrupt){
			if (DEBUG) { Log.d(TAG,"Task onPostExecute"); }
			if (listener != null) {
				listener.finishUpload(this, result);
			}
		}
	}
	/**
	 * Reason 1011 marks a manual cancel; the background loop sees interrupt on its next chunk and
	 * throws.
	 */
	public void cancelByManual(){
        interrupt = true;
        item.setReason(1011);
        clearWatchDog();
        cancel(true);
        if (listener != null) {
            listener.finishUpload(this, -1L);
        }
	}
	/**
	 * Returns 1 when the server confirms the upload and -1 when the interrupt flag was raised
	 * while uploading; other failures throw and carry a reason code on the TaskData.
	 */
	private long upload() throws Exception {
		if (DEBUG) { Log.d(TAG,"isNetworkAvailable:" + NetworkUtils.isNetworkAvailable(context)); }
		if(!NetworkUtils.isNetworkAvailable(context)){
			item.setReason(1013);
		    throw new NetworkErrorException("Network blocked.");
		}
		File file = new File(item.getLocal_uri());
		// File.length returns 0 for a missing file, so the total size is 0 before the existence
		// check throws.
		item.setTotal_size(file.length());
		if(!file.exists()){
		    throw new NullPointerException("File not exist");
		}

		if(item.getUri() == null || item.getUri().length()==0){
			item.setReason(1010);
		    throw new NetworkErrorException("Get uploadurl fail");
		}	
		long downloadsize = 0;
		if (DEBUG) { Log.d(TAG,"bytes uploaded so far:" + item.getBytes_so_far()); }
		if (DEBUG) { Log.d(TAG,"file length:" + file.length()); }
		// The saved bytes-so-far is the resume offset, and the file length is passed as the limit
		// on bytes sent in this call.
		downloadsize = upload(item.getUri(), file, item.getBytes_so_far(),file.length());
		if(interrupt ){   //interrupted by cmd
			downloadsize = -1;
			if (DEBUG) { Log.d(TAG,"upload interrupt by cmd."); }
		}else{
			if (DEBUG) { Log.d(TAG,"upload completed."); }
		}
		return downloadsize;
	}
	/**
	 * Returns 1 on a 201 reply or when startPos already equals the file length, and -1 only if
	 * uploadUrl is null; any error is logged and rethrown after all streams and the socket are
	 * closed.
	 */
	public long upload(String uploadUrl, File f, long startPos, long endPos) throws Exception {
        RandomAccessFile savedFile = null;
        BufferedOutputStream  bos = null;
        InputStream dis = null;
        Socket socket = null;
        long alreadyUploadedSize = startPos;
        pretime = System.currentTimeMillis();
        if (uploadUrl != null) {

            try {
                savedFile = new RandomAccessFile(f, "r");

                socket = new Socket();
                URL url = new URL(uploadUrl);
                String hostName = url.getHost();
                int port = url.getPort();
                // URL.getPort gives -1 when the URL has no explicit port, so 80 is used.
                if (port == -1) {
                    port = 80;
                }
                String filePath = url.getPath();
                if (url.getQuery() != null && url.getQuery().length() > 0) {
                    filePath = filePath + "?" + url.getQuery();
                }
                InetSocketAddress socketAddress = new InetSocketAddress(hostName, port);
                // Reads block for at most 50 seconds and the connect attempt for at most 30.
                socket.setSoTimeout(50000);
                socket.connect(socketAddress, 30000);

                bos = new BufferedOutputStream(socket.getOutputStream());
                dis = socket.getInputStream();


                StringBuilder reqPacket = new StringBuilder();
                String welsalinHeader = "Welsalin-Upload: progress";
                // A positive start offset switches the custom header to append mode for a resumed
                // upload.
                if (startPos > 0) {
                    welsalinHeader = "Welsalin-Upload: progress append";
                }

                setWatchDog();
                // Content-Length is only the remaining part, e.g. a 100000-byte file resumed at
                // 40000 declares 60000.
                long uploadFileBodySize = f.length() - startPos;
                reqPacket.append("PUT ")
                        .append(filePath)
                        .append(" HTTP/1.1\r\n")
                        .append("Host: ")
                        .append(hostName)
                        .append(":")
                        .append(port)
                        .append("\r\n")
                        .append("Connection: Close \r\n")
                        .append("Content-Length:")
                        .append(uploadFileBodySize)
                        .append("\r\n")
                        .append("Content-Type: text/plain; charset=\"UTF-8\"")
                        .append("\r\n")
                        .append(welsalinHeader)
                        .append("\r\n")
                        .append("User-Agent: WelsaLinUploadAgent \r\n\r\n");

                if (DEBUG) { Log.d(TAG,reqPacket.toString()); }

                bos.write(reqPacket.toString().getBytes());
                bos.flush();

                // With no remaining bytes the header has been sent but no body follows; an offset
                // past the end throws and an offset equal to the length counts as done.
                if (f.length() > startPos) { //can upload now
                    long currentUploadedSize = 0;
                    savedFile.seek(startPos);

                    int needReadSize =16384;

                    // The first read is capped so no more than endPos bytes are requested in
                    // total.
                    if (needReadSize > endPos)needReadSize = (int) endPos;

                    byte[] buffer = new byte[16384];
                    // A read returning -1 at end of file ends the loop, and needReadSize is reused
                    // to hold the count actually read.
                    while ((needReadSize =
                            savedFile.read(buffer, 0, needReadSize)) != -1) {
                        // Each chunk pushes the watchdog deadline back another 60 seconds.
                        setWatchDog();
                        if (interrupt) {
                            clearWatchDog();
                            throw new Exception("interrupt by user");
                        }
                        if(!NetworkUtils.isNetworkAvailable(context)){
                            item.setReason(1013);
                            throw new NetworkErrorException("ERROR_NETWORK_NOT_AVAILABLE");
                        }
                        // Records the offset after this chunk is written, so a resume restarts at
                        // the first chunk that was not yet written.
                        alreadyUploadedSize += needReadSize;
                        currentUploadedSize += needReadSize;
                        bos.write(buffer, 0, needReadSize);
                        bos.flush();
                        item.setBytes_so_far(alreadyUploadedSize);
                        // The division is safe because this branch needs a file longer than
                        // startPos; e.g. 3000000 of 12000000 bytes gives 25.
                        int process = (int) (alreadyUploadedSize * 100 / f.length());
                        long curtime = System.currentTimeMillis();
                        // Progress is published only when the byte count changed and at least 2000
                        // ms passed since the last update.
                        if (((alreadyUploadedSize != preuploadsize) &&
                        		(curtime - pretime) >= 2000)) {
                            if (DEBUG) Log.d(TAG,"already Uploaded size:" + alreadyUploadedSize);
                            pretime = curtime;
                            preuploadsize = alreadyUploadedSize;
                            this.publishProgress(process);
                        }
                        // The next read is shrunk to what remains of endPos; with endPos 40000 the
                        // reads are 16384, 16384 and then 7232, after which the loop breaks.
                        if (endPos > 0) {
                            if (currentUploadedSize >= endPos) {
                                break;
                            } else {
                                needReadSize = 16384;
                                if ((currentUploadedSize + needReadSize) > endPos) {
                                    needReadSize = (int) (endPos - currentUploadedSize);
                                }
                            }
                        }
                        // the server has already answered, stop sending
                        if (dis.available() > 0) {
                            break;
                        }
                    }
                    // After the loop, a single read of up to 5000 bytes is taken as the server
                    // reply.
                    bos.flush();
                    byte[] responseBytes = new byte[5000];
                    int len = dis.read(responseBytes);
                    responseBytes[len] = '\0';

                    if (DEBUG) { Log.d(TAG,new String(responseBytes)); }

                    // The reply is matched on its status line: 201 means the whole file arrived,
                    // 206 means a partial upload (reason 1012), and anything else sets reason 1004
                    // with the reply as the message.
                    if (new String(responseBytes).contains("HTTP/1.1 201 Created")) {
                        return 1;
                    } else if (new String(responseBytes).contains("HTTP/1.1 206 Partial Content")) {
                        if (DEBUG) { Log.d(TAG,"partial File uploaded");  }
                        item.setReason(1012);
                        throw new NetworkErrorException("partial File uploaded");
                    } else {
                        item.setReason(1004);
                        throw new NetworkErrorException(new String(responseBytes));
                    }
                } else if (f.length() != startPos) {
                    if (DEBUG) { Log.d(TAG,"have been uploaded before"); }
                    throw new IOException("have been uploaded before");
                } else {
                    if (DEBUG) { Log.d(TAG,"have been uploaded all data.Set success dierctly");  }
                    return  1;
                }
            } catch (Exception ex) {
                Log.printStackTrace(TAG, ex);
                throw ex;
            } finally {

                // Each close failure sets reason 1001, which replaces any reason set earlier in
                // this call.
                if (savedFile != null) {
                    try {
                        savedFile.close();
                    } catch (IOException e) {
                        item.setReason(1001);
                        Log.printStackTrace(TAG,e);
                    }
                }
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        item.setReason(1001);
                        Log.printStackTrace(TAG,e);
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        item.setReason(1001);
                        Log.printStackTrace(TAG,e);
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        item.setReason(1001);
                        Log.printStackTrace(TAG,e);
                    }
                }

            }
        }
        return -1;
	}
}
