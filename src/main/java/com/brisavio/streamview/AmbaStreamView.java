/*
 * Provides a GL surface view that shows a live stream, with drawing handed to a native YUV
 * renderer. Construction resets zoom and touch state, creates the renderer and loads the native
 * libraries. setRendererDensity then attaches the renderer, after which start and stop switch
 * between continuous and on-demand rendering.
 */
package com.brisavio.streamview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class AmbaStreamView extends GLSurfaceView
{
    protected final static String LOG_TAG = "AWCRC";
    final int IDLE=0;
    final int TOUCH=1;
    final int PINCH=2;
    
    private static boolean mInited = false;
    
    private float mPreviousX, mPreviousY;
    private float mPinchBase;
    
    private float mDensity;
    private float mScalePrev, mScaleCurr;
    
    private AmbaYuvRenderer mRenderer;
    
    private long mStartTime;

    private int  mTouchState;

    public AmbaStreamView(Context context) {
        super(context);
        reset();
        
        mRenderer = new AmbaYuvRenderer();
        initNDK();
    }

    public AmbaStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
        
        mRenderer = new AmbaYuvRenderer();
        initNDK();
    }
    
    private void initNDK() {
       // mInited is static, so the libraries load and nativeInit runs once per process however
       // many views are created; the layout editor skips this step.
       if (!isInEditMode() && !mInited) {
           mInited = true;
           System.loadLibrary("avcodec");
           System.loadLibrary("avformat");
           System.loadLibrary("avutil");
           System.loadLibrary("AwcrcNative");
           nativeInit();
        }
    }
    
    void reset() {
        mScalePrev = 1.f;
        mScaleCurr = 1.f;
        
        mTouchState = IDLE;
    }
    
    /**
     * GLSurfaceView accepts a renderer only once, and its render-mode and requestRender calls need
     * the GL thread this creates, so this must run once, before start, stop or setBackgroundColor.
     */
    public void setRendererDensity(float d) {
        mDensity = d;
        mRenderer.setScale(mScaleCurr);
        super.setRenderer(mRenderer);
    }
    
    /**
     * The native renderer is started before continuous drawing begins, and stop reverses the
     * order, ending continuous drawing before the renderer stops.
     */
    public void start() {
        mRenderer.start();
        
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
    
    public void stop() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mRenderer.stop();
    }
    
    public void setBackgroundColor(int color) {
        mRenderer.setBacgroundColor(color);
        requestRender();
    }
    
   
    private native void nativeInit();
}
