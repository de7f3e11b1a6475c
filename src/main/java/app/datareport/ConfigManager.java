/*
 * Holds the program's settings as a static string map, validates incoming JSON settings against
 * fixed per-key rules, and persists them AES-encrypted to sdk.cf under ROOT_DIR. initConfig seeds
 * defaults, then applies the saved file, and pulls a fresh copy from the server's /v1/conf when
 * the file is missing, unreadable or older than CONF_UPD_GAP hours, saving the result back.
 * Numbers are stored as decimal text and parsed on each read. resetValues must run before any put
 * or get, because the map starts null, and ROOT_DIR must be set before initConfig or saveConfig.
 */
package app.datareport;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.util4.CodecUtil;
import app.log.FileLogger;

/**
 * Configuration manager: stores key/value config in memory, persists it encrypted
 * to sdk.cf, and refreshes config from the remote svr.
 */
public class ConfigManager {
	/**
	 * Every value is a string, numbers included; the accessor methods synchronize on the class,
	 * but this public field can also be reached directly.
	 */
	public static HashMap<String, String> values;

	/** Deserialize a JSON config doc and apply validated entries. */
	public static boolean applyConfig(String doc) {
		// A null doc throws here, outside the try, rather than returning false.
		if (doc.length() < 1)
			return false;
		try {
			HashMap<String, String> htp = CodecUtil.jsonToMap(doc);
			Set<Map.Entry<String, String>> st = htp.entrySet();
			Iterator<Map.Entry<String, String>> it = st.iterator();
			Map.Entry<String, String> me;
			while(it.hasNext()) {
				me = it.next();
				// Keys and values are upper-cased before matching, so {"collect_on":"on"} is
				// accepted and stored as COLLECT_ON=ON.
				String k = me.getKey().toUpperCase();
				String v = me.getValue().toUpperCase();
				if (k.equals("CONF_UPD_TIME")) {
					// A non-numeric value throws NumberFormatException, which the outer catch
					// turns into false; entries applied earlier in the loop stay in the map.
					long t = Long.valueOf(v);
					if (t >= 0) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("CONF_UPD_GAP")) {
					long t = Long.valueOf(v);
					// The gap is in hours, as initConfig multiplies it by 3600; accepted values
					// are 1 to 719.
					if(t >= 1 && t < 720) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("COLLECT_ON")) {
					if (!v.equals("ON") && !v.equals("OFF")) {
						continue;
					}
					putString(k, v);
					continue;
				}
				if(k.equals("COLLECT_WAY")) {
					if (!v.equals("REAL") && !v.equals("NOREAL")) {
						continue;
					}
					putString(k, v);
					continue;
				}
				if (k.equals("SEND_BEGINPOINTS")) {
					if (!v.equals("ON") && !v.equals("OFF")) {
						continue;
					}
					putString(k, v);
					continue;
				}
				if (k.equals("SEND_ENDPOINTS")) {
					if (!v.equals("ON") && !v.equals("OFF")) {
						continue;
					}
					putString(k, v);
					continue;
				}
				if (k.equals("SEND_GAP")) {
					long t = Long.valueOf(v);
					// 7*24*60 is 10080, so 1 to 10079 is accepted.
					if (t >= 1 && t < 7 * 24 * 60) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("SEND_NUM")) {
					long t = Long.valueOf(v);
					if (t >= 1 && t < 100000) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("SEND_SIZE")) {
					long t = Long.valueOf(v);
					// 20*1024 is 20480, so 1 to 20479 is accepted.
					if (t >= 1 && t < 20 * 1024) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("MAX_RESV_DAY")) {
					long t = Long.valueOf(v);
					// 24*5 is 120, so 0 to 119 is accepted.
					if (t >= 0 && t < 24 * 5) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("MAX_FILE_SIZE")) {
					long t = Long.valueOf(v);
					if (t >= 1 && t < 20 * 1024) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("MAX_LOG_SIZE")) {
					long t = Long.valueOf(v);
					if (t >= 1 && t < 20 * 1024) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("LOGERR_SEND_LIM")) {
					long t = Long.valueOf(v);
					if(t >= 0 && t < 10000) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("LOGERR_NUM"))
				{
					long t = Long.valueOf(v);
					if(t >= 0 && t < 10000) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("SEND_LOG_ON"))
				{
					if(!v.equals("ON") && !v.equals("OFF"))
					{
						continue;
					}
					putString(k, v);
					continue;
				}
				if(k.equals("SEND_CUR_CONF"))
				{
					if(!v.equals("ON") && !v.equals("OFF"))
					{
						continue;
					}
					putString(k, v);
					continue;
				}
				if(k.equals("ZIP_DATA"))
				{
					if(!v.equals("ON") && !v.equals("OFF"))
					{
						continue;
					}
					putString(k, v);
					continue;
				}
				if(k.equals("CON_TIMEOUT"))
				{
					long t = Long.valueOf(v);
					// 1000*60 is 60000, so 0 to 59999 is accepted; fetchConfig passes this value
					// as the timeout argument of the post.
					if(t >= 0 && t < 1000*60) {
						putLong(k, t);
					}
					continue;
				}
				if(k.equals("TID"))
				{
					// The original-case value is kept, unlike the upper-cased flags.
					putString(k, me.getValue());
					continue;
				}
				if(k.equals("CONF_URL"))
				{
					// The URL is stored as received, so a case-sensitive path is kept.
					putString(k, me.getValue());
					continue;
				}
				if(k.equals("ENABLE_HTTPS"))
				{
					if(!v.equals("ON") && !v.equals("OFF"))
					{
						continue;
					}
					putString(k, v);
					continue;
				}
				if (k.equals("SESSION_TMOUT")) {
					long t = Long.valueOf(v);
					// Accepted range is 30 to 3599.
					if (t >= 30 && t < 60 * 60) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("DATA_RANGE")) {
					List<String> svr_conf_keys = new ArrayList<>();
					// The value is split on "&" after lower-casing; for "DATA_EVENT&DATA_COUNT"
					// the list is [data_event, data_count], so those two lower-case keys are set
					// to OFF, and reportEvent refuses events once data_event is present at all. A
					// later DATA_RANGE without a name does not remove a flag already set.
					CodecUtil.split(v.toLowerCase(), svr_conf_keys, "&", false);
					if (svr_conf_keys.size() > 0) {
						putString("DATA_RANGE", v);
						if (svr_conf_keys.indexOf("data_event") >= 0)
							putString("data_event", "OFF");
						if (svr_conf_keys.indexOf("data_screen") >= 0)
							putString("data_screen", "OFF");
						if (svr_conf_keys.indexOf("data_count") >= 0)
							putString("data_count", "OFF");
						if (svr_conf_keys.indexOf("data_err_trace") >= 0)
							putString("data_err_trace", "OFF");
						if (svr_conf_keys.indexOf("data_experience") >= 0)
							putString("data_experience", "OFF");
					}
					continue;
				}
				if (k.equals("LAST_SEND")) {
					long t = Long.valueOf(v);
					if (t >= 0) {
						putLong(k, t);
					}
					continue;
				}
				if (k.equals("tid")) {
					putString(k, v);
					continue;
				}
				if (k.equals("MSG_NO")) {
					putString(k, v);
					// The stored text is read back as a number; outside 0 to 100000 the counter is
					// reset to 0.
					long ms = getLong("MSG_NO");
					if (ms < 0 || ms > 100000)
						putInt(k, 0);
					continue;
				}
				// Keys not matched above are logged and dropped, not stored.
				FileLogger.error("upexpect conf: " + k + ":" + v);
			}
			// 没有完整url时加httpxx
			String uu = getString("CONF_URL");
			if (uu.indexOf("http") < 0 && uu.indexOf("HTTP") < 0) {
				if (isEnabled("ENABLE_HTTPS"))
					uu = "https://" + uu;
				else
					uu = "http://" + uu;
				putString("CONF_URL", uu);
			}
			return true;
		} catch (Exception e) {
			FileLogger.error("exception ana conf: " + e.getMessage());
			return false;
		}
	}

