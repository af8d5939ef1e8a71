/*
 * Lets a remote IMessagePlay service render text into this view by handing it the view's Surface
 * and pushing the current text to it. Every service call is keyed by the Surface's hashCode and
 * made while holding the service object's monitor. Once the texture is available, the Surface is
 * registered with its size and the stored text. After that, size and text changes are forwarded,
 * and the Surface is released when the texture is destroyed. When the parent does not fix the
 * size, measurement sizes the view from the text length.
 */
package com.welrito.messageplay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public class MessageView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "MessagePlay";

	/**
	 * Last size reported by the texture callbacks, sent with setSurface and setSurfaceSize.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Null until the texture is available and again after it is destroyed; its hashCode is the key
	 * that identifies this view to the service.
	 */
	Surface mSurface;
	/**
	 * Never null after init, because setText turns null into an empty string; the change check and
	 * onMeasure rely on this.
	 */
	private CharSequence mText;
	private IMessagePlay mService = null;

	public MessageView(Context context) {
		super(context);
		init();
	}

	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * All three constructors run this, so every instance starts with empty text and receives its
	 * own texture callbacks.
	 */
	private void init() {
		mText = "";
		setSurfaceTextureListener(this);
	}

	public IMessagePlay getMessagePlay() {
		return mService;
	}

	/**
	 * Only stores the reference; nothing is sent here, so the service first hears of this view on
	 * a later texture or text callback.
	 */
	public void setMessagePlay(IMessagePlay service) {
		Log.d(TAG, "setMessagePlay() called and mSurface is " + mSurface);
		mService = service;
	}

	public void setText(CharSequence text) {
		if (text == null) {
			text = "";
		}
		CharSequence oldText = mText;
		mText = text;

		/* If the text changes, inform the service */
		if (!oldText.equals(mText)) {
			// Without a service or surface the text is only stored; onSurfaceTextureAvailable
			// sends it along with the surface later.
			if (mService != null && mSurface != null) {
				try {
					// Every service call in this class locks on the service object, so views
					// sharing one service instance do not interleave their calls.
					synchronized (mService) {
						mService.setMessage(mSurface.hashCode(), mText.toString());
					}
				}
				catch (RemoteException e) {
					Log.e(TAG, "Error during playing message", e);
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		Log.d(TAG, "onSurfaceTextureAvailable: " + st.hashCode());
		mWidth = width;
		mHeight = height;

		// Each available texture gets a new Surface, so later calls use the newest Surface's
		// hashCode as key.
		mSurface = new Surface(st);
		Log.d(TAG, "mService is " + mService);
		if (mService != null) {
			try {
				synchronized (mService) {
					// Registration goes first so the service already has a target under this key
					// when the text arrives.
					mService.setSurface(mSurface.hashCode(), mSurface, mWidth, mHeight);
					mService.setMessage(mSurface.hashCode(), mText.toString());
				}
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error during setting surface", e);
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		Log.d(TAG, "onSurfaceTextureSizeChanged: " + st.hashCode() + ", " + width + ", " + height);
		mWidth = width;
		mHeight = height;

		// Before the texture is available there is no key; the stored size goes out with
		// setSurface instead.
		if (mService != null && mSurface != null) {
			try {
				synchronized (mService) {
					mService.setSurfaceSize(mSurface.hashCode(), mWidth, mHeight);
				}
			}
			catch (RemoteException e) {
				Log.e(TAG, "Error during setting surface size", e);
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		Log.d(TAG, "onSurfaceTextureDestroyed: " + st.hashCode());
		// The surface is released, and a new one is handed over when the texture next appears.
		// Returning true lets the framework release the SurfaceTexture after this call.
		mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
		Log.d(TAG, "onSurfaceTextureUpdated: " + st.hashCode());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth = 0;
		int chosenHeight = 0;

		if (widthMode == MeasureSpec.EXACTLY) {
			chosenWidth = widthSize;
		}
		else {
			// Example: "hello" gives 70 * 5 = 350 px, raised to the suggested minimum if that is
			// larger, then cut to 300 if the parent says AT_MOST 300.
			chosenWidth = 70 * mText.length();
			chosenWidth = Math.max(chosenWidth, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				chosenWidth = Math.min(widthSize, chosenWidth);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			chosenHeight = heightSize;
		}
		else {
			// TODO : getHeight from resources
			chosenHeight = 70;
			// Fixed 70 px unless the parent gives an exact height; an AT_MOST limit below 70 wins.
			if (heightMode == MeasureSpec.AT_MOST) {
				chosenHeight = Math.min(chosenHeight, heightSize);
			}
		}

		setMeasuredDimension(chosenWidth, chosenHeight);
	}

}
