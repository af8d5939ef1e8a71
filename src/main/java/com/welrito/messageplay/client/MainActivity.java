/*
 * Shows one TextureView whose Surface is registered with a remote IMessagePlay service, and sends
 * the edit field's text to that service when send is tapped. The service connection and the
 * texture may arrive in either order. Whichever comes second registers the Surface, keyed by the
 * texture view's id. That id is also the key used for messages. A double back press within two
 * seconds finishes the activity.
 */
package com.welrito.messageplay.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrito.messageplay.IMessagePlay;

public class MainActivity extends Activity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "MessagePlay";
	private TextureView mTextureView;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; each use checks it
	 * first.
	 */
	IMessagePlay mService = null;

	private SurfaceTexture mSurfaceTexture;
	private int mWidth;
	private int mHeight;

	private EditText mEditText;
	private Button mSendButton;

	private Object mLock;

	private BackPressCloseHandler mCloseHandler;

	/**
	 * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed;
	 * onServiceConnected uses it to tell whether the surface came first.
	 */
	Surface mSurface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mTextureView = (TextureView) findViewById(R.id.texture);
		mTextureView.setSurfaceTextureListener(this);
		mEditText = (EditText) findViewById(R.id.edit);
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before the connection is dropped, not queued.
				if (mService == null)
					return;
				try {
					// Same id as the one passed to setSurface, so the message is matched to the
					// registered surface.
					mService.setMessage(
							mTextureView.getId(), // wnnId
							mEditText.getText().toString() /* wnnString */ );
				}
				catch (RemoteException e) {
					Log.e(TAG, "Error during playing message", e);
				}
			}
		});

		// Prefills the edit field with a sample message.
		mEditText.setText("\ufffd\ufffd\ufffd\u0134\ufffd\ufffd\ufffd\ufffd\u07ba\ufffd\ufffd\u04bf\ufffd\ufffd\ufffd\ufffd\ufffd\u0169\ufffd\ufffd\u022d\ufffd\ufffd:a");

		// bind to service
		Intent intent = new Intent(IMessagePlay.class.getName());
		intent.setPackage("com.welrito.messageplay"); // the service app, which an explicit bind names

		// serve to AIDL service name
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// A surface that appeared before the connection is registered now; a later one is
			// registered from onSurfaceTextureAvailable.
			mService = IMessagePlay.Stub.asInterface(service);
			Log.d(TAG, "onServiceConnected(): " + mSurface);
			if (mSurface != null) {
				try {
					// Uses the size last stored by the texture callbacks.
					mService.setSurface(mTextureView.getId(), mSurface, mWidth, mHeight);
				}
				catch (RemoteException e) {
					Log.d(TAG, "Error during register surface", e);
				}
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		Log.d(TAG, "onSurfaceTextureAvailable(" + width + "x" + height + ")");
		mWidth = width;
		mHeight = height;
		mSurfaceTexture = st;
		mSurface = new Surface(mSurfaceTexture);
		Log.d(TAG, "service : " + mService);
		// Before the connection, onServiceConnected registers the surface.
		if (mService == null)
			return;
		try {
			mService.setSurface(
					mTextureView.getId(),
					mSurface,
					mWidth, mHeight);
		}
		catch (RemoteException e) {
			Log.d(TAG, "Error during register surface", e);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		Log.d(TAG, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
		// Only stored here; the service sees a new size only with a later setSurface call.
		mWidth = width;
		mHeight = height;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		Log.d(TAG, "onSurfaceTextureDestroyed");
		// The surface is released; the service has no call to unregister it.
		mSurfaceTexture = null;
		mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Created on the first press and kept, so its timestamp carries over between presses.
		if (mCloseHandler == null)
			mCloseHandler = new BackPressCloseHandler(this);

		mCloseHandler.onBackPressed();
	}

	/**
	 * The first press, or any press more than 2000 ms after the recorded one, records the time and
	 * shows a toast. A press within 2000 ms finishes the activity. Example: a press at 10000 ms
	 * records it; a press at 11500 (at most 12000) finishes, but a press at 12500 shows the toast
	 * again and restarts the window.
	 */
	public static class BackPressCloseHandler {
		private long backKeyPressedTime = 0;
		private Toast toast;
		private Activity activity;

		public BackPressCloseHandler(Activity context) {
			this.activity = context;
		}

		public void onBackPressed() {
			if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
				backKeyPressedTime = System.currentTimeMillis();
				showGuide();
			}
			else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
				activity.finish();
				// The toast is set here, since this branch needs an earlier press that went
				// through showGuide.
				toast.cancel();
			}
		}

		public void showGuide() {
			toast = Toast.makeText(activity,
					"'\ufffd\u06b7\ufffd'\ufffd\ufffd\u01b0\ufffd\ufffd \ufffd\u0479\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u00f8\ufffd \ufffd\ufffd\ufffd\ufffd\u02f4\u03f4\ufffd.",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
