/*
 * Builds lists of music as NetdiskFile entries that carry only a display name and a local path.
 * One list comes from the device media store's external audio table and the other from the files
 * in the app's music directory.
 */
package com.welvirix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ScanMusic {
    //扫描歌曲
    public ArrayList<NetdiskFile> getLocalMusic(Context mContext) {
        ArrayList<NetdiskFile> arrayList = new ArrayList<NetdiskFile>();
        ContentResolver resolver = mContext.getContentResolver();
        // Asks for every column of every external audio row, with no filter and the provider's
        // default order.
        Cursor cursor = resolver.query(
                //音频地址（音频来源）
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                //有那些列
                null,
                //过滤掉那些
                null,
                //条件的实际值
                null,
                //排序
                null);
        // A null cursor leaves the result empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NetdiskFile model = new NetdiskFile();

                // 赋值歌名
                String music_name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));

                // 赋值艺术家
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));

                // 路径
                String url = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                // 跳过foream文件夹中的文件
                if (!url.toLowerCase(Locale.US).contains("welvirix")) {
                    // Only rows whose lowercased path lacks the fixed marker string are kept, so
                    // the app's own files are left out; the artist value is read but not stored.
                    model.setName(music_name);
                    model.setLocalPath(url);
                    arrayList.add(model);
                }
            }
            System.out.println(arrayList.size());
        }
        return arrayList;
    }

    /**
     * A missing or unreadable directory makes list() return null, which the loop condition turns
     * into an empty result.
     */
    public ArrayList<NetdiskFile> getRecommandMusic() {
        ArrayList<NetdiskFile> arrayList = new ArrayList<NetdiskFile>();

        File varSharePath = new File(FileUtil.getMusicPath());
        String[] list = varSharePath.list();
        for (int i = 0; list != null && i < list.length; i++) {
            // Matches "mp3" anywhere in the file name, and every ".mp3" is stripped from the
            // display name, so "song.mp3" becomes "song".
            if (list[i].contains("mp3")) {
                NetdiskFile info = new NetdiskFile();
                info.setName(list[i].replace(".mp3", ""));
                info.setLocalPath(FileUtil.getMusicPath() + "/" + list[i]);
                arrayList.add(info);
            }
        }

        return arrayList;
    }

}
