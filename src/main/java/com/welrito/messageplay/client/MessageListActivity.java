/*
 * Keeps a scrolling list of messages, each row showing the message twice: once rendered by the
 * remote IMessagePlay service through a MessageView, and once in a TextView using a font loaded
 * from the app's assets. Messages come from the edit field or, through the menu, from an XML file
 * fetched over the network on a background thread and added on the UI thread. The activity binds
 * to the service in onCreate and unbinds in onDestroy. The service reference is handed to each
 * row's MessageView when the row is created. The menu can also ask the service to update its font.
 */
package com.welrito.messageplay.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrito.messageplay.IMessagePlay;
import com.welrito.messageplay.MessageView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageListActivity extends Activity {
	public static final String TAG = "MessagePlay";
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected.
	 */
	IMessagePlay mService = null;
	private EditText mEditText;
	private Button mSendButton;
	private ListView mMessageList;
	private MessageListAdapter mMessageListAdapter;
	private BackPressCloseHandler mCloseHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);

		mEditText = (EditText) findViewById(R.id.edit_text);

		mSendButton = (Button) findViewById(R.id.send_button);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNewMessage();
			}
		});

		mMessageList = (ListView) findViewById(R.id.message_list);
		mMessageListAdapter = new MessageListAdapter(this);
		mMessageList.setAdapter(mMessageListAdapter);

		// Bind to service
		Intent intent = new Intent(IMessagePlay.class.getName());
		intent.setPackage("com.welrito.messageplay"); // the service app, which an explicit bind names

		// serve to AIDL service name
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Read by each CompareView constructor when a row is built.
		mTypeface = Typeface.createFromAsset(getAssets(), "malgun.ttf");
	}

	private Typeface mTypeface;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_list_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean isHandled = false;
		switch (item.getItemId()) {
			case R.id.action_update_font:
				if (mService != null) {
					try {
						mService.updateFont();
					}
					catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				isHandled = true;
				break;
			case R.id.action_clear_screen:
				// After clearing, the count is 0, so the scroll goes to the top.
				mMessageListAdapter.clear();
				refreshMessageList();
				isHandled = true;
				break;
			case R.id.action_test_messages:
				displayTestMessages();
				isHandled = true;
				break;

			// Consumed with no action.
			case R.id.action_settings:
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	private void displayTestMessages() {
		// Runs on a background executor, because Android forbids network access on the UI thread.
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				List<String> messages = null;
				try {
					URL u = new URL("http://messages.example/test/font_test.xml");
					// try-with-resources closes the stream even when parsing throws.
					try (DataInputStream stream = new DataInputStream(u.openStream())) {
						messages = parseTestMessages(stream);
					}
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// Any failure above leaves messages null, so nothing is added and only a stack
				// trace is printed.
				if (messages != null) {
					addMessages(messages);
				}
			}
		});
	}

	/**
	 * Walks the pull parser's events to the end of the document. For each start tag named
	 * glyph-test, in any letter case, it collects the value of its data attribute, in document
	 * order. An empty document yields an empty list.
	 */
	protected List<String> parseTestMessages(InputStream stream) throws XmlPullParserException, IOException {
		List<String> messages = new ArrayList<String>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// With no encoding given, the parser works the encoding out from the stream itself.
		parser.setInput(stream, null /* no charset instead of HTTP header */);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if ("glyph-test".equalsIgnoreCase(tagname)) {
						// getAttributeValue returns null when the attribute is missing, and that
						// null is added as it is.
						String data = parser.getAttributeValue(null, "data");
						messages.add(data);
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();
					break;
				default:
					break;
			}
			eventType = parser.next();
		}
		return messages;
	}

	private void sendNewMessage() {
		// An empty field is ignored. The message only joins the list here; the row's MessageView
		// passes it to the service.
		if (mEditText.getText().length() == 0)
			return;
		mMessageListAdapter.addMessage(mEditText.getText().toString());
		refreshMessageList();

		mEditText.setText("");
	}

	private void refreshMessageList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// getCount is one past the last index, so this scrolls to the end of the list.
				mMessageList.smoothScrollToPosition(mMessageListAdapter.getCount());
			}
		});
	}

	private void addMessages(final List<String> messages) {
		// Called from the background task, so the adapter change and its notifyDataSetChanged are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mMessageListAdapter.addMessages(messages);
				mMessageList.smoothScrollToPosition(mMessageListAdapter.getCount());
			}
		});
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IMessagePlay.Stub.asInterface(service);
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mCloseHandler == null)
			mCloseHandler = new BackPressCloseHandler(this);

		mCloseHandler.onBackPressed();
	}

	/**
	 * Holds the message strings. Each change calls notifyDataSetChanged so the ListView rebuilds
	 * its rows.
	 */
	private class MessageListAdapter extends BaseAdapter {
		private final List<String> mMessages = new ArrayList<String>();
		private final Context mContext;

		public MessageListAdapter(Context context) {
			super();
			mContext = context;
		}

		public void addMessages(List<String> messages) {
			mMessages.addAll(messages);
			notifyDataSetChanged();
		}

		public void addMessage(String message) {
			mMessages.add(message);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the message; getView reads mMessages directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompareView cv = null;
			// A new row gets the service reference held at that moment; recycled rows keep the one
			// they were built with.
			if (convertView == null) {
				cv = new CompareView(mContext);
				cv.mMessageView.setMessagePlay(mService);
			}
			else {
				cv = (CompareView) convertView;
			}
			cv.setMessage(mMessages.get(position));
			return cv;
		}

		public void clear() {
			mMessages.clear();
			notifyDataSetChanged();
		}
	}

	private class CompareView extends LinearLayout {
		private final MessageView mMessageView;
		private final TextView mTextView;

		public CompareView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			mMessageView = new MessageView(context);
			addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mTextView = new TextView(context);
			mTextView.setTypeface(mTypeface);
			addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		public void setMessage(String message) {
			// The MessageView gets the full string, including any command suffix.
			mMessageView.setText(message);
			String content = message;
			int textPt = 10;
			if (message.contains(":")) {
				// Example: "abc:g14" gives content "abc" and command "g14", so 14 pt. "abc" has no
				// colon, so 10 pt. "abc:" splits to just ["abc"] because trailing empty strings
				// are dropped, so the command is "" and the size is 10 pt. In "abc:g14:x" the part
				// after the second colon is ignored.
				String[] splitted = message.split(":");
				content = splitted.length > 0 ? splitted[0] : "";
				String command = splitted.length > 1 ? splitted[1] : "";
				if (command.startsWith("g")) {
					// N must be a decimal integer. Otherwise, for example for "abc:g" or
					// "abc:go", the size stays 10 pt.
					try {
						textPt = Integer.parseInt(command.substring(1));
					}
					catch (NumberFormatException e) {
					}
				}
			}
			// The unit is points, not pixels or scaled pixels.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, textPt);
			Log.i(TAG, "TextView's text size = " + mTextView.getTextSize());
			mTextView.setText(content);
		}
	}

	/**
	 * Same two-press rule as in MainActivity: a second press within 2000 ms of the recorded one
	 * finishes the activity, and any other press shows the toast and records the time.
	 */
	public static class BackPressCloseHandler {
		private long backKeyPressedTime = 0;
		private Toast toast;
		private final Activity activity;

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
				toast.cancel();
			}
		}

		public void showGuide() {
			toast = Toast.makeText(activity, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
