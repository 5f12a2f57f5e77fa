/*
 * A fragment that hosts a GLSurfaceView and passes rendering, touches and teardown to native code.
 * The static instance lets only one fragment at a time own a view; later fragments get no view.
 * SetGLSurfaceViewRect places the GL view's parent frame using fractions of the display size.
 */
package com.torverel.ivorysdk.core;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IvoryDebugFragment extends Fragment {
	/**
	 * Set in onCreateView by the fragment that gets the view, and cleared in onDestroyView only by
	 * that same fragment.
	 */
	public static IvoryDebugFragment instance = null;
	
	private GLSurfaceView _glSurfaceView = null;

	/**
	 * The arguments are fractions of the display in pixels. Example: on a 1080-pixel-wide display,
	 * w = 0.5 gives a width of 540 and x = 0.25 gives a left margin of 270. This does nothing
	 * before a view exists, and it needs the fragment to be attached to an activity.
	 */
	public void SetGLSurfaceViewRect(float x, float y, float w, float h) {
		if (_glSurfaceView != null) {
			FrameLayout layout = (FrameLayout)_glSurfaceView.getParent();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			int framewidth = (int)(w * displayMetrics.widthPixels);
			int frameheight = (int)(h * displayMetrics.heightPixels);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(framewidth, frameheight);
			lp.leftMargin = (int)(x * displayMetrics.widthPixels);
			lp.topMargin = (int)(y * displayMetrics.heightPixels);
			
			layout.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Besides pausing the GL thread, this also calls native teardown on every pause, not only
		// in onDestroyView.
		if (_glSurfaceView != null) {
			_glSurfaceView.onPause();
            nativeOnDestroy();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (_glSurfaceView != null) {
			_glSurfaceView.onResume();
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

		PlatformHelper.Instance.LogNative("IvoryDebugFragment.onDestroyView() has been called.");
        // A second fragment, refused a view, leaves the first one's native state and instance alone.
        if (instance != this) {
            return;
        }
        nativeOnDestroy();
        instance = null;
    }

    private native void nativeOnDestroy();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// A second fragment returns no view and leaves instance pointing at the first one.
		if (instance != null) {
            PlatformHelper.Instance.LogErrorNative("Trying to create a second IvoryDebugFragment!");
            return null;
        }

        // The slot is claimed before the GL check, so even a device without OpenGL ES 2 keeps this
        // fragment as the owner until its view is destroyed.
        instance = this;

		// Check if the system supports OpenGL ES 2.0.
		final int reqGlEsVersion = PlatformHelper.Instance.GetReqGlEsVersion();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means version
		// 2.0 or higher.
		if (reqGlEsVersion >= 0x20000) {
            PlatformHelper.Instance.LogWarningNative("This device support OpenGL ES " + Integer.toHexString(reqGlEsVersion));
			view = inflater.inflate(R.layout.ivorydebugfragment, container, false);
			
			_glSurfaceView = view.findViewById(R.id.glSurfaceViewID);
			_glSurfaceView.setEGLContextClientVersion(2);
			_glSurfaceView.setRenderer(new RendererWrapper());
			
			view.setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event)
					{
                    	// Every event sends its position first, so native code has the point
                    	// before the down or up state changes; a cancelled gesture ends as up.
                    	// Returning true keeps the whole gesture in this view.
                    	nativeOnTouch(event.getX(), event.getY());
                    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    		nativeOnTouchDown(true);
                    	} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    		nativeOnTouchDown(false);
                    	}
                    	return true;
					}
				}
			);
		} else {
            PlatformHelper.Instance.LogErrorNative("This device does not support OpenGL ES 2.");
		}
		
		return view;
	}
	
     /**
      * GLSurfaceView calls these methods on its own render thread, not on the UI thread, and each
      * one only passes the call on to native code.
      */
     public class RendererWrapper implements GLSurfaceView.Renderer {
		 public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		 	nativeOnSurfaceCreated();
         }
	
		 /**
		  * The width and height are the surface size in pixels, not the fractions used by
		  * SetGLSurfaceViewRect.
		  */
		 public void onSurfaceChanged(GL10 unused, int width, int height) {
		 	nativeOnSurfaceChanged(width, height);
         }	 
	
		 public void onDrawFrame(GL10 unused) {
		 	nativeOnDrawFrame();
         }

		 public native void nativeOnSurfaceCreated();
		 public native void nativeOnSurfaceChanged(int width, int height);
		 public native void nativeOnDrawFrame();
    } 

	/**
	 * The touch position is in pixels relative to the fragment's view, as given by MotionEvent
	 * getX and getY.
	 */
	private native void nativeOnTouch(float x, float y);
	private native void nativeOnTouchDown(boolean down);
}


// class IvoryDebugFragment
