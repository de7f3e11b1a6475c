package app.datareport;

import java.io.File;
import java.util.HashMap;
import app.util4.CodecUtil;
import app.log.FileLogger;

/**
 * Public metrics-reporting entry point: reporters use {@code data_init},
 * {@code data_event}, etc. to write metrics into the message queue.
 */
public class ReportApi {
	public static int RESULT_OK = 0;
	public static int ERR_DIR_INVALID = 102;
	public static int ERR_PARAM_INVALID = 104;
	public static int ERR_NO_ROOT_DIR = 105;
	public static int ERR_STORAGE_LOW = 106;
	public static int ERR_STORAGE_LOW_RETRY = 107;
	public static int ERR_LOG_INIT = 203;
	public static int ERR_CONF_SERVER = 204;
	public static int ERR_HTTP_FAIL = 205;
	public static int ERR_CONF_PARSE = 206;
	public static int ERR_DISABLED = 207;
	public static int ERR_QUEUE_FULL = 208;
	public static int ERR_EVENT_DISABLED = 209;
	public static int ERR_SPARE = 210;
	public static int ERR_EXCEPTION = 301;
	public static int MAX_TEXT_LEN = 64;
	/**
	 * Minimum number of session cache entries before reporting is accepted.
	 */
	public static int MIN_STORE_ITEMS = 14;

	/** Returns true when the string length is within [min, max]. */
	public static boolean isLengthInRange(String s, int min, int max) {
		if (s == null)
			return false;
		int n = s.length();
		if (n < min || n > max)
			return false;
		return true;
	}

