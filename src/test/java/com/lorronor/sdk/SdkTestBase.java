package com.lorronor.sdk;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.standin.StandInServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server once and gives each test the example game's settings. */
public abstract class SdkTestBase {

	protected StandInServer server;

	@Before
	public void setUpSdk() throws Exception {
		server = StandInServer.start();
		LorronorMgr.context = RuntimeEnvironment.getApplication();
		LorronorMgr.apppid = StandInServer.APP_ID;
		LorronorMgr.appSecret = StandInServer.APP_SECRET;
		LorronorMgr.source = "1";
		LorronorMgr.bindUserType = "1";
	}
}
