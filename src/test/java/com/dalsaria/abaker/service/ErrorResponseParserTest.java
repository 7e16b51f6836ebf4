/*
 * Wraps chosen bodies in retrofit Responses and checks the message ErrorResponseParser derives
 * from them. A known error name maps to its string, and anything else maps to the unknown server
 * error text.
 */
package com.dalsaria.abaker.service;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

@RunWith(RobolectricTestRunner.class)
public class ErrorResponseParserTest {

	private String parse(String body) {
		// Every body is sent as JSON with status 400; a null body gives the Response no TypedInput
		// at all.
		TypedByteArray typed = body == null ? null : new TypedByteArray("application/json", body.getBytes());
		return ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(new Response("http://localhost", 400, "", Collections.emptyList(), typed));
	}

	@Test
	public void knownErrorNameGivesItsStringAndErrorWinsOverErrors() {
		assertEquals("Wrong e-mail or password.", parse("{\"errors\":[{\"message\":\"e_wrong_credentials\"},{\"message\":\"e_user_exists\"}]}"));
		// A single error object beats the errors list, even when both name a known error.
		assertEquals("No account uses this e-mail.", parse("{\"error\":{\"message\":\"e_user_not_found\"},\"errors\":[{\"message\":\"e_user_exists\"}]}"));
	}

	@Test
	public void emptyListUnknownNameNoBodyAndBodiesThatAreNotJsonGiveUnknownServerError() {
		// The message for a name with no string is taken as the reference fallback; the last line
		// checks that it equals unknown_server_error.
		String unknown = parse("{\"errors\":[{\"message\":\"no_such_string_name\"}]}");
		assertEquals(unknown, parse("{\"errors\":[]}"));
		assertEquals(unknown, parse(""));
		assertEquals(unknown, parse("<html><body>502 Bad Gateway</body></html>"));
		// A body whose stream throws must still give the fallback rather than an exception.
		TypedInput unreadable = new TypedInput() {
			public String mimeType() {
				return "application/json";
			}

			public long length() {
				return 10;
			}

			public InputStream in() throws IOException {
				throw new IOException("connection reset");
			}
		};
		assertEquals(unknown, ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(new Response("http://localhost", 500, "", Collections.emptyList(), unreadable)));
		assertEquals(unknown, org.robolectric.RuntimeEnvironment.getApplication().getString(pl.calvofen.R.string.unknown_server_error));
	}
}
