/*
 * Keeps one random ID in the shared preferences supplied by AnalyticsConfig, under keys that start
 * with the API key and an underscore unless plainKeys is set. Construction rewrites the encrypted
 * entry and starts an asynchronous network fetch when no ID is stored yet. It then derives
 * hashedId from the key prefix through IdHasher. The fetch task runs RandomIdClient on Task's work
 * executor and hands any non-null result to cacheRandomId. Under a static lock, cacheRandomId
 * stores a value only when none is stored, so the first stored ID wins.
 */
package app.randomid;

import android.content.SharedPreferences;

import cd.Task;

import com.giphy.sdk.analytics.models.RandomId;
import com.giphy.sdk.analytics.network.response.RandomIdResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

import uc.AnalyticsConfig;

import wc.RandomIdClient;

import xc.IdHasher;

import yc.RandomIdLogger;

/**
 * The store responsible for keeping, fetching and refreshing the RandomId
 */
public final class RandomIdStore {
  /**
   * Static, so every instance shares it and the check-then-set in cacheRandomId is serialized
   * across all stores in the process.
   */
  public static final ReentrantLock lock = new ReentrantLock();
  public final boolean plainKeys;
  public final boolean debug;
  public String hashedId;

  public final String apiKey;

  public RandomIdStore(String apiKey, boolean plainKeys, boolean debug) throws NoSuchAlgorithmException {

    Intrinsics.checkNotNullParameter(apiKey, "apikey");
    this.apiKey = apiKey;
    this.plainKeys = plainKeys;
    this.debug = debug;
    // getHashedId returns this empty value until computeHashedId runs at the end of the
    // constructor.
    this.hashedId = "";

    // Write the stored encrypted random ID back under the current key prefix
    setEncryptedRandomId(getStoredValue("ENCRYPTED_RANDOM_ID", null));
    // If no random ID is cached, fetch one from the network
    refreshRandomId();
    // Hash the key prefix
    computeHashedId();

    // On a first launch the fetch is still running here, so nothing is logged; the fetched ID is
    // logged later by cacheRandomId instead.
    if (debug) {
      String randomId = getRandomId();
      if (randomId != null && randomId.length() != 0) {
        RandomIdLogger.log(getRandomId());
      }
    }
  }

  // Bits 2 and 4 of the mask select the default value (false) for plainKeys and debug
  public RandomIdStore(String apiKey, boolean plainKeys, boolean debug, int defaultsMask, DefaultConstructorMarker marker) throws NoSuchAlgorithmException {
    // Example: mask 6 forces both flags to false whatever was passed, while mask 2 forces only
    // plainKeys to false and keeps debug.
    this(apiKey, (defaultsMask & 2) != 0 ? false : plainKeys, (defaultsMask & 4) != 0 ? false : debug);
  }

  public final String getKeyPrefix() {
    // With apiKey "abc" the random ID lives under "abc_RANDOM_ID", or under "RANDOM_ID" with
    // plainKeys; switching the flag makes earlier values unreachable.
    return plainKeys ? "" : apiKey + "_";
  }

  public final Task<String> fetchRandomId() {
    Task<String> task = new Task<>(new Callable<String>() {
      @Override
      public final String call() {
        String randomId = null;
        try {
          RandomIdClient randomIdEndpoint = new RandomIdClient(getApiKey(), null, 2, null);
          // The request runs synchronously on the work thread; any exception is swallowed and the
          // task yields null.
          RandomIdResponse randomIdResp = randomIdEndpoint.requestRandomId().executeImmediately();
          RandomId data = randomIdResp.getData();
          if (data != null) {
            randomId = data.getRandomId();
          }

          if (randomId != null) {
            RandomIdStore.this.cacheRandomId(randomId);
          }
        } catch (Exception e) {
          // a failed request leaves the ID unset
        }
        return randomId;
      }
    }, Task.Companion.getWorkExecutor(), Task.Companion.getCompletionExecutor());
    return task;
  }

  public final String getApiKey() {
    return this.apiKey;
  }

  public final String getHashedId() {
    return this.hashedId;
  }

  public final String getRandomId() {
    return this.getStoredValue("RANDOM_ID", (String)null);
  }

  public final String getStoredValue(String key, String defaultValue) {
    SharedPreferences preferences = AnalyticsConfig.Companion.getSharedPreferences();
    return preferences.getString(getKeyPrefix() + key, defaultValue);
  }

  public final void computeHashedId() throws NoSuchAlgorithmException {
    // Depends only on the key prefix, not on the random ID, so stores with the same prefix get the
    // same hash.
    this.hashedId = (new IdHasher(getKeyPrefix())).hash();
  }

  public final void refreshRandomId() {
    // An empty string counts as missing. Calls made before a fetch completes each start their own
    // request, and cacheRandomId keeps only the first result.
    if (getRandomId() == null || getRandomId().length() == 0) {
      // If we have no cached ID, fetch one from the network
       fetchRandomId().executeAsync(null);
    }
  }

  public final void putStoredValue(String key, String value) {
    SharedPreferences preferences = AnalyticsConfig.Companion.getSharedPreferences();
    String storageKey = getKeyPrefix() + key;
    SharedPreferences.Editor editor = preferences.edit();
    // apply updates the in-memory preferences at once and writes to disk later, so a following
    // getString already sees the new value.
    if (editor != null) {
      SharedPreferences.Editor editPutString = editor.putString(storageKey, value);
      if (editPutString != null) {
        editPutString.apply();
      }
    }
  }

  public final void setEncryptedRandomId(String encryptedValue) {
    putStoredValue("ENCRYPTED_RANDOM_ID", encryptedValue);
  }

  public final void setRandomId(String value) {
    putStoredValue("RANDOM_ID", value);
  }

  public final void cacheRandomId(String value) {
    lock.lock();

    try {
      // Logs the ID already stored if there is one, otherwise the incoming value.
      if (this.debug) {
        String storedId = this.getRandomId();
        String loggedId = storedId == null ? value : storedId;
        RandomIdLogger.log(loggedId);
      }

      // The check and the write both happen under the lock, so when two fetches complete together
      // only one of them stores its ID.
      if (this.getRandomId() == null || this.getRandomId().length() == 0) {
        this.setRandomId(value);
      }

      Unit unit = Unit.INSTANCE;
    } finally {
      lock.unlock();
    }

  }

  public static final class Companion {

    public Companion() {}

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