	public static synchronized Boolean hasKey(String k) {
		String tv = values.get(k);
		return !(tv == null);
	}

	/** Fetch remote config; on success append the {@code data.conf} content to {@code conf}. */
	public static int fetchConfig(StringBuilder conf) {
		try {
			// Blocks until the session cache holds the 18 entries that initData and reportBaseInfo
			// put (tinstall aside), so the identity fields below are filled before the request.
			ConfigCache.waitForSize(18);
			// The in-memory update time is stamped before the request; the server's own
			// CONF_UPD_TIME, if sent, overwrites it when applied.
			putString("CONF_UPD_TIME", String.valueOf(CodecUtil.nowSeconds()));
			StringBuilder sb = new StringBuilder("");
			sb.append("uid=" + URLEncoder.encode(ConfigCache.get("uid"), "UTF-8"));
			sb.append("&pid=" + URLEncoder.encode(ConfigCache.get("pid"), "UTF-8"));
			sb.append("&client_sign=" + URLEncoder.encode(ConfigCache.get("did"), "UTF-8"));
			sb.append("&pver=" + URLEncoder.encode(ConfigCache.get("pver"), "UTF-8"));
			sb.append("&tid=" + URLEncoder.encode(ConfigCache.get("tid"), "UTF-8"));
			sb.append("&brand=" + URLEncoder.encode(ConfigCache.get("BRAND"), "UTF-8"));
			sb.append("&sdkver=" + URLEncoder.encode(ConfigCache.get("modver"), "UTF-8"));
			sb.append("&plang=" + URLEncoder.encode(ConfigCache.get("plang"), "UTF-8"));
			sb.append("&osname=" + URLEncoder.encode(ConfigCache.get("ostype"), "UTF-8"));
			sb.append("&osver=" + URLEncoder.encode(ConfigCache.get("osver"), "UTF-8"));
			sb.append("&installtm=" + URLEncoder.encode(ConfigCache.get("tinstall"), "UTF-8"));
			long ct = getLong("CON_TIMEOUT");
			// URLEncoder output is ASCII, so the character count of sb equals the UTF-8 byte count
			// passed as the length.
			String xs = HttpPoster.postHttps(HttpPoster.baseUrl + "/v1/conf", sb.toString().getBytes("UTF-8"), sb.length(), (int) ct, 1);
			if (xs == null || xs.length() <= 0) {
				FileLogger.error("http_client");
				return ReportApi.ERR_HTTP_FAIL;
			}
			// A null or empty reply counts as an HTTP failure, while a reply of one or two
			// characters counts as a server error.
			if (xs.length() < 3) {
				FileLogger.error("get_conf_frm_svr");
				return ReportApi.ERR_CONF_SERVER;
			}

			// The settings object is taken from data.conf in the reply; under three characters it
			// is treated as no usable settings.
			xs = CodecUtil.jsonField(xs, "data");
			xs = CodecUtil.jsonField(xs, "conf");
			if (xs.length() < 3) {
				return ReportApi.ERR_CONF_SERVER;
			}
			// Appends rather than replaces, so callers pass an empty builder.
			conf.append(xs);
		}catch(Exception ex)
		{
			FileLogger.error("Exception, get_conf_frm_svr: " + ex.getMessage());
			return ReportApi.ERR_EXCEPTION;
		}
		return ReportApi.RESULT_OK;
	}

