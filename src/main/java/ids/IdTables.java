/*
 * Holds three deprecated code tables and ToolId, a record of a tool id, native id and priority.
 * Identity through equals and hashCode rests on the id pair alone, and ordering rests on priority
 * alone. The constructor flags whether the tool id appears in the punctuation and symbol tables.
 */
package ids;

import java.util.Arrays;

public interface IdTables {

    @Deprecated int[] PUNCTUATION_CODES = {0x2000, 0x2030, 0x2011, 0x2010, 0x2031, 0x2020, 0x2042, 0x2021, 0x2040, 0x2041, 0x2101};

    @Deprecated int[] SYMBOL_CODES = {0x2101};

    @Deprecated int[] CJK_CODES = {0xa011};


    final class ToolId implements Comparable {
        public int toolId = 0;
        public int nativeId = 0;
        public int priority = 0;

        @Deprecated public final boolean isPunctuation;
        @Deprecated public final boolean isSymbol;

        public ToolId(int toolId, int nativeId, int priority) {
            this.toolId = toolId;
            this.nativeId = nativeId;
            this.priority = priority;
            this.isPunctuation = contains(toolId, PUNCTUATION_CODES);
            this.isSymbol = contains(toolId, SYMBOL_CODES);
            contains(toolId, CJK_CODES);
        }

        /**
         * Linear scan that stops at the first match; an empty table yields false.
         */
        public final boolean contains(int target, int[] codes) {
            boolean contain = false;
            for (int code : codes) {
                if (code == target) {
                    contain = true;
                    break;
                }
            }
            return contain;
        }

        @Override
        public final int compareTo(Object o) {
            ToolId other = (ToolId) o;
            return this.priority - other.priority;
        }

        @Override
        public final boolean equals(Object o) {
            if (null != o && ToolId.class == o.getClass()) {
                ToolId other = (ToolId) o;
                return (this.toolId == other.toolId) && (this.nativeId == other.nativeId);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Hashes the same two fields that equals compares, keeping the two consistent.
            return Arrays.hashCode(new int[]{toolId, nativeId});
        }

        @Override
        public String toString() {
            return "ID{" + "toolID=" + toolId + ", nativeID=" + nativeId + ", priority=" + priority + '}';
        }
    }
}
