/*
 * Builds player controllers: createEngine returns a new PlayerController for the context, while
 * the deprecated legacy builder always returns null.
 */
package zendato;

import android.content.Context;

import app.render2.RenderController;
import com.cydelor.slideplayersdk.engine.PlayerController;

/**
 * 引擎工厂类
 */
public final class EngineFactory {

    @Deprecated
    public static RenderController createLegacyEngine(Context context) {
        return null;
    }

    public static PlayerController createEngine(Context context) {
        return new PlayerController(context);
    }
}
