/*
 * Android activity hosting the cocos2d-x game: loads its native library at class load, creates a
 * payInit with itself on startup, and supplies a stencil-capable GL surface.
 */
package com.zentadex.tuzidazhan;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TuZi extends Cocos2dxActivity{
	static {
		System.loadLibrary("cocos2dcpp");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base activity is already set up.
		new payInit(TuZi.this);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    // The chooser requests 5-6-5 RGB, no alpha, 16-bit depth and 8-bit stencil.
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // TuZi should create stencil buffer
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	    
	    return glSurfaceView;
	}
}
