/*
 * Starts the game activity through AppActivityTest.startGame and checks that the MisarelDelegate
 * singleton holds that activity. It then checks that PlatformSDK.misarelSetGuid stores the given
 * id in the delegate's guid field.
 */
package com.zalvidor.shentu.sdk.misarel;

import static org.junit.Assert.assertEquals;

import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.AppActivityTest;
import com.zalvidor.shentu.yqwb.PlatformSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MisarelDelegateTest {
	@Test
	public void gameActivityAndGuidReachTheRiskSdk() throws Exception {
		AppActivity game = AppActivityTest.startGame(101).get();
		assertEquals(game, MisarelDelegate.getInstance().activity);
		PlatformSDK.misarelSetGuid(9001000123L);
		assertEquals(9001000123L, MisarelDelegate.getInstance().guid);
	}
}
