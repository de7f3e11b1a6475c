/*
 * Gives Gson the full generic type Map<String, List<ActionType>> so loadActions can deserialize
 * saved action lists.
 */
package melleza.cache;

import com.google.gson.reflect.TypeToken;
import com.calnonex.component.base.component.static_edit.ActionType;

import java.util.List;
import java.util.Map;

public final class ActionListTypeToken extends TypeToken<Map<String, List<ActionType>>> {
}
