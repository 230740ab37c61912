/*
 * Holds an uncaught-exception handler in field c along with related state, and has a private
 * constructor, so code outside the class gets instances only through the synchronized static a().
 * The static access methods let other classes in the package read the private fields d and c.
 */
package com.misarel.everisk.core.a;

import com.misarel.andJni.JniLib1585723253;

// Method bodies run inside the native protection library, which resolves these members by name.
public final class a {
	private static String b = "Controller -UncaughtException";
	private static a g = null;
	public int a = 60000;
	Thread.UncaughtExceptionHandler c = null;
	private e d = null;
	private boolean f = false;

	c e = new c(this, (byte) 0);

	private a() {
	}

	public static final synchronized a a() {
		return (a) JniLib1585723253.cL(15);
	}

	public static void a(Throwable throwable) {
		JniLib1585723253.cV(throwable, 16);
	}

	/**
	 * Package-level accessor that returns the private field d to code outside this class.
	 */
	static e access$3100(a controller) {
		return controller.d;
	}

	/**
	 * Package-level accessor that returns the handler held in the private field c.
	 */
	static Thread.UncaughtExceptionHandler access$3200(a controller) {
		return controller.c;
	}

	public final synchronized void b() {
		JniLib1585723253.cV(this, 14);
	}

}
