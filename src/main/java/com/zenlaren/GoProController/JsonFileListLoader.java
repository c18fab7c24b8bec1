/*
 * Lists camera media by fetching a JSON directory listing over HTTP and then each child folder's
 * listing, on a background AsyncTask. fetchHTMLFileList starts a LoadHtmlTask and records it in
 * mTasks. The task's doInBackground gets the root listing (getResponseHtml, getChildPaths),
 * optionally filters the folder names with the regex given to the constructor, and fetches each
 * folder's listing. It then passes the texts and folder URLs to onReceiveData, which builds
 * HTMLFile entries sorted newest first. onPostExecute removes the task from mTasks and hands the
 * list to the listener, or an empty list plus a no-response callback when anything failed.
 */
package com.zenlaren.GoProController;

import android.os.AsyncTask;

import com.midenor.A9boss.ctrl.A9BossController;
import com.midenor.boss.ctrl.BossListener;
import com.midenor.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileListLoader {
    
    private BossListener.OnNoResponseListener mOnNoResponseListener;
    private static final String FILES_KEY = "files";
    // 文件名判断基本规则，去除文件名中不合规名称
    private static final String NAME_CHECK_PATTERN = "\\w{4}\\d{4}.*\\.\\w{3}";
    /**
     * Regex that folder names must match in full; an empty or null filter lets every folder
     * through.
     */
    private String mFolderFilter = "";
    


    public JsonFileListLoader(String pathFilter) {
        mFolderFilter = pathFilter;
    }

    /**
     * data and rootPaths are parallel lists: entry i of data is the JSON text fetched from URL i
     * of rootPaths, so rootPaths must be at least as long as data. Returns null if either is null;
     * a folder whose JSON fails to parse adds no entries, and the rest still go in.
     */
    public List<HTMLFile> onReceiveData(List<String> data, List<String> rootPaths) {
        List<HTMLFile> totalFileList = null;
        if (data == null || rootPaths == null)
            return totalFileList;
        
        totalFileList = new ArrayList<HTMLFile>();
        for (int i = 0; i < data.size(); i++) {
            String html = data.get(i);
            String path = rootPaths.get(i);
            new HashMap<String, String>();
            List<HTMLFile> htmlFiles = new ArrayList<HTMLFile>();
            //去除JSON字符串中的无意义制表符
            html = html.replaceAll("\r", "")
                       .replaceAll("\n", "")
                       .replaceAll("\t", "");
            
            JSONObject object;
            try {
                object = new JSONObject(html);
                // getJSONArray throws JSONException when the key is missing; the catch below then
                // skips this folder.
                JSONArray array = object.getJSONArray(FILES_KEY);
                if(array != null) {
                    for(int j = 0; j < array.length(); j++) {
                        String href = array.getString(j);
                        if(href.matches(NAME_CHECK_PATTERN)) {
                            HTMLFile htmlFile = new HTMLFile();
                            
                            // The uppercase copy makes the extension checks ignore case, so
                            // "a.mp4" and "A.MP4" are treated alike.
                            String hrefUpCase = href.toUpperCase(Locale.getDefault());
                            // The name pattern guarantees at least 12 characters, so both
                            // substrings stay in range; "ABCD0123.JPG" gives extension "JPG" and
                            // name "ABCD0123".
                            String extendName = href.substring(href.length()-3, href.length());// 文件扩展名
                            String name = href.substring(0, 8);// 文件名
                            htmlFile.setName(name);
                            htmlFile.setBigFileUrl(path + href);
                            htmlFile.setExtendName(extendName);
                            // JPG gives type 1, and LRV, MP4 or MOV give type 0; any other
                            // extension keeps HTMLFile's default type.
                            if (hrefUpCase.matches(".*JPG")) {
                                htmlFile.setType(1);
                            } else if (hrefUpCase.matches(".*LRV") ||
                                    hrefUpCase.matches(".*MP4") ||
                                    hrefUpCase.matches(".*MOV")) {
                                htmlFile.setType(0);
                            }
                            // Checked after the extension, so a thumbnail such as
                            // "ABCD0123_THM.JPG" ends up as type -1 even though it was first set
                            // to 1.
                            if (hrefUpCase.matches(".*_THM\\..*")) {
                                htmlFile.setType(-1);
                            }
                            try {
                                // The sort key is every digit in the full URL, host included,
                                // joined together: ".../DCIM/100X/ABCD0123.JPG" adds "1000123"
                                // after the host's digits. If there are no digits, or too many for
                                // a long, parseLong throws and the sort id keeps its default.
                                htmlFile.setSortId(Long.parseLong((path + href).replaceAll("\\D", "")));
                            } catch (Exception e) {
                            }
                            htmlFiles.add(htmlFile);
                        }
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            for (HTMLFile child : htmlFiles) {
                // 跳过没有下载地址的文件
                if (!StringUtil.isNon(child.getBigFileUrl())) {
                    totalFileList.add(child);
                }
            }
        }

        Collections.sort(totalFileList, compHTMLFile);
        
        return totalFileList;
    }
    
    /**
     * Orders by sortId descending, so higher digit strings come first; equal ids fall back to
     * names in reverse order.
     */
    Comparator<HTMLFile> compHTMLFile = new Comparator<HTMLFile>() {

        @Override
        public int compare(HTMLFile lhs, HTMLFile rhs) {
            long result = (rhs.getSortId() - lhs.getSortId());
            return (result > 0 ? 1 : (result == 0 ? rhs.getName().compareTo(lhs.getName()) : -1));
        }
    };
    

    /**
     * Tasks started by fetchHTMLFileList; onPostExecute removes each one when it finishes.
     */
    private final LinkedList<LoadHtmlTask> mTasks = new LinkedList<LoadHtmlTask>();

    /**
     * 取消掉当前所有开启的线程任务
     */
    public void cancelAllTask() {
        for(int i = 0; i < mTasks.size(); i++) {
            LoadHtmlTask task = mTasks.get(i);
            if(task != null){
                // cancel(true) also interrupts a task that is already running, so a blocking
                // network read in it can be cut short.
                task.cancel(true);
            }
        }
    }
    
    /**
     * 获取文件列表的对外接口
     * @param ls 加载文件列表完成后的回调接口，获取加载后的文件列表
     */
    public void fetchHTMLFileList(OnGetFilelistListener ls) {
        // The A9 camera's address (a9.host or 10.98.32.1). This listing's "files" array holds
        // folder names, not media files.
        String path = A9BossController.host() + "/DCIM/";
        LoadHtmlTask task = new LoadHtmlTask(ls);
        mTasks.add(task);
        // Each call gets its own new cached thread pool, so fetches started by separate calls can
        // run at the same time.
        task.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{path});
    }

    public void setOnNoResponseListener(BossListener.OnNoResponseListener ls) {
        mOnNoResponseListener = ls;
    }

    private class LoadHtmlTask extends AsyncTask<String, Integer, List<HTMLFile>> {
        
        /**
         * Folder URLs, each ending in "/", in the same order as the response texts passed
         * alongside them to onReceiveData.
         */
        private List<String> mPaths;
        private OnGetFilelistListener mOnGetFilelistListener;
        
        public LoadHtmlTask(OnGetFilelistListener ls) {
            mOnGetFilelistListener = ls;
        }
        
        //返回一个json数据  解析出里面的子路径
        public List<String> getChildPaths(String html) {
            List<String> paths = new ArrayList<String>();
            JSONObject object;
            try {
                object = new JSONObject(html);
                JSONArray array = object.getJSONArray(FILES_KEY);
                if(array != null) {
                    for(int i = 0; i < array.length(); i++) {
                        paths.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return paths;
        }

        /**
         * Reads the whole body into memory and decodes it as UTF-8; a connect or read that takes
         * over 10 seconds, or an HTTP error status, makes it throw IOException.
         */
        public String getResponseHtml(String strUrl) throws IOException {
            String responseStr = new String();
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.addRequestProperty("Accept-Encoding", "");
            connection.addRequestProperty("User-Agent", "");
            
            // 按utf-8解码，避免乱码
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len = 0;
            while((len=in.read(data))!=-1){
                   baos.write(data, 0, len);
            }
            baos.flush();
            return responseStr + baos.toString("utf-8");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<HTMLFile> doInBackground(String... url) {
            List<String> responseStrs = new ArrayList<String>();
            try {
                // The folder name is appended directly, so this URL must end in "/": host +
                // "/DCIM/" with folder "100X" gives host + "/DCIM/100X/".
                String parentUrl = url[0];
                String responseStr = getResponseHtml(parentUrl);
                
                List<String> paths = getChildPaths(responseStr);
                
                /**
                 * 获取响应的界面file数据
                 */
                mPaths = new ArrayList<String>();
                for (String path : paths) {
                    // The filter must match the whole folder name, because String.matches is used.
                    if (mFolderFilter != null && mFolderFilter.length() > 0 && !path.matches(mFolderFilter)) {
                        continue;
                    }
                    String currentPath = parentUrl + path + "/";
                    mPaths.add(currentPath);
                    // Folders are fetched one after another; if one fetch fails, the whole listing
                    // fails and null is returned.
                    String value = getResponseHtml(currentPath);
                    responseStrs.add(value);
                }
                // 将读取的原始json数据进行处理，获取可用的列表项
                List<HTMLFile> result = onReceiveData(responseStrs, mPaths);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null marks a failed fetch for onPostExecute; an empty but successful listing returns
            // an empty list instead.
            return null;
        }

        @Override
        protected void onPostExecute(List<HTMLFile> result) {
            super.onPostExecute(result);
            mTasks.remove(this);
            
            // Only a null result fires onNoResponse; the list listener still gets called with an
            // empty list afterwards.
            if (result == null) {
                result = new ArrayList<HTMLFile>();
                if (mOnNoResponseListener != null) {
                        mOnNoResponseListener.onNoResponse();
                }
            }
            if (mOnGetFilelistListener != null) {
                mOnGetFilelistListener.onGetFilelist(result);
            }
        }
    }

    //文件列表加载完成的回调接口
    public interface OnGetFilelistListener {
        /**
         * Called on the main thread from onPostExecute, and never with null.
         */
        public void onGetFilelist(List<HTMLFile> fileList);
    }

}
