package com.welrito.messageplay.client;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
