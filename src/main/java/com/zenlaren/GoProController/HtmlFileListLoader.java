/*
 * Lists media files from a camera's web directory pages over HTTP in the background and returns
 * them newest first. fetchHTMLFileList starts a LoadHtmlTask with the DCIM root URL. The task
 * reads the root page, picks out subfolder names, downloads each allowed subfolder page, and
 * passes the pages with their URLs to onReceiveData. That method groups links by their first eight
 * characters into HTMLFile entries and sorts them. onPostExecute drops the task from mTasks and
 * reports the result, while cancelAllTask walks mTasks to stop tasks still running.
 */
package com.zenlaren.GoProController;

import android.os.AsyncTask;

import com.midenor.boss.ctrl.BossListener;
import com.midenor.boss.model.BossDefine;
import com.midenor.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlFileListLoader
{
	/**
	 * Called from onPostExecute, which replaces a null result with an empty list, so the listener
	 * never receives null.
	 */
	public interface OnGetFilelistListener {
		void onGetFilelist(List<HTMLFile> filelist);
	};

	private String mFolderFilter = "";
	private static final String DATE_PATTERN = "<span[^<]*?date.*?>.*?</span>";
	private static final String SIZE_PATTERN = "<span[^<]*?size.*?>.*?</span>.*?<span.*?unit.*?>.*?</span>";
	private static final String FORMAT_PATTERN = "<.*?>";
	/**
	 * Matches three digits followed by one of the three folder names and a slash, so a match can
	 * be appended directly to the parent URL.
	 */
	private static final String PATH_PATTERN = "\\d{3}GOPRO/|\\d{3}DRIFT/|\\d{3}MEDIA/";
	private static final String ITEM_PATTERN = "<tr>.*?</tr>";
	private static final String LINK_PATTERN = "<a.*?link.*?>.*?</a>";
	private static final String ITEM_CHECK_PATTERN = ".*?link.*?size.*?";
	/**
	 * Applied with find(), so the match need not start at the link's first character, while the
	 * grouping name is always cut from the first eight characters.
	 */
	private static final String NAME_CHECK_PATTERN = "\\w{4}\\d{4}.*\\.\\w{3}";

	/**
	 * Called only when the background task produced null, that is, when an exception ended it.
	 */
	private BossListener.OnNoResponseListener mOnNoResponseListener;
	private class LoadHtmlTask extends AsyncTask<String, Integer, List<HTMLFile>>
	{
		private List<String> mPaths;
		private OnGetFilelistListener mOnGetFilelistListener;

		public LoadHtmlTask(OnGetFilelistListener ls)
		{
			this.mOnGetFilelistListener = ls;
		}

		/**
		 * Every occurrence in the page is added in page order, so a folder name that appears twice
		 * in the HTML gives two entries.
		 */
		public List<String> getChildPaths(String parentPath)
		{
			List<String> paths = new ArrayList<String>();
			Pattern pattern = Pattern.compile(PATH_PATTERN, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(parentPath);
			while(matcher.find()) {
				String item = matcher.group();
				paths.add(item);
			}

			return paths;
		}

		/**
		 * Reads the whole body into memory in 1024-byte chunks and decodes it as UTF-8; an
		 * IOException from connecting or reading propagates to doInBackground.
		 */
		public String getResponseHtml(String strUrl) throws IOException
		{
			String responseStr = new String();
			URL url = new URL(strUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.addRequestProperty("Accept-Encoding", "");
			connection.addRequestProperty("User-Agent", "");
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int ch;
			while((ch = input.read(buffer)) != -1) {
				baos.write(buffer, 0, ch);
			}
			baos.flush();
			responseStr = responseStr + new String(baos.toString("utf-8"));

			return responseStr;
		}

		@Override
		protected List<HTMLFile> doInBackground(String... params)
		{
			ArrayList<String> responseStrs = new ArrayList<String>();
			try {
				// The root URL ends with "/DCIM/", so appending a child such as "100GOPRO/" yields
				// that folder's page URL.
				String parentPath = params[0];
				String res = getResponseHtml(parentPath);
				List<String> paths = getChildPaths(res);
				mPaths = new ArrayList<String>();

				for(String path:paths) {													// 根据从主路径扫描到的子文件夹路径依次读取文件列表
					// A null or empty filter keeps every folder; otherwise String.matches requires
					// the whole folder name, slash included, to match the regex.
					if (null != mFolderFilter && mFolderFilter.length() > 0 && !path.matches(mFolderFilter)) {
						continue;
					}
					String currentPath = parentPath + path;
					mPaths.add(currentPath);
					String value = getResponseHtml(currentPath);
					responseStrs.add(value);
				}
				// mPaths and responseStrs are filled together, so index i in both refers to the
				// same folder; onReceiveData relies on that pairing.
				List<HTMLFile> list = onReceiveData(responseStrs, mPaths);					// 解析并归纳整理文件列表
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(List<HTMLFile> result)
		{
			super.onPostExecute(result);
			mTasks.remove(this);

			if (null == result) {
				result = new ArrayList<HTMLFile>();
				if (null != mOnNoResponseListener) {
					mOnNoResponseListener.onNoResponse();
				}
			}

			if (null != mOnGetFilelistListener) {
				mOnGetFilelistListener.onGetFilelist(result);
			}
		}

	}

	Comparator<HTMLFile> compHTMLFile = new Comparator<HTMLFile>() {
		@Override
		public int compare(HTMLFile lhs, HTMLFile rhs) {
			// Sorts by sortId descending, then by name descending on ties. For lhs 1000 and rhs
			// 2000 the difference is 1000, so 1 is returned and lhs goes after rhs.
			long result = rhs.getSortId() - lhs.getSortId();
			if (result > 0) {
				return 1;
			} else if (result == 0) {
				return rhs.getName().compareTo(lhs.getName());
			} else {
				return -1;
			}
		}
	};

	public List<HTMLFile> onReceiveData(List<String> responses, List<String> paths)
	{
		if (null == responses || null == paths) return null;
		List<HTMLFile> totalFileList = new ArrayList<HTMLFile>();
		for (int i = 0; i < responses.size(); i++) {													// 提取出描述每个文件的文本块并解析描述信息完善文件列表
			String response = responses.get(i);
			String path = paths.get(i);
			Map<String, HTMLFile> fileMap = new HashMap<String, HTMLFile>();
			List<HTMLFile> fileList = new ArrayList<HTMLFile>();
			// Line breaks and tabs are removed because '.' in these patterns does not match line
			// terminators, so a row split across lines would not match ITEM_PATTERN.
			response = response.replaceAll("\r", "");
			response = response.replaceAll("\n", "");
			response = response.replaceAll("\t", "");
			Pattern pattern = Pattern.compile(ITEM_PATTERN, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(response);
			while(matcher.find()) {
				String item = matcher.group();
				String link = "";
				String date = "";
				long lSize = 0;
				Pattern patternItemCheck = Pattern.compile(ITEM_CHECK_PATTERN, Pattern.CASE_INSENSITIVE);
				Matcher matcherItemCheck = patternItemCheck.matcher(item);
				// Rows without "link" followed later by "size" are skipped entirely.
				if (matcherItemCheck.find()) {
					Pattern patternLink = Pattern.compile(LINK_PATTERN, Pattern.CASE_INSENSITIVE);
					Matcher matcherLink = patternLink.matcher(item);
					if (matcherLink.find()) {
						String linkMatchStr = matcherLink.group();
						link = linkMatchStr.replaceAll(FORMAT_PATTERN, "").trim();
					}

					Pattern patternDate = Pattern.compile(DATE_PATTERN, Pattern.CASE_INSENSITIVE);
					Matcher matcherDate = patternDate.matcher(item);
					if (matcherDate.find()) {
						date = matcherDate.group().replaceAll(FORMAT_PATTERN, "").trim();
					}

					Pattern patternSize = Pattern.compile(SIZE_PATTERN, Pattern.CASE_INSENSITIVE);
					Matcher matcherSize = patternSize.matcher(item);
					if (matcherSize.find()) {
						String size = matcherSize.group().replaceAll(FORMAT_PATTERN, "").trim();
						// The unit letter is stripped and the number scaled in float, e.g. "1.5M"
						// gives 1.5 * 1048576 = 1572864. A size with no K, M or G suffix leaves
						// lSize at 0.
						if (size.matches(".*K")) {
							lSize = (long) (Float.valueOf(size.replace("K", "")) * 1024);
						} else if (size.matches(".*M")) {
							lSize = (long) (Float.valueOf(size.replace("M", "")) * 1024 * 1024);
						} else if (size.matches(".*G")) {
							lSize = (long) (Float.valueOf(size.replace("G", "")) * 1024 * 1024 * 1024);
						}
					}

					Pattern patternNameCheck = Pattern.compile(NAME_CHECK_PATTERN, Pattern.CASE_INSENSITIVE);
					Matcher matcherNameCheck = patternNameCheck.matcher(link);
					if (matcherNameCheck.find()) {
						// fileMap is rebuilt per folder, so "GOPR0001.MP4" and "GOPR0001.THM" in
						// the same folder merge under key "GOPR0001".
						String name = link.substring(0, 8);											// 默认名称来自文件的前八位标识符
						String extendName = link.substring(link.length() - 3, link.length());
						String linkUpcase = link.toUpperCase(Locale.getDefault());
						HTMLFile file = fileMap.get(name);
						if (null == file) {
							file = new HTMLFile();
							file.setName(name);
							fileMap.put(name, file);
							fileList.add(file);
						}
						// A link ending in THM only supplies the thumbnail URL; the continue skips
						// the size, date and main URL updates.
						if (linkUpcase.matches(".*THM")) {
							file.setThmUrl(path + link);
							continue;																// 缩略图文件不作为主文件加入列表
						} else if (linkUpcase.matches(".*JPG")) {
							file.setType(1);
						} else if (linkUpcase.matches(".*LRV") || linkUpcase.matches(".*MP4") || linkUpcase.matches(".*MOV")) {
							file.setType(0);
						}

						if (linkUpcase.matches(".*_THM\\..*")) {
							file.setSamllFileUrl(path + link);
						} else {
							// Locale.US makes month abbreviations parse in English whatever the
							// device locale is. If parsing fails, the create time keeps its
							// earlier value, and sortId copies it.
							SimpleDateFormat frm = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);// 从网页文本中读出的文件日期是"dd-MMM-yyyy HH:mm"格式
							file.setBigFileUrl(path + link);
							file.setSize(lSize);
							file.setExtendName(extendName);
		                    if (StringUtil.isNon(date)) {
							    file.setCreateTime(System.currentTimeMillis());
		                    } else {
		                        try {
		                            file.setCreateTime(frm.parse(date).getTime());
		                        } catch (ParseException e) {
		                            e.printStackTrace();
		                        }
		                    }
			                file.setSortId(file.getCreateTime());
						}
					}
				}
			}

			// Groups that never received a main file URL, such as those with only thumbnail links,
			// are left out.
			for (HTMLFile item : fileList) {
				if (!StringUtil.isNon(item.getBigFileUrl())) {
					totalFileList.add(item);
				}
			}
		}

		Collections.sort(totalFileList, compHTMLFile);												// 根据文件创建时间排序，较新的在较上位置
		return totalFileList;
	}

	public void setOnNoResponseListener(BossListener.OnNoResponseListener ls)
	{
		this.mOnNoResponseListener = ls;
	}

	private final LinkedList<LoadHtmlTask> mTasks = new LinkedList<LoadHtmlTask>();
	public HtmlFileListLoader(String folderFilter)
	{
		this.mFolderFilter = folderFilter;
	}

	/**
	 * cancel(true) also interrupts a running task; a cancelled AsyncTask gets onCancelled instead
	 * of onPostExecute, so neither listener is called for it.
	 */
	public void cancelAllTask()
	{
		for (int i = 0; i < mTasks.size(); i++) {
			LoadHtmlTask task = mTasks.get(i);
			if(task != null) {
				task.cancel(true);
			}
		}
	}

	public void fetchHTMLFileList(OnGetFilelistListener ls){
		String path = BossDefine.FILE_PATH + "/DCIM/";
		LoadHtmlTask task = new LoadHtmlTask(ls);
		mTasks.add(task);
		// A new cached thread pool is created for every call, so tasks from repeated calls run in
		// parallel rather than queuing.
		task.executeOnExecutor(Executors.newCachedThreadPool(), path);
	}
}
