/*
 * Checks that JsonObject and JsonArray write nested values in insertion order and parse them back
 * as the same types. Also checks how lookups behave for missing keys and null values, and how
 * malformed input fails.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectTest {

	@Test
	public void roundTripKeepsNestingAndOrder() {
		// LinkedHashMap keeps insertion order, and the exact string below depends on it. ok is
		// added last, so it is written last.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("inner", new JsonObject().put("n", 1));
		// A plain List is also written as a JSON array, next to a nested JsonArray.
		map.put("list", Arrays.asList("a", new JsonArray().put(2)));
		JsonObject object = new JsonObject(map).put("ok", true);
		String text = object.toString();
		assertEquals("{\"inner\":{\"n\":1},\"list\":[\"a\",[2]],\"ok\":true}", text);

		JsonObject back = new JsonObject(text);
		assertTrue(back.get("inner") instanceof JsonObject);
		assertTrue(back.getJSONArray("list").get(1) instanceof JsonArray);
		assertEquals(1, back.optJSONObject("inner").getInt("n"));
		assertEquals("a", back.getJSONArray("list").getStringAt(0));
	}

	@Test
	public void missingAndNullValuesFollowAndroidRules() {
		JsonObject object = new JsonObject("{\"n\":5,\"z\":null}");
		// A missing key and a JSON null give different text through optString, and getString
		// returns a number as its text.
		assertEquals("", object.optString("missing"));
		assertEquals("null", object.optString("z"));
		assertEquals("5", object.getString("n"));
		assertEquals(null, new JsonArray("[1]").wa(0));
		try {
			// getInt on a missing key and parsing unbalanced text both throw JsonException.
			object.getInt("missing");
			fail();
		} catch (JsonException expected) {
		}
		try {
			new JsonObject("{broken");
			fail();
		} catch (JsonException expected) {
		}
	}
}
