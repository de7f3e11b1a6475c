/*
 * Gives Gson the full generic type Map<String, LayerEditParam> so loadParams can rebuild committed
 * layer parameters.
 */
package melleza.cache;

import com.google.gson.reflect.TypeToken;
import com.calnonex.component.melleza.param.LayerEditParam;

import java.util.Map;

public final class ParamMapTypeToken extends TypeToken<Map<String, LayerEditParam>> {
}
