/*
 * Checks how the client screens call the bound service, reading MessagePlayStandIn's maps to see
 * every call. MainActivity registers its TextureView's surface under R.id.texture and sends the
 * edit text under the same id, even when the surface appears before the connection. Each list
 * row's MessageView registers its own surface under the surface's hashCode, pushes text and size
 * changes, and sizes itself at 70 px per character. The update-font item reaches the service only
 * when one is bound.
 */
package com.welrito.messageplay.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrito.messageplay.MessagePlayStandIn;
import com.welrito.messageplay.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * A new instance per test, so the maps and font counter start empty.
	 */
	private final MessagePlayStandIn service = new MessagePlayStandIn();

	@Test
	public void testScreenRegistersItsSurfaceAndSendsUnderItsId() {
		MainActivity screen = Screens.launch(MainActivity.class, service);
		Screens.showSurface(screen.findViewById(R.id.texture), 300, 200);

		// Same instance: the activity hands over the very Surface it keeps.
		assertSame(screen.mSurface, service.surfaces.get(R.id.texture));
		assertArrayEquals(new int[] { 300, 200 }, service.sizes.get(R.id.texture));

		EditText edit = screen.findViewById(R.id.edit);
		edit.setText("first");
		screen.findViewById(R.id.send).performClick();
		// MessagePlayStandIn drops messages for ids with no surface, so this also shows the
		// surface was registered before the send.
		assertEquals("first", service.messages.get(R.id.texture));
		edit.setText("second");
		screen.findViewById(R.id.send).performClick();
		assertEquals("second", service.messages.get(R.id.texture));
	}

	@Test
	public void testScreenRegistersASurfaceThatAppearsBeforeTheServiceConnects() {
		MainActivity screen = Screens.launch(MainActivity.class, null);
		Screens.showSurface(screen.findViewById(R.id.texture), 300, 200);
		// Sending while unbound must not throw.
		screen.findViewById(R.id.send).performClick();

		// Completes the screen's first recorded binding by hand; on connect the activity must pass
		// the surface that appeared earlier, with its size.
		shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceConnected(null, service);
		assertSame(screen.mSurface, service.surfaces.get(R.id.texture));
		assertArrayEquals(new int[] { 300, 200 }, service.sizes.get(R.id.texture));
	}

	@Test
	public void testScreenBackNeedsTwoPresses() {
		Screens.assertBackNeedsTwoPresses(Screens.launch(MainActivity.class, service));
	}

	@Test
	public void rowHandsItsSurfaceThenItsText() {
		MessageListActivity screen = Screens.launch(MessageListActivity.class, service);
		Screens.send(screen, "abc:g14");
		MessageView view = (MessageView) ((ViewGroup) Screens.row(screen, 0).getParent()).getChildAt(0);
		// The row's view has no surface yet, so nothing reached the service.
		assertTrue(service.surfaces.isEmpty());

		Screens.showSurface(view, 320, 70);
		int id = service.surfaces.keySet().iterator().next();
		// The id is the surface's hashCode, which is the only key after one row is shown.
		assertEquals(service.surfaces.get(id).hashCode(), id);
		// The service gets the full typed text, ":g14" included, while the row's TextView shows
		// only "abc".
		assertEquals("abc:g14", service.messages.get(id));
	}

	@Test
	public void messageViewPushesChangedTextAndSize() {
		MessageView view = new MessageView(RuntimeEnvironment.getApplication());
		view.setMessagePlay(service);
		view.setText("before");
		// Text set before a surface exists is not sent.
		assertTrue(service.surfaces.isEmpty() && service.messages.isEmpty());

		Screens.showSurface(view, 100, 70);
		int id = service.surfaces.keySet().iterator().next();
		assertEquals("before", service.messages.get(id));

		// Overwriting the stored text shows whether setting the same text again is resent; it is
		// not.
		service.messages.put(id, "drawn");
		view.setText("before");
		assertEquals("drawn", service.messages.get(id));
		view.setText("after");
		assertEquals("after", service.messages.get(id));
		view.setText(null);
		// A null text is sent as the empty string.
		assertEquals("", service.messages.get(id));

		view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new SurfaceTexture(0), 50, 60);
		// A size change is forwarded under the same id.
		assertArrayEquals(new int[] { 50, 60 }, service.sizes.get(id));
	}

	@Test
	public void messageViewMeasuresSeventyPixelsACharacter() {
		MessageView view = new MessageView(RuntimeEnvironment.getApplication());
		view.setText("abcde");

		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Unconstrained, "abcde" measures 5 × 70 = 350 px wide and 70 px tall.
		assertEquals(350, view.getMeasuredWidth());
		assertEquals(70, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));
		// AT_MOST caps the wanted 350 × 70 at 200 × 50.
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(50, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(123, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(456, MeasureSpec.EXACTLY));
		// EXACTLY sizes override the text-based size.
		assertEquals(123, view.getMeasuredWidth());
		assertEquals(456, view.getMeasuredHeight());
	}

	@Test
	public void updateFontReachesTheServiceOnlyWhenConnected() {
		MessageListActivity unbound = Screens.launch(MessageListActivity.class, null);
		assertNull(unbound.mService);
		// Unbound, the click is still consumed and must not throw.
		assertTrue(shadowOf(unbound).clickMenuItem(R.id.action_update_font));

		MessageListActivity screen = Screens.launch(MessageListActivity.class, service);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_update_font));
		// Exactly one call reached the service from the bound screen.
		assertEquals(1, service.fontUpdates);
	}
}
