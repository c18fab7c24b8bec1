/*
 * Connects GLSurfaceView's renderer callbacks to native code: surface creation, resize and
 * per-frame drawing each call a matching native method on the GL thread. start and stop are called
 * by the owning view and change both mState and the native display state. Both of them and
 * onDrawFrame lock on the renderer, so a native start or stop never overlaps a frame being drawn.
 */
package com.brisavio.streamview;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * Rendering is implemented in native code.
 */
class AmbaYuvRenderer implements GLSurfaceView.Renderer {
    private final String LOG_TAG = "AWCRC";
    private final int STATE_IDLE    = 0;
    private final int STATE_DISPLAY = 1;
    
    /**
     * Only stop reads this, to skip the native stop when the renderer is already idle.
     */
    int mState;
    
    public AmbaYuvRenderer() {
        super();
        Log.i(LOG_TAG, "GLRenderer ctor");
        
        mState = STATE_IDLE;
    }
    
    //==================================
    // [Step 1] Called when surface is created
    //==================================
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(LOG_TAG, "GLRenderer onSurfaceCreated");
        
        rendererCreated();
    }
    private native void rendererCreated();
    
    //==================================
    // [Step 2] Called when surface changed
    //==================================
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i(LOG_TAG, "GLRenderer onSurfaceChanged ("+width+","+height+")");
        
        rendererResize(width,height);
    }
    private native void rendererResize(int width, int height);
    
    //==================================
    // [Step 3] Render frame
    //==================================
    @Override
    synchronized public void onDrawFrame(GL10 gl) {        
        rendererDrawFrame();
    }
    private native void rendererDrawFrame();
    
    synchronized public void start() {
        mState = STATE_DISPLAY;
        rendererStart();
    }
    private native void rendererStart();
    
    public void stop() {
        // The state check and update happen outside the lock, so only the native call itself is
        // serialized against onDrawFrame.
        if ( mState == STATE_IDLE ) return;
        mState = STATE_IDLE;
        
        synchronized (this) {
            rendererStop();
        }
    }
    private native void rendererStop();
    
    public void setBacgroundColor(int color) {
        rendererSetBackground(color);
    }
    private native void rendererSetBackground(int color);
    
    /**
     * These natives are public and called directly; AmbaStreamView calls setScale before the
     * renderer is attached to the view.
     */
    public native void setScale(float scale);
    public native void setRotation(int direction);
    public native void rotate(float x, float y);
    

}