	public static synchronized long getLong(String k) {
		String tv = values.get(k);
		// An empty value reads as 0; a key with no entry makes tv null, and the equals call
		// throws.
		if (tv.equals(""))
			return 0;
		return Long.valueOf(tv);
	}

	public static synchronized String getString(String k) {
		return values.get(k);
	}

	public static synchronized void resetValues() {
		// Replaces the map object instead of clearing it, which is what first makes it non-null.
		values = new HashMap<String, String>();
	}

	/** Load defaults, then sdk.cf; refresh from the server when the file is unusable or stale. */
	public static int initConfig() {
		try {
			loadDefaults();
			StringBuilder conf = new StringBuilder("");
			// Relies on ROOT_DIR already ending in "/", as initData ensures.
			String sfile = getString("ROOT_DIR") + "sdk.cf";
			boolean rper = false;
			if (new File(sfile).exists()) {
				RandomAccessFile raf = new RandomAccessFile(sfile, "rw");
				String cstr;
				try {
					// Lines are joined with no separator, rebuilding the single encrypted string
					// saveConfig writes.
					cstr = raf.readLine();
					while (true) {
						String t1 = raf.readLine();
						if (t1 == null)
							break;
						cstr += t1;
					}
				} finally {
					raf.close();
				}
				byte[] dt = AesCipher.decrypt(cstr);
				// rper stays false when decryption yields null or parsing fails, which forces a
				// server fetch below.
				if (dt != null)
					rper = applyConfig(new String(dt));
			}
			// 需要更新
			if (!rper || (CodecUtil.nowSeconds() - getLong("CONF_UPD_TIME")) > 3600 * getLong("CONF_UPD_GAP")) {
				FileLogger.info("update conf from svr");
				// svr端拉取并设置配置
				int ret = fetchConfig(conf);
				if (ret != ReportApi.RESULT_OK) {
					FileLogger.error("svr ret: " + ret);
					// Every fetch failure code is reported to the caller as ERR_CONF_SERVER.
					return ReportApi.ERR_CONF_SERVER;
				}
				if (!applyConfig(conf.toString())) {
					FileLogger.error("ana conf2");
					return ReportApi.ERR_CONF_PARSE;
				}
				// Only a successful fetch rewrites sdk.cf; a config read from the file alone is
				// not saved again.
				saveConfig(true);
				FileLogger.info("update conf from svr end");
			}
		}catch(Exception ex)
		{
			FileLogger.error("init_conf: " + ex.getMessage());
			return ReportApi.ERR_EXCEPTION;
		}
		return 0;
	}

