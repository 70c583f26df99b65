/*
 * Installs MultiDex when the base context is attached, ignoring any failure, and sets DEBUG_BUILD
 * to the inverse of BuildFlags.isRelease().
 */
package com.melrilin.gems.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.game.BuildFlags;

public class GameApplication extends Application {

	/*!
	 * Flag debug build
	 */
	public static final boolean DEBUG_BUILD = !BuildFlags.isRelease();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			MultiDex.install(this);
		}
		catch(Throwable t) {

		}
	}
}
