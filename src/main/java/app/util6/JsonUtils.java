/*
 * Serializes any object to JSON with a fresh default Gson instance.
 */
package app.util6;

import com.google.gson.Gson;

public class JsonUtils {
	public static String toJson2(Object src) {
		return new Gson().toJson(src);
	}

}
