/*
 * Checks under Robolectric that one account, saved as a one-element list through
 * LorronorSharePref.saveInfoList, comes back from GetSPUserList("username") with the same
 * passport, token and model.
 */
package com.lorronor.sdk.util;

import static org.junit.Assert.assertEquals;

import com.lorronor.sdk.User;
import com.lorronor.sdk.listener.LorronorMgr;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorronorSharePrefTest {

	@Test
	public void storedAccountsSurviveSaveAndRead() {
		LorronorMgr.context = RuntimeEnvironment.getApplication();
		ArrayList<User> list = new ArrayList<User>();
		User user = new User();
		user.setPassport("player@example.com");
		user.setToken("t1");
		user.setExpire("3600");
		user.setModel("1");
		list.add(user);
		LorronorSharePref.saveInfoList(list);

		// The expire value set above is saved with the account but is not compared after the read.
		ArrayList<User> read = LorronorSharePref.GetSPUserList("username");
		assertEquals(1, read.size());
		assertEquals("player@example.com", read.get(0).getPassport());
		assertEquals("t1", read.get(0).getToken());
		assertEquals("1", read.get(0).getModel());
	}
}
