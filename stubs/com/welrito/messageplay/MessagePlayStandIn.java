/*
 * Stand-in for the MessagePlay service app, the renderer that the client binds to and that draws the
 * messages on the client's surfaces. It draws nothing: it keeps, for each id, the surface and size it
 * was given and the last message sent to that surface, and counts font updates.
 */
package com.welrito.messageplay;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class MessagePlayStandIn extends IMessagePlay.Stub {
	public final Map<Integer, Surface> surfaces = new HashMap<Integer, Surface>();
	public final Map<Integer, int[]> sizes = new HashMap<Integer, int[]>();
	public final Map<Integer, String> messages = new HashMap<Integer, String>();
	public int fontUpdates;

	@Override
	public void setSurface(int wnnId, Surface surface, int width, int height) {
		surfaces.put(wnnId, surface);
		setSurfaceSize(wnnId, width, height);
	}

	@Override
	public void setSurfaceSize(int wnnId, int width, int height) {
		sizes.put(wnnId, new int[] { width, height });
	}

	/** A message for an id with no surface has nothing to be drawn on and is dropped. */
	@Override
	public void setMessage(int wnnId, String wnnString) {
		if (surfaces.containsKey(wnnId)) {
			messages.put(wnnId, wnnString);
		}
	}

	@Override
	public void updateFont() {
		fontUpdates++;
	}
}
