/*
 * Plans an edit of one or more clips into a single output file. getCmdQue builds an ordered queue
 * of ffmpeg commands: crop, retime, concatenate, add music, then overlay the watermark. Each stage
 * reads the path the previous stage recorded. A stage that is skipped points its output path at
 * its input, so the chain still resolves. Stages share state: the speed step clears haveOrigAudio,
 * which selects the music command, and the concat step sums totalLength, which sets the trim and
 * the watermark timing.
 */
package io.vov.vitamio;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import io.vov.vitamio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class MediaInfo {

    /**
     * Times are in seconds. A cutendTime of 0 means the whole source is used, and a speed of 0 or
     * 1 means it is unchanged.
     */
    public static class MediaPart{
        public String srcPath;
        public int cutstartTime;
        public int cutendTime;
        public float speed = 1;
        public int index;
        public int nextMedaiPartIndex;
        public int mergePerform;

        public String tempCropPath;
        public String tempSpeedPath;

        public MediaPart(){
            // Reads the static dealDir, so a part must be created after its MediaInfo, since each
            // constructor overwrites that directory.
            tempCropPath = dealDir + "/crop_" + getRandomNum() + ".mp4";
            tempSpeedPath = dealDir + "/speed_" + getRandomNum() + ".mp4";
        }
    }

    public List<MediaPart> widgets = new ArrayList<>();
    public String musicPath;
    public String outPath;
    /**
     * Cleared by getSpeedList when any part is retimed, because the retime command drops audio
     * with -an.
     */
    private boolean haveOrigAudio = true;
    private int totalLength = 0;
    private Queue<String> mCmdQue;

    // working directory for temporary files
    public static String dealDir;

    public String tempConcatPath ;
    public String maskPath;
    public String watermarkFilePath;

    private String temptxtPath;

    public MediaInfo(String outpath,String dealPath,String videofilePath){
        outPath = outpath;
        watermarkFilePath = videofilePath;
        dealDir = dealPath;

        tempConcatPath = dealDir + "/concat_" + getRandomNum() + ".mp4";
        maskPath = dealDir + "/mask_" + getRandomNum() + ".mp4";
        temptxtPath = dealDir + "/video_list_info.txt";
    }

    /**
     * The call order matters. Cropping and retiming replace part paths and set haveOrigAudio,
     * concatenation fixes tempConcatPath and totalLength, and music and watermark read those
     * values. Throws only from file I/O while the concat list is written.
     */
    public Queue getCmdQue() throws Exception{
        mCmdQue = new LinkedList<String>();
        getCropList();
        getSpeedList();
        getConcatList();
        getAddMusic();
        getWatermark();
        return mCmdQue;
    }

    public void getCropList(){
        for (MediaPart info : widgets) {
            if (info.cutendTime != 0){
                String cmd = "ffmpeg -y -ss %s -t %s -i %s -vcodec copy -acodec copy -t %d %s";
                int length = info.cutendTime - info.cutstartTime;
                // For example, start 5 and end 15 give a length of 10, so the command uses -ss 5
                // -t 10 and writes tempCropPath.
                cmd = String.format(cmd, info.cutstartTime, length, info.srcPath, length, info.tempCropPath);
                mCmdQue.offer(cmd);
            }else {
                info.tempCropPath = info.srcPath;
            }
        }
    }


    public void getSpeedList(){
        boolean isSpeedUp = isContainsSpeedUp();
        for (MediaPart info : widgets) {
            // If any part changes speed, each unchanged part is forced to 1.01. Every part then
            // goes through the same setpts re-encode and loses its audio before the stream-copy
            // concat.
            if (isSpeedUp && (info.speed == 1 || info.speed == 0)){
                info.speed = 1.01f;
            }
            if (info.speed != 1 && info.speed != 0){
                Log.e("speed", "" + info.speed);
                DecimalFormat fnum = new DecimalFormat("##0.00");
                // Speed 2 gives "0.50", so setpts=0.50*PTS halves the timestamps. Speed 0.5 gives
                // "2.00".
                String videoSpeed = fnum.format(1.0/info.speed);
                String audioSpeed = fnum.format(info.speed);
                String cmd = "ffmpeg -y -i %s -vf setpts=" + videoSpeed + "*PTS -an -strict -2 %s";
                cmd = String.format(cmd,info.tempCropPath,info.tempSpeedPath);
                mCmdQue.offer(cmd);
                // 如果变速会导致音频丢失
                haveOrigAudio = false;
            }else {
                info.tempSpeedPath = info.tempCropPath;
            }
        }
    }

    /**
     * Returns true as soon as any part has a speed other than 0 or 1, including values below 1.
     */
    public boolean isContainsSpeedUp(){
        boolean contains;
        for (MediaPart info : widgets) {
            if (info.speed != 1 && info.speed != 0){
                contains = true;
                return contains;
            }
        }
        return false;
    }

    public void getConcatList() throws Exception{
        // An empty list also takes this branch. -safe 0 lets the list hold absolute paths, and -c
        // copy joins the parts without re-encoding.
        if (widgets != null && widgets.size() != 1){
            String concatcmd = "ffmpeg -y -f concat -safe 0 -i %s -c copy %s";
            String vedioList = "";
            File file = new File(temptxtPath);
            if (file.exists()) file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            for (MediaPart info : widgets) {
                vedioList += "file '" + info.tempSpeedPath + "'";
                vedioList += "\n";
                // A speed of 0 is set to 1 because the float division below would otherwise give
                // infinity.
                if (info.speed == 0){
                    info.speed =1;
                }
                // The int cast truncates: 7 seconds at 1.01 gives 6.93, which becomes 6.
                int length = (int) (getCutLength(info) / info.speed);
                totalLength += length;
            }
            byte[] bytes = vedioList.getBytes();
            fos.write(bytes);
            fos.close();
            concatcmd = String.format(concatcmd,temptxtPath,tempConcatPath);
            mCmdQue.offer(concatcmd);
        }else if (widgets.size() == 1){
            if (widgets.get(0).speed == 0){
                widgets.get(0).speed =1;
            }
            int length = (int) (getCutLength(widgets.get(0)) / widgets.get(0).speed);
            totalLength += length;
            // A single part needs no concat command, so its retimed file serves as the concat
            // output.
            tempConcatPath = widgets.get(0).tempSpeedPath;
        }
    }

    /**
     * Returns seconds. Without a cut, it reads the duration in milliseconds, so "12500" becomes
     * 12. Missing metadata or any exception yields 0, and the retriever is always released.
     */
    private static int getCutLength(MediaPart info){
        if (info.cutendTime != 0) return info.cutendTime - info.cutstartTime;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.srcPath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception e) { }
        }
    }


    public void getAddMusic(){
        if (musicPath == null || !new File(musicPath).exists()){
            maskPath = tempConcatPath;
        }else{
            // Spaces are stripped because ffmpegRunCommand splits arguments on spaces. "/sd/my
            // song.mp3" is copied once to "/sd/mysong.mp3".
            String newPath = musicPath.replaceAll(" ","");
            if (musicPath.contains(" ")  && !new File(newPath).exists()){
                FileUtils.copyFile(musicPath, newPath, false);
            }
            musicPath = newPath;
            if (new File(musicPath).exists()){
                if (haveOrigAudio){
                    String cmd_have_oraignal_audio = "ffmpeg -y -i %s -i %s -filter_complex [0:a][1:a]amerge,pan=stereo:c0<c0+c2:c1<c1+c3[out] -map 1:v -map [out] -c:v copy -strict -2 %s";
                    cmd_have_oraignal_audio = String.format(cmd_have_oraignal_audio, musicPath, tempConcatPath, maskPath);
                    mCmdQue.offer(cmd_have_oraignal_audio);
                }else {
                    String cmd_no_orignal_audio = "ffmpeg -y -i %s -i %s -c:v libx264 -c copy -aspect 16:9 -r 30 -t %d %s";
                    // Without the original audio, -t trims the output to the summed length of all
                    // parts.
                    cmd_no_orignal_audio = String.format(cmd_no_orignal_audio, musicPath, tempConcatPath, totalLength, maskPath);
                    mCmdQue.offer(cmd_no_orignal_audio);
                }
            }
        }
    }

    private void getWatermark(){
        // The overlay is enabled for t at or above totalLength - 3, so for a 20-second result it
        // shows from second 17, centred on the frame.
        int fromAddPictureTime = totalLength - 3;
        int during = totalLength -4;
        if (watermarkFilePath == null){
            // With no watermark, the caller finds the final file through outPath.
            outPath = maskPath;
        }else {
            String cmd = "ffmpeg -y -i %s -i %s -filter_complex overlay=x=(main_w-overlay_w)/2:y=(main_h-overlay_h)/2:enable='lte(%d,t)' -strict -2 %s";
            cmd = String.format(cmd,maskPath,watermarkFilePath,fromAddPictureTime,outPath);
            mCmdQue.add(cmd);
        }
    }


    /**
     * Some paths may be aliases of source or output files. deleteFile(String) refuses to remove
     * those.
     */
    public void deleteTempPath(){
        deleteFile(temptxtPath);
        deleteFile(tempConcatPath);
        deleteFile(maskPath);
        for (MediaPart info : widgets) {
            deleteFile(info.tempCropPath);
            deleteFile(info.tempSpeedPath);
        }
    }

    public boolean deleteFile(File f){
        boolean deleteSucess = false;
        if(f!= null && f.exists()){
            if (!f.isDirectory()){
                deleteSucess = f.delete();
            }
        }
        return deleteSucess;
    }

    /**
     * Skips the output path and every part's source path, so stages that passed their input
     * through are never deleted.
     */
    public boolean deleteFile(String f){
        boolean deleteSucess = false;
        if (!f.equals(outPath)){
            for (MediaInfo.MediaPart info : widgets) {
                if (info.srcPath.equals(f)){
                    return deleteSucess;
                }
            }
            if (f != null && f.length() > 0){
                deleteSucess = deleteFile(new File(f));
            }
        }
        return deleteSucess;
    }

    public static String getRandomNum(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Fourteen timestamp digits to the second, followed by a random number from 0 to 999.
        // Names made within the same second differ only by that random part.
        String str = formatter.format(curDate) + new Random().nextInt(1000);
        return str;
    }

}