	public static long incrementCounter(String key)
	{
		try {
			// A missing key and an exception both give 0, so 0 does not tell the caller which
			// happened.
			if (!hasKey(key))
				return 0;
			long ret = getLong(key) + 1;
			putString(key, String.valueOf(ret));
			return ret;
		} catch (Exception e) {
			FileLogger.error("Exception, ins: " + e.getMessage());
		}
		return 0;
	}
	
	public static void loadDefaults()
	{
		try {
			// Seeds every numeric key applyConfig handles, so getLong on them finds a value even
			// when no file or server config was applied; existing entries such as ROOT_DIR are
			// kept because the map is not reset here.
			putString("CONF_UPD_TIME", "0");
			putString("CONF_UPD_GAP", "24");
			putString("COLLECT_ON", "ON");
			putString("COLLECT_WAY", "NOREAL");
			putString("SEND_ENDPOINTS", "ON");
			putString("SEND_BEGINPOINTS", "ON");
			putString("SEND_GAP", "120");
			putString("SEND_NUM", "200");
			putString("SEND_SIZE", "200");
			putString("MAX_RESV_DAY", "7");
			putString("MAX_FILE_SIZE", "2000");
			putString("MAX_LOG_SIZE", "4000");
			putString("LOGERR_SEND_LIM", "50");
			putString("LOGERR_NUM", "0");
			putString("SEND_LOG_ON", "OFF");
			putString("SEND_CUR_CONF", "OFF");
			putString("ZIP_DATA", "ON");
			putString("CON_TIMEOUT", "3000");
			putString("DATA_RANGE", "");
			putString("LAST_SEND", "0");
			// fetchConfig posts to HttpPoster.baseUrl directly, not to CONF_URL.
			putString("CONF_URL", HttpPoster.baseUrl);
			putString("ENABLE_HTTPS", "ON");
			putString("SESSION_TMOUT", "1800");
			putString("MSG_NO", "0");
		} catch (Exception e) {
			FileLogger.error("Exception, load_default: " + e.getMessage());
		}
	}

	public static boolean isEnabled(String key)
	{
		String sr = getString(key);
		// Comparison ignores case; a missing key makes sr null and throws.
		return sr.toUpperCase().equals("ON");
	}
	
	public static synchronized void clearAll()
	{
		// Empties the existing map, so the class keeps a non-null map afterwards.
		values.clear();
	}
	
