// Stand-in for FMOD's Java class (org.fmod.FMOD): keeps the context the audio engine would use
// between init and close. No sound output.
package org.fmod;

import android.content.Context;

public class FMOD {
	private static Context gContext;

	public static void init(Context context) {
		gContext = context;
	}

	public static void close() {
		gContext = null;
	}
}
