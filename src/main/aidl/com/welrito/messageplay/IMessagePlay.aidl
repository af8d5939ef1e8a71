package com.welrito.messageplay;

import android.view.Surface;

/** The remote MessagePlay service that draws messages on the client's surfaces, keyed by id. */
interface IMessagePlay {
	void setSurface(int wnnId, in Surface surface, int width, int height);
	void setSurfaceSize(int wnnId, int width, int height);
	void setMessage(int wnnId, String wnnString);
	void updateFont();
}
