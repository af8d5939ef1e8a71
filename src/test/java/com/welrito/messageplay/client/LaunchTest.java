/*
 * Launches each screen the way a launcher would, through Screens.launch with a MessagePlayStandIn
 * bound as the service. It then checks that the layout's views are present and that the screen
 * kept the bound binder in mService. For the list screen it also checks the options menu's exact
 * items and the typeface of a sent row.
 */
package com.welrito.messageplay.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.TextureView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welrito.messageplay.MessagePlayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void messageListOpensWithItsViewsMenuAndFont() {
		MessagePlayStandIn service = new MessagePlayStandIn();
		MessageListActivity screen = Screens.launch(MessageListActivity.class, service);

		assertTrue(screen.findViewById(R.id.edit_text) instanceof EditText);
		assertEquals("Send", ((Button) screen.findViewById(R.id.send_button)).getText().toString());
		assertTrue(screen.findViewById(R.id.message_list) instanceof ListView);
		assertEquals(service, screen.mService);

		Menu menu = shadowOf(screen).getOptionsMenu();
		// The count is exact, so adding or removing a menu entry without updating this test fails
		// it.
		assertEquals(4, menu.size());
		assertEquals("Update font", menu.findItem(R.id.action_update_font).getTitle());
		assertEquals("Clear screen", menu.findItem(R.id.action_clear_screen).getTitle());
		assertEquals("Test messages", menu.findItem(R.id.action_test_messages).getTitle());
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());

		// Rows exist only after something is sent, so one message is needed before the row's
		// typeface can be read.
		Screens.send(screen, "abc");
		// Robolectric's Typeface shadow records how the typeface was created, so this checks the
		// file path it was loaded from.
		assertTrue(shadowOf(Screens.row(screen, 0).getTypeface()).getFontDescription().getFamilyName().endsWith("malgun.ttf"));
	}

	@Test
	public void testScreenOpensWithItsViews() {
		MessagePlayStandIn service = new MessagePlayStandIn();
		MainActivity screen = Screens.launch(MainActivity.class, service);

		assertTrue(screen.findViewById(R.id.texture) instanceof TextureView);
		assertTrue(screen.findViewById(R.id.edit) instanceof EditText);
		assertEquals("Send", ((Button) screen.findViewById(R.id.send)).getText().toString());
		assertEquals(service, screen.mService);
	}
}
