package org.bv.mobile;

import android.content.Intent;

import org.bv.mobileportal.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would, against the stand-in server, and prints what the screens
 * show: mvn test -Dtest=Launch [-Duser=asha -Dpassword=volunteer1]. A plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * The sign-in screen is always printed. The list is printed only when -Duser is given.
	 */
	@Test
	public void start() throws Exception {
		Process server = PortalStub.start();
		try {
			MainActivity signIn = Robolectric.buildActivity(MainActivity.class).setup().get();
			System.out.println("== Sign-in screen\n" + PortalStub.screen(signIn));
			if (System.getProperty("user") != null) {
				Intent list = PortalStub.signIn(System.getProperty("user"), System.getProperty("password"));
				System.out.println("== Event list\n" + PortalStub.screen(PortalStub.openList(list)));
			}
		} finally {
			// The stub process is ended even when sign-in times out.
			server.destroy();
		}
	}
}
