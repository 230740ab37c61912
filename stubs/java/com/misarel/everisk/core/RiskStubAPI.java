// Stand-in for the risk-control SDK's RiskStubAPI (com.misarel.everisk.core): getFuncStackInfo
// returns the calling thread's Java stack as text. Nothing of the real SDK is reproduced.
package com.misarel.everisk.core;

public class RiskStubAPI {
	public static String getFuncStackInfo() {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
			sb.append(e).append('\n');
		}
		return sb.toString();
	}
}
