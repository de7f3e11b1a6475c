package app.util4;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import app.log2.Logger;

/**
 * 编解码相关
 */
public class CodecUtil {
    private static final String TAG = "CodecUtil";
    // 特殊机型
    public static final Set<String> specialModels;
    // 其他机型
    public static final Set<String> otherModels;

    private static final String SM_N900 = "SM-N900";
    private static final String SM_N920K = "SM-N920K";

    static {
        otherModels = new HashSet<>();
        otherModels.add(SM_N900);

        specialModels = new HashSet<>();
        specialModels.add(SM_N920K);
    }

    /**
     * 是否是特殊机型
     */
    public static boolean isSpecialModel() {
        // Only exact matches of Build.MODEL count; otherModels is never consulted here.
        final String model = Build.MODEL;
        Logger.e(TAG, "device model: " + model);
        if (specialModels.contains(model)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否使用 mediaCodec 进行编码
     */
    public static boolean useMediaCodec(Context context) {
        // The Context argument is unused; the choice depends only on API level, so API 19 and
        // below always return false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Logger.e(TAG, "api <= 19, use ffmpeg encode, device model: " + Build.MODEL);
            return false;
        }
        Logger.e(TAG, "use mediaCodec encode, device model: " + Build.MODEL);
        return true;
    }
}
