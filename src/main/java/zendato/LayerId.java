/*
 * Pairs an id with a layer type so that layers of different types can share an id. Equality and
 * hashing use both fields; ordering uses only id.
 */
package zendato;

import java.util.Arrays;

/**
 * 图层 ID，同时满足不同图层类型 ID 相同的情况
 */
public final class LayerId implements Comparable {

    public final int id;
    public final int type;

    public LayerId(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(Object o) {
        LayerId s = (LayerId) o;
        // Orders by id alone, so equal ids with different types compare as 0 although equals is
        // false. The subtraction wraps for ids more than Integer.MAX_VALUE apart.
        return this.id - s.id;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && LayerId.class == obj.getClass()) {
            LayerId s = (LayerId) obj;
            result = id == s.id && type == s.type;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new int[]{this.id,this.type});
    }

    @Override
    public String toString() {
        return "LayerId{" +
                "id=" + id +
                ", type=" + type +
                '}';
    }
}
