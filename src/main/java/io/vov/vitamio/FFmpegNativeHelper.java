/*
 * Builds ffmpeg command lines and runs them in-process through a native library. The builders
 * append strings to a caller-supplied queue in the order they must run, because later commands
 * read files written by earlier ones. ffmpegRunCommand turns one command string into an argv array
 * for the native ffmpegRun, while startService hands a command to a service in the caller's own
 * package. One shared instance is created on the first getInstance call.
 */
package io.vov.vitamio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.vov.vitamio.utils.ContextUtils;
import io.vov.vitamio.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Queue;

public class FFmpegNativeHelper {

    public static FFmpegNativeHelper mFFmpegNativeHelper = null;

    static {
        // Runs once when the class is first used. libffmpeg.so is loaded before libffmpegjni.so,
        // so its symbols are already present when the wrapper loads. System.load throws
        // UnsatisfiedLinkError if either file is missing from the libs folder.
        String LIB_ROOT = ContextUtils.getDataDir() + "libs" + '/';
        Log.e("LIB ROOT: %s", LIB_ROOT);

        System.load(LIB_ROOT + "libffmpeg.so");
        System.load(LIB_ROOT + "libffmpegjni.so");
    }

    private Queue<String> cmdQueue;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static FFmpegNativeHelper getInstance(){
        if (mFFmpegNativeHelper == null){
            mFFmpegNativeHelper = new FFmpegNativeHelper();
        }
        return mFFmpegNativeHelper;
    }

    public String getCropVideoCmd(Context ctx, String inputPath, String outputPath, String startTime, String duration, int inteval){
        // Both streams are copied without re-encoding. For example, start "5", duration "10" and
        // inteval 10 give "ffmpeg -y -ss 5 -t 10 -i in.mp4 -vcodec copy -acodec copy -t 10
        // out.mp4".
        String cmd = "ffmpeg -y -ss %s -t %s -i %s -vcodec copy -acodec copy -t %d %s";
        return String.format(cmd, startTime, duration, inputPath, inteval, outputPath);
    }

    @Deprecated
    public void getCmd_vedio_add_music(Queue<String> que, boolean haveOrig, String musicPath, String inputPath,String outPutpath , String cachePath, List<Integer> colorList, int videoTime) {
        String tempaviPath = cachePath + "temp.avi";
        String tempmp4Path = cachePath + "temp.mp4";
        String newMusicPath = cachePath + "temp.mp3";

        FileUtils.copyFile(musicPath, newMusicPath, true);
        String converttempAviCmd = "ffmpeg -y -i " + inputPath + " -vcodec copy -an " + tempaviPath;
        String convertToVideoCmd = "ffmpeg -y -i %s -i %s -vcodec copy -acodec copy -t " + videoTime + " %s";

        que.offer(converttempAviCmd);
        que.offer(String.format(convertToVideoCmd, tempaviPath, newMusicPath, outPutpath));

        // sepia colour mix
        if (colorList != null && colorList.size() != 0) {
            String color = ".3588:.7044:.1368:0:.2990:.5870:.1140:0:.2392:.4696:.0912";
            String colormixerCmd = "ffmpeg -y -i " + tempmp4Path +" -vf colorchannelmixer=" + color + " -strict -2 -t " + videoTime + " " + outPutpath;
            que.offer(colormixerCmd);
        }
    }

    public void cmd_vedio_add_music(Queue<String> que, boolean haveOrig, String musicPath, String inputPath, String outPutpath,
                                    String cachePath, List<Integer> colorList, int videoTime) {
        String newMusicPath = cachePath + "temp.mp3";
        FileUtils.copyFile(musicPath, newMusicPath, true);
        // With colours, the mix goes to an intermediate file that the colour pass then reads;
        // without them, the mix writes straight to the final path. The intermediate is deleted
        // first because these mix commands lack -y.
        String mixOutPath = (colorList != null && colorList.size() != 0) ? cachePath + "temp_mix.mp4" : outPutpath;
        if (!mixOutPath.equals(outPutpath)) {
            new File(mixOutPath).delete();
        }

        if (haveOrig){
            // Input 0 is the music and input 1 is the video. amerge joins both audio streams into
            // four channels, pan folds channels 0+2 into left and 1+3 into right, and the video of
            // input 1 is copied.
            String cmd_have_oraignal_audio = "ffmpeg -i %s -i %s -filter_complex [0:a][1:a]amerge,pan=stereo:c0<c0+c2:c1<c1+c3[out] -map 1:v -map [out] -c:v copy -strict -2 %s";
            cmd_have_oraignal_audio = String.format(cmd_have_oraignal_audio, newMusicPath, inputPath, mixOutPath);
            que.offer(cmd_have_oraignal_audio);
        }else {
            // The music supplies the only audio track, and -t cuts the result to videoTime
            // seconds.
            String cmd_no_orignal_audio = "ffmpeg -i %s -i %s -c:v libx264 -c copy -aspect 16:9 -r 30 -t %d %s";
            cmd_no_orignal_audio = String.format(cmd_no_orignal_audio, newMusicPath, inputPath, videoTime, mixOutPath);
            que.offer(cmd_no_orignal_audio);
        }


        // sepia colour mix
        if (colorList != null && colorList.size() != 0) {
            String color = ".3588:.7044:.1368:0:.2990:.5870:.1140:0:.2392:.4696:.0912";
            String colormixerCmd = "ffmpeg -y -i " + mixOutPath +" -vf colorchannelmixer=" + color + " -strict -2 -t " + videoTime + " " + outPutpath;
            que.offer(colormixerCmd);

        }
    }

    public void startService(Context ctx, String cmd) {
        Intent mCurIntent = new Intent("com.welvirix.service.RunFFmpegService");
        mCurIntent.putExtra("EXTRA_FFMPEG_CMD", cmd);
        mCurIntent.setPackage(ctx.getPackageName());
        ctx.startService(mCurIntent);
    }

    @SuppressLint("NewApi")
    public int ffmpegRunCommand(final Context ctx, String command) {
        if (command.isEmpty()) {
            return 1;
        }

        // Parse command line options
        String[] array = command.split(" ");

        for (int i = 0; i < array.length; i++) {
            Log.d("ffmpeg-jni", array[i]);
        }

        int retval = ffmpegRun(array.length, array);

        return retval;
    }

    private static native boolean loadFFmpeg_native(String ffmpegJobj);

    public native int ffmpegRun(int argc, String[] argv);
}