	public static String saveConfig(boolean written)
	{
		HashMap<String, String> htp;
		String rs = "";
		try {
			FileLogger.info("save cnf: " + written);
			htp = new HashMap<String, String>();
			// Only the listed keys are persisted; ROOT_DIR and the data_* flags are not, and the
			// flags are rebuilt from DATA_RANGE when the file is applied again.
			if (hasKey("CONF_UPD_TIME"))
				htp.put("CONF_UPD_TIME", getString("CONF_UPD_TIME"));
			if (hasKey("CONF_UPD_GAP"))
				htp.put("CONF_UPD_GAP", getString("CONF_UPD_GAP"));
			if (hasKey("COLLECT_WAY"))
				htp.put("COLLECT_WAY", getString("COLLECT_WAY"));
			if (hasKey("COLLECT_ON"))
				htp.put("COLLECT_ON", getString("COLLECT_ON"));
			if (hasKey("SEND_ENDPOINTS"))
				htp.put("SEND_ENDPOINTS", getString("SEND_ENDPOINTS"));
			if (hasKey("SEND_BEGINPOINTS"))
				htp.put("SEND_BEGINPOINTS", getString("SEND_BEGINPOINTS"));
			if (hasKey("SEND_GAP"))
				htp.put("SEND_GAP", getString("SEND_GAP"));
			if (hasKey("SEND_NUM"))
				htp.put("SEND_NUM", getString("SEND_NUM"));
			if (hasKey("SEND_SIZE"))
				htp.put("SEND_SIZE", getString("SEND_SIZE"));
			if (hasKey("MAX_RESV_DAY"))
				htp.put("MAX_RESV_DAY", getString("MAX_RESV_DAY"));
			if (hasKey("MAX_FILE_SIZE"))
				htp.put("MAX_FILE_SIZE", getString("MAX_FILE_SIZE"));
			if (hasKey("MAX_LOG_SIZE"))
				htp.put("MAX_LOG_SIZE", getString("MAX_LOG_SIZE"));
			if (hasKey("LOGERR_SEND_LIM"))
				htp.put("LOGERR_SEND_LIM", getString("LOGERR_SEND_LIM"));
			if (hasKey("LOGERR_NUM"))
				htp.put("LOGERR_NUM", getString("LOGERR_NUM"));
			if (hasKey("SEND_LOG_ON"))
				htp.put("SEND_LOG_ON", getString("SEND_LOG_ON"));
			if (hasKey("SEND_CUR_CONF"))
				htp.put("SEND_CUR_CONF", getString("SEND_CUR_CONF"));
			if (hasKey("ZIP_DATA"))
				htp.put("ZIP_DATA", getString("ZIP_DATA"));
			if (hasKey("CON_TIMEOUT"))
				htp.put("CON_TIMEOUT", getString("CON_TIMEOUT"));
			if (hasKey("DATA_RANGE"))
				htp.put("DATA_RANGE", getString("DATA_RANGE"));
			if (hasKey("LAST_SEND"))
				htp.put("LAST_SEND", getString("LAST_SEND"));
			// Lower-case tid, set by reportBaseInfo, wins over TID from server config, and either
			// is saved as "tid"; applyConfig upper-cases it back to TID on load.
			if (hasKey("tid"))
				htp.put("tid", getString("tid"));
			else if (hasKey("TID"))
				htp.put("tid", getString("TID"));
			if (hasKey("CONF_URL"))
				htp.put("CONF_URL", getString("CONF_URL"));
			if (hasKey("ENABLE_HTTPS"))
				htp.put("ENABLE_HTTPS", getString("ENABLE_HTTPS"));
			if (hasKey("SESSION_TMOUT"))
				htp.put("SESSION_TMOUT", getString("SESSION_TMOUT"));
			if (hasKey("MSG_NO"))
				htp.put("MSG_NO", getString("MSG_NO"));

			rs = CodecUtil.mapToJson(htp).toString();
			// With written false the JSON is returned without touching the file.
			if (!written) {
				return rs;
			}
			String enc = AesCipher.encryptToBase64(rs.getBytes("UTF-8"));
			String sfile = getString("ROOT_DIR") + "sdk.cf";
			File fc = new File(sfile);
			// The old file is deleted and recreated so no bytes from a longer earlier version
			// remain.
			if(fc.exists())
			{
				fc.delete();
			}
			fc.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(sfile, "rw");
			try {
				// writeBytes writes the low byte of each char, which is enough because Base64 text
				// is ASCII.
				raf.writeBytes(enc);// 内容分段时, 读取要处理
			} finally {
				raf.close();
			}
			return rs;
		}catch(Exception ex)
		{
			FileLogger.error("Exception, save_conf: " + ex.getMessage());
			// On failure the caller gets the JSON built so far, or "" if the failure came before
			// serialization.
			return rs;
		}
	}

	public static synchronized void putInt(String k, int v)
	{
		values.put(k, String.valueOf(v));
	}

	public static synchronized void putLong(String k, long v)
	{
		values.put(k, String.valueOf(v));
	}
	
	public static synchronized void putString(String k, String v)
	{
		values.put(k, v);
	}
}
