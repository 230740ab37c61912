// Stand-in for the risk-control SDK's native dispatcher (com.misarel.andJni): the real bodies live
// in its protection library, which is not part of this build; these calls do nothing.
package com.misarel.andJni;

public class JniLib1585723253 {
	public static Object cL(Object... args) {
		return null;
	}

	public static void cV(Object... args) {
	}
}
