/*
 * Holds one sound effect entry parsed from JSON, where type selects how its values are read: type
 * 1 gives a float from the first string, type 2 the whole string list, and the integer pairs
 * become a key-to-value map.
 */
package soundeffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectConfig {
    public int id;
    public List<String> strings;
    public List<Integer> pairs;
    public int type;

    public String[] getStringArray() {
        String[] tmp = null;
        if(type == 2) {
            tmp = strings.toArray(new String[0]);
        }
        return tmp;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public float getFloatValue() {
        if(type == 1 && strings != null && strings.size() > 0) {
            try {
                // An unparsable first string gives 0, the same as an empty list.
                return Float.valueOf(strings.get(0));
            }catch (Exception e) {
                return 0f;
            }
        }
        return 0f;
    }

    public boolean hasPairs() {
       if(pairs != null && pairs.size() >= 2) {
           return true;
       }
       return false;
    }

    public Map<Integer, Integer> getPairMap(){
        Map<Integer, Integer> map = new HashMap<>();
        List<Integer> tmp = new ArrayList<>(pairs);
        int size = tmp.size();
        if(size < 2)
            return map;
        if (size % 2 == 1) {
            // if the size of the list is odd, we will remove the last one
            tmp.remove(size-1);
        }
        // Pairs alternate key and value, so [3, 10, 5, 20, 7] maps 3 to 10 and 5 to 20 with the
        // odd 7 dropped, and a repeated key keeps its last value.
        for(int i =0; i< tmp.size(); i+=2){
            map.put(tmp.get(i), tmp.get(i+1));
        }
        return map;

    }
}
