/*
 * Checks URLParameterParser on stream names and query strings, including null input and missing
 * parts.
 */
package hu.zenlerix.wowza.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLParameterParserTest {

	@Test
	public void streamNamesAndQueryParameters() {
		// A name with slashes splits at the last one: the local name is what follows it and the
		// remote name what precedes it; with no slash the local name is the whole string and the
		// remote name is null.
		assertEquals("cam1", URLParameterParser.getLocalStreamName("wowz://origin:1935/live/_definst_/cam1"));
		assertEquals("wowz://origin:1935/live/_definst_", URLParameterParser.getRemoteStreamName("wowz://origin:1935/live/_definst_/cam1"));
		assertEquals("cam1", URLParameterParser.getLocalStreamName("cam1"));
		assertNull(URLParameterParser.getRemoteStreamName("cam1"));
		assertNull(URLParameterParser.getLocalStreamName(null));
		assertNull(URLParameterParser.getRemoteStreamName(null));

		// The first uid wins, a missing uid gives null, and a uid with no value gives an empty
		// string.
		assertEquals("12", URLParameterParser.userIDParser("a=1&uid=12&uid=13"));
		assertNull(URLParameterParser.userIDParser("a=1"));
		assertEquals("", URLParameterParser.userIDParser("uid&a=1"));
		assertNull(URLParameterParser.userIDParser(null));

		// The sessionid value splits on underscores into domain, session and feed; a missing part
		// gives null.
		String query = "uid=1&sessionid=dom_sess_feed";
		assertEquals("dom", URLParameterParser.vsqdomainParser(query));
		assertEquals("sess", URLParameterParser.vsqsessionIDParser(query));
		assertEquals("feed", URLParameterParser.vsqrecordingfeedIDParser(query));
		assertEquals("dom", URLParameterParser.vsqdomainParser("sessionid=dom"));
		assertNull(URLParameterParser.vsqsessionIDParser("sessionid=dom"));
		assertNull(URLParameterParser.vsqrecordingfeedIDParser("sessionid=dom_sess"));
		assertNull(URLParameterParser.vsqsessionIDParser("uid=1"));
	}
}
