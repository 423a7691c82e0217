/*
 * Declares a string constant naming a custom JPush message permission.
 */
package com.valvotor.app;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.valvotor.app.permission.JPUSH_MESSAGE";
	}
}
