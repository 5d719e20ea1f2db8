package com.teltalia.xxwkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltalia.xxwkt.domain.Login;
import com.teltalia.xxwkt.domain.MyMessage;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.LoginParser;
import com.teltalia.xxwkt.parser.MessageParser;
import com.teltalia.xxwkt.utils.NetUtil;
import com.teltalia.xxwkt.utils.ParamsMapUtil;

import org.junit.Test;

import java.io.File;

import stub.StubServer;

/** NetUtil as the base classes' MyRunnable calls it, reaching the stand-in server through xxwkt.server. */
public class NetUtilTest extends AppTestBase {

	private RequestVo loginVo(String password) {
		RequestVo vo = new RequestVo("https://service.example/tpwkt/rest/newer/login2", app,
				ParamsMapUtil.getNewerLogin(app, "zhangsan", password, "0", null), new LoginParser());
		vo.isGet = false;
		return vo;
	}

	@Test
	public void postsTheLoginFormAndParsesTheReply() throws Exception {
		Login right = (Login) NetUtil.post(loginVo("123456"));
		assertEquals("1", right.result);
		assertEquals("1001", right.userinfo.get(0).userid);
		assertEquals("POST", StubServer.state().lastHit("newer/login2").method);

		Login wrong = (Login) NetUtil.post(loginVo("000000"));
		assertFalse("1".equals(wrong.result));
	}

	@Test
	public void getsWithParametersAppendedToTheQuery() throws Exception {
		// the URL ends in '?', as MainActivity writes it
		RequestVo vo = new RequestVo("https://app-server.example/tpwkt/rest/msglist?", app,
				ParamsMapUtil.getMessage(app, "1001", "12"), new MessageParser());
		MyMessage message = (MyMessage) NetUtil.get(vo);
		assertEquals("1", message.result);
		assertEquals("20150709093000", message.lasttime);
		assertEquals("1001", StubServer.state().lastHit("msglist").params.get("userid"));
	}

	@Test
	public void cachesEachReplyAndReadsItBackWhenSavedLocally() throws Exception {
		RequestVo vo = new RequestVo("https://app-server.example/tpwkt/rest/msglist?", app,
				ParamsMapUtil.getMessage(app, "1001", "12"), new MessageParser());
		File cache = new File(NetUtil.initFilePath(vo));
		cache.delete();
		NetUtil.get(vo);
		assertTrue(cache.exists());

		int hits = StubServer.state().hits.size();
		vo.isSaveLocal = true;
		MyMessage cached = (MyMessage) NetUtil.get(vo);
		assertEquals("20150709093000", cached.lasttime);
		assertEquals(hits, StubServer.state().hits.size());

		// on the main thread a missing cache file gives null, and BaseFragment then asks the network
		cache.delete();
		assertNull(NetUtil.get(vo));
		assertEquals(hits, StubServer.state().hits.size());
	}
}
