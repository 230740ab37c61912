/*
 * Handles only ACTION_BATTERY_CHANGED broadcasts, converting the raw level to a percentage and the
 * status to a charging flag before handing both to PlatformSDK.
 */
package com.zalvidor.shentu.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.shentu.yqwb.PlatformSDK;

/**
 * Passes the battery level (percent) and charging state to PlatformSDK.
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// The level is scaled to a percentage: level 45 on scale 50 gives 90, and the defaults
			// 0 and 100 give 0.
			PlatformSDK.setBatteryLevel(level * 100 / scale);
			// A full battery counts as charging too.
			PlatformSDK.setBatteryIsCharging(status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL);
		}
	}
}
