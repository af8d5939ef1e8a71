/*
 * Drives MessageListActivity through the Screens helpers. Sending text adds rows whose text and
 * point size come from a ":g<number>" suffix, menu items clear the list or fetch test messages
 * over HTTP, and leaving takes two back presses. JUnit builds a new instance for each test method,
 * so the field initializers give every test a fresh screen. serve() starts a MessageServerStandIn
 * that answers through the JVM's http proxy settings, and stopServer stops it after each test so
 * those settings don't carry over.
 */
package com.welrito.messageplay.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrito.messageplay.MessagePlayStandIn;
import com.welrito.messageplay.MessageServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
	private final MessageListActivity screen = Screens.launch(MessageListActivity.class, new MessagePlayStandIn());
	private final ListView list = screen.findViewById(R.id.message_list);
	/**
	 * Stays null unless serve ran, which is why stopServer checks it.
	 */
	private MessageServerStandIn server;
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void serve(Path root) throws Exception {
		server = new MessageServerStandIn(root);
		server.proxyHttp();
	}

	private void assertRow(int position, String text, float pt) {
		TextView row = Screens.row(screen, position);
		assertEquals(text, row.getText().toString());
		// Converts the expected points with the row's own display metrics, so the check holds at
		// any screen density, within 0.01 px.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, row.getResources().getDisplayMetrics()), row.getTextSize(), 0.01f);
	}

	@Test
	public void sendAddsARowSizedByItsCommand() {
		// The ":g14" suffix is stripped from the shown text and sets the size to 14pt, and the
		// edit box is emptied after sending.
		Screens.send(screen, "abc:g14");
		assertEquals(1, list.getCount());
		assertEquals("", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
		assertRow(0, "abc", 14);

		// Empty input adds no row.
		Screens.send(screen, "");
		assertEquals(1, list.getCount());

		// A bare ":" or a "g" with no digits still leaves "abc" shown, at the 10pt default.
		Screens.send(screen, "abc:");
		assertRow(1, "abc", 10);
		Screens.send(screen, "abc:go");
		assertRow(2, "abc", 10);
	}

	@Test
	public void clearScreenEmptiesTheList() {
		Screens.send(screen, "one");
		Screens.send(screen, "two");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_clear_screen));
		assertEquals(0, list.getCount());
	}

	@Test
	public void testMessagesAppendTheServedGlyphTests() throws Exception {
		// The path is relative to the working directory; the test expects the served file to yield
		// three rows after the typed one.
		serve(Paths.get("stubs/www"));
		Screens.send(screen, "typed");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_test_messages));
		Screens.finishBackgroundWork();

		// One typed row at position 0 plus the three served ones.
		assertEquals(4, list.getCount());
		assertRow(1, "Hello", 10);
		assertRow(2, "가나다라", 14);
		assertRow(3, "abc", 10);
	}

	@Test
	public void failedTestMessagesAddNothing() throws Exception {
		Path root = folder.getRoot().toPath();
		// The folder is empty at first, so the request gets a 404 and no rows are added.
		serve(root);
		shadowOf(screen).clickMenuItem(R.id.action_test_messages);
		Screens.finishBackgroundWork();
		assertEquals(0, list.getCount());

		Files.createDirectory(root.resolve("test"));
		// The file is truncated mid-tag, so parsing fails and the rows it did open with are not
		// kept either.
		Files.write(root.resolve("test/font_test.xml"), "<font-test><glyph-test data=\"a\"/><glyph-test".getBytes("UTF-8"));
		shadowOf(screen).clickMenuItem(R.id.action_test_messages);
		Screens.finishBackgroundWork();
		assertEquals(0, list.getCount());

		// The screen still sends normally after both failed fetches.
		Screens.send(screen, "still usable");
		assertEquals(1, list.getCount());
	}

	@Test
	public void settingsIsConsumed() {
		// The click is consumed (true) but leaves the list untouched.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
		assertEquals(0, list.getCount());
	}

	@Test
	public void backNeedsTwoPresses() {
		Screens.assertBackNeedsTwoPresses(screen);
	}
}
