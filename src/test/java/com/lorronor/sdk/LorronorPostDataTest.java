/*
 * Checks that each LorronorPostData report call returns the server's answer and lands in the test
 * server's report list, with the last report carrying its fun and transid fields. A second test
 * shows that a wrong app secret brings the server's refusal text back to the caller.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;

import com.lorronor.sdk.listener.LorronorMgr;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorronorPostDataTest extends SdkTestBase {

	@Test
	public void reportsReachTheServer() {
		LorronorPostData post = LorronorPostData.Instance();
		// Counting from the size before the calls means that only these five calls are checked
		// against the list.
		int before = server.reports.size();
		assertEquals("上报成功", post.postData(LorronorMgr.context, "1", "", "level", "5"));
		assertEquals("上报成功", post.postNewcomerData(LorronorMgr.context, "1", ""));
		assertEquals("上报成功", post.postRoleCreateData(LorronorMgr.context, "1", "acc", "hero", "p1", "1", ""));
		String roleLogin = post.postRoleLoginData(LorronorMgr.context, "1", "acc", "hero", "p1", "2", "");
		// Role login returns the raw server answer instead of the success text, so only its state
		// field is checked.
		assertEquals(true, roleLogin.contains("\"state\":0"));
		assertEquals("上报成功", post.postPostPayData(LorronorMgr.context, "1", "acc", "p1", "2", "6", "6", "600", "0", "t1", ""));
		assertEquals(before + 5, server.reports.size());
		Map<String, String> last = server.reports.get(server.reports.size() - 1);
		assertEquals("postPay", last.get("fun"));
		assertEquals("t1", last.get("transid"));
	}

	@Test
	public void refusedSignReachesTheCallerAsTheServersMessage() {
		LorronorMgr.appSecret = "wrong";
		assertEquals("签名错误", LorronorPostData.Instance().postData(LorronorMgr.context, "1", "", "k", "v"));
	}
}