	/**
	 * Append one session property (k=v).
	 */
	public static int reportExtend(String key, String value) {
		int ret = RESULT_OK;
		try {
			// Size is checked twice, before and after the uploader check; each failure has its own
			// code.
			if (ConfigCache.size() < MIN_STORE_ITEMS)
				return ERR_STORAGE_LOW;
			if (!MsgUploader.isEnabled())
				return ERR_DISABLED;
			FileLogger.info("base_ext");
			if (ConfigCache.size() < MIN_STORE_ITEMS)
				return ERR_STORAGE_LOW_RETRY;
			if (!isLengthInRange(key, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(value, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			ConfigCache.put2(key, CodecUtil.sanitize(value));
		} catch (Exception e) {
			FileLogger.error("Exception, data_base_ext: " + e.getMessage());
			ret = ERR_EXCEPTION;
		}
		return ret;
	}

	/**
	 * Reports baseline session info.
	 *
	 * @param tid
	 *            Tracking identifier; up to 64 characters.
	 * @param pid
	 *            Product id.
	 * @param pver
	 *            App version; up to 64 characters.
	 * @param oszone
	 *            Timezone offset.
	 * @param uip
	 *            User IP address; up to 64 characters.
	 * @param plang
	 *            App language; up to 64 characters.
	 * @param ostype
	 *            Operating system name; up to 64 characters.
	 * @param osver
	 *            Operating system version; up to 64 characters.
	 * @param osbit
	 *            32 for a 32-bit process, 64 for a 64-bit process.
	 * @param oslang
	 *            System language; up to 64 characters.
	 * @param tinstall
	 *            Install time; stored only when positive.
	 * @param psource
	 *            Channel/affiliate id; null allowed.
	 * @param uid
	 *            User-assigned id; null allowed.
	 */
	@SuppressWarnings("unchecked")
	public static int reportBaseInfo(String tid, long pid, String pver,
			int oszone, String uip, String plang, String ostype, String osver,
			int osbit, String oslang, long tinstall, String psource,String uid) {
		int ret = RESULT_OK;
		try {
			// ROOT_DIR exists only after initData, so this guards against a call before init.
			if(!ConfigManager.hasKey("ROOT_DIR"))
				return ReportApi.ERR_NO_ROOT_DIR;// must init_data first
			if(!MsgUploader.isEnabled())
				return ReportApi.ERR_DISABLED;
			FileLogger.info("base_info");
			if (!isLengthInRange(tid, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(pver, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(uip, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(plang, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(ostype, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(osver, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(oslang, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (osbit != 32 && osbit != 64)
				return ERR_PARAM_INVALID;
			if (psource != null && !isLengthInRange(psource, 0, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (uid != null && !isLengthInRange(uid, 0, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			ConfigCache.put2("tid", CodecUtil.sanitize(tid));
			ConfigCache.put2("pid", String.valueOf(pid));
			ConfigCache.put2("pver", CodecUtil.sanitize(pver));
			ConfigCache.put2("uip", CodecUtil.sanitize(uip));
			ConfigCache.put2("plang", CodecUtil.sanitize(plang));
			ConfigCache.put2("ostype", CodecUtil.sanitize(ostype));
			ConfigCache.put2("osver", CodecUtil.sanitize(osver));
			ConfigCache.put2("osbit", String.valueOf(osbit));
			ConfigCache.put2("oslang", CodecUtil.sanitize(oslang));
			ConfigCache.put2("oszone", String.valueOf(oszone));
			if (psource != null) {
				// Optional fields allow empty strings (min 0), unlike required fields, which need
				// at least one character.
				if (!isLengthInRange(psource, 0, MAX_TEXT_LEN))
					return ERR_PARAM_INVALID;
				ConfigCache.put2("psource", CodecUtil.sanitize(psource));
			} else {
				ConfigCache.put2("psource", "");
			}
			// tid also goes into ConfigManager so saveConfig persists it under the lower-case key.
			ConfigManager.putString("tid", tid);
			if (tinstall > 0)
				ConfigCache.put2("tinstall", String.valueOf(tinstall));
			if (uid != null) {
				if (!isLengthInRange(uid, 0, MAX_TEXT_LEN))
					return ERR_PARAM_INVALID;
				ConfigCache.put2("uid", CodecUtil.sanitize(uid));
			} else {
				ConfigCache.put2("uid", "");
			}
			// A snapshot copy is queued, so later cache changes do not alter this message.
			HashMap<String, String> cc = new HashMap<String, String>();
			ConfigCache.copyTo(cc);
			cc.put("dtype", "init");
			cc.put("ostime", String.valueOf(CodecUtil.osTime()));
			// "INIT_EVENT" is put as a prefix in front of the JSON, marking this entry apart from
			// plain event messages.
			MsgQueue.offer("INIT_EVENT"
					+ CodecUtil.mapToJson(cc).toString());
			FileLogger.info("base_info ok");
		} catch (Exception e) {
			ret = ERR_EXCEPTION;
		}
		return ret;
	}

	/**
	 * In-session event reporting.
	 *
	 * @param category
	 *            Event category.
	 * @param act
	 *            Action.
	 * @param label
	 *            Optional label; null to omit.
	 * @param value
	 *            Numeric value; 0 means unused.
	 */
	@SuppressWarnings("unchecked")
	public static int reportEvent(String category, String act, String label,
			long value) {
		int ret = RESULT_OK;
		try {
			if(!MsgUploader.isEnabled())
				return ERR_DISABLED;
			FileLogger.info("event");
			// Presence alone disables events; DATA_RANGE stores the key with value OFF.
			if (ConfigManager.hasKey("data_event"))
				return ERR_EVENT_DISABLED;
			if (ConfigCache.size() < MIN_STORE_ITEMS)
				return ERR_STORAGE_LOW;
			if (MsgQueue.isFull())
				return ERR_QUEUE_FULL;
			// The cache copy is made before parameter checks, so invalid input still pays the copy
			// cost but queues nothing.
			HashMap<String, String> cc = new HashMap<String, String>();
			ConfigCache.copyTo(cc);
			cc.put("dtype", "event");
			if (!isLengthInRange(category, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			if (!isLengthInRange(act, 1, MAX_TEXT_LEN))
				return ERR_PARAM_INVALID;
			cc.put("category", CodecUtil.sanitize(category));
			cc.put("act", CodecUtil.sanitize(act));
			if (label != null) {
				// Labels may run to 2048 characters, more than MAX_TEXT_LEN.
				if (!isLengthInRange(label, 0, 2048))
					return ERR_PARAM_INVALID;
				cc.put("label", CodecUtil.sanitize(label));
			}
			// A value of 0 cannot be sent, because 0 means the field is left out.
			if (value != 0) {
				cc.put("dvalue", String.valueOf(value));
			}
			cc.put("ostime", String.valueOf(CodecUtil.osTime()));
			MsgQueue.offer(CodecUtil.mapToJson(cc).toString());
		} catch (Exception e) {
			FileLogger.error("Exception, data_event: " + e.getMessage());
			ret = ERR_EXCEPTION;
		}
		return ret;
	}

	/**
	 * Initializes the reporting component.
	 *
	 * @param dir
	 *            Storage root directory.
	 * @param brand
	 *            Brand name.
	 */
	public static int initData(String dir, String brand) {
		int ret = RESULT_OK;
		try {
			// Very short paths are rejected before any file access; a null dir throws and yields
			// ERR_EXCEPTION.
			if (dir.length() < 3)
				return ERR_DIR_INVALID;// requirement: exists and writable
			if (dir.charAt(dir.length() - 1) != '/')
				dir += "/";
			// A temp file is created and removed to check that the directory is readable and
			// writable.
			String tmp = dir + "tmp";
			File ft = new File(tmp);
			if (!ft.exists()) {// exists and readable/writable
				ft.createNewFile();
			}
			if (!ft.canRead() || !ft.canWrite())
				return ERR_DIR_INVALID;
			ft.delete();
			MsgQueue.init();
			// Reset must come before ROOT_DIR is stored, as resetValues swaps in a new map.
			ConfigManager.resetValues();
			ConfigManager.putString("ROOT_DIR", dir);
			ConfigCache.init();
			ConfigCache.put2("tstart", String.valueOf(CodecUtil.nowSeconds()));
			ConfigCache.put2("BRAND", brand);
			ConfigCache.put2("did", CodecUtil.deviceId());
			ConfigCache.put2("procname", CodecUtil.processName());
			ConfigCache.put2("procid", String.valueOf(CodecUtil.processId()));
			ConfigCache.put2("modver", CodecUtil.moduleVersion());
			// Log opening follows the cache setup, so a log failure still leaves the cache filled,
			// but no uploader starts.
			if (FileLogger.openLog(dir + "sdk.log") != 0) {
				return ERR_LOG_INIT;
			}
			FileLogger.info("did: " + ConfigCache.get("did"));
			MsgUploader mu = new MsgUploader();
			mu.init();
			// The uploader runs on its own thread; initData returns without waiting for it.
			new Thread(mu).start();
			FileLogger.info("data_init end");
		} catch (Exception e) {
			FileLogger.error("Exception, data_init: " + e.getMessage());
			ret = ERR_EXCEPTION;
		}
		return ret;
	}

	/**
	 * Stops the reporting component.
	 *
	 * @param millis
	 *            Wait time in milliseconds for the uploader to stop.
	 *            Range: 0 to 5 * 60 * 1000; otherwise 3000 is used.
	 */
	public static void stopData(int millis) {
		// Out-of-range waits fall back to 3000 ms instead of failing.
		if (millis < 0 || millis > 1000 * 60 * 5)
			millis = 3000;
		try {
			if(ConfigManager.hasKey("ROOT_DIR"))
			{
				FileLogger.info("data_stop");
			}
			// Uploads are disabled before the wait so no new work starts while stopping.
			MsgUploader.disable();
			MsgUploader.stopAndWait(millis);
			ConfigCache.clear();
			// Clearing removes ROOT_DIR, so later calls see the component as uninitialised.
			ConfigManager.clearAll();
			MsgQueue.init();
		} catch (Exception ex) {
			FileLogger.error("Exception, data_stop: " + ex.getMessage());
		}
	}

	public static String getDeviceId()
	{
		if(!ConfigManager.hasKey("ROOT_DIR"))
			return "";
		return ConfigCache.get("did");
	}
}
