/*
 * Loads the effect list from the app's assets and picks one entry by id. findEffectById gets the
 * whole JSON text from readConfigJson, which opens the asset through openAsset. It then parses the
 * text with Gson into a list of EffectConfig and returns the first entry with a matching id, or
 * null when the text is empty or no entry matches.
 */
package soundeffect;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.log2.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SoundEffectUtils {
    /**
     * When true, openAsset copies the asset fully into memory and closes the asset stream before
     * returning a byte array stream; when false, it returns the open asset stream itself.
     */
    public static boolean bufferAssets = true;

    public static EffectConfig findEffectById(Context ctx, int id) {
        String asset = readConfigJson(ctx);
        Logger.e("SoundEffectUtils","json " + asset);
        // readConfigJson returns an empty string rather than null for a missing asset or a read
        // error, so the emptiness check is what catches those cases.
        if (asset == null || TextUtils.isEmpty(asset)) {
            return null;
        }
        Gson gson = new Gson();
        List<EffectConfig> curEffect = gson.fromJson(asset, new TypeToken<List<EffectConfig>>(){}.getType());
        for (EffectConfig config : curEffect) {
            if (config.getId() == id) {
                return config;
            }
        }

        Logger.e("SoundEffectUtils","Parse effect info error. Can not find the sound magic effect by id " + id + " !");
        return null;
    }


    public static String readConfigJson(Context ctx) {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = SoundEffectUtils.openAsset(ctx, "sound_effect/effect_configs");
            if (null == stream) {
                return "";
            } else {
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                // Lines are appended without their line breaks, so the JSON ends up as a single
                // line.
                for (String line = null; (line = reader.readLine()) != null; ) {
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static InputStream openAsset(Context context, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        } else {
            InputStream stream = null;

            try {
                AssetManager manager = context.getAssets();
                if (bufferAssets) {
                    InputStream input = manager.open(filename);
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        util.IoUtils.copy(input, bos);
                        stream = new ByteArrayInputStream(bos.toByteArray());
                        bos.close();
                    } finally {
                        input.close();
                    }
                } else {
                    stream = manager.open(filename);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("SoundEffectUtils",e);
            }

            return stream;
        }
    }
}
