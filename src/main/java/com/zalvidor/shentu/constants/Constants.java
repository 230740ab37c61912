/*
 * Holder class for the AlertDialogType and DownloadStep enum constants.
 */
package com.zalvidor.shentu.constants;

public class Constants {
	public enum AlertDialogType {
		NULL
	}

	public enum DownloadStep {
		UPDATEINFO, FINISH
	}
}
