/*
 * Builds the lists of beauty and makeup options from hard-coded entries and from JSON files in the
 * app's assets. loadConfigGroups reads makeup/config.json, a JSON array of groups, and filters the
 * groups by whether their id is below 10. loadGroups returns one group that holds eleven fixed
 * items followed by one item for each config group with id 10 or more. loadItems fills a single
 * group from that group's own config.json, after a "none" placeholder. An I/O failure is rethrown
 * unchecked as the original IOException; malformed JSON is only printed, and the entries parsed
 * before the error are kept.
 */
package app.makeup;

import android.content.Context;
import android.content.res.AssetManager;

import com.soldaza.R;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import app.sticker3.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美妆数据源
 *
 */
public final class MakeupDataSource {
    /**
     * The class has no state besides this reference, so every caller shares the same loaders.
     */
    public static final MakeupDataSource INSTANCE = new MakeupDataSource();

    /**
     * 美妆分组数据
     */
    public final static class MakeupGroup {
        /**
         * Changed only through setType; the loaders in this file fill id instead.
         */
        public int type;
        /**
         * -1 until set. loadConfigGroups copies it from the JSON "type" key. Items inherit it as
         * typeId, and there the value 10 decides both grouping and how the adapter loads icons.
         */
        public int id;
        public String name;
        /**
         * Joined to file and folder names with no separator added, so it needs a trailing slash.
         * For example, "a/" gives "a/config.json" and item folders "a/<name>".
         */
        public String path;
        public List<MakeupItem> items;
        public int selectedIndex;

        public MakeupGroup() {
            id = -1;
            name = "";
            path = "";
            items = new ArrayList<>();
        }

        public final int getType() {
            return type;
        }

        public final List<MakeupItem> getItems() {
            return items;
        }

        public final String getName() {
            return name;
        }

        public final String getPath() {
            return path;
        }

        public final int getId() {
            return id;
        }

        /**
         * Reads only on the first call. A non-empty list is returned as it is, so items set
         * through setItems or loaded earlier are never read again. Each item copies the group's
         * current id and name, so those must be set before this call.
         */
        public final List<MakeupItem> loadItems(Context context) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                if (items.isEmpty()) {
                    // The placeholder is added before the file is opened, so it is the first entry
                    // whenever loading starts from an empty list.
                    MakeupItem item = new MakeupItem();
                    item.setTypeId(id);
                    item.setGroupName(name);
                    item.setName("none");
                    item.setCategory(8224);
                    items.add(item);

                    AssetManager manager = context.getAssets();
                    // The group file must be a JSON object whose "list" key is an array of
                    // folder-name strings. The root file is a bare array; this one is not.
                    InputStream inputStream = manager.open(path + "config.json");
                    Intrinsics.checkNotNullExpressionValue(inputStream, "context.assets.open(path + \"config.json\")");
                    Reader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
                    String json;
                    // try-with-resources closes the reader, and with it the asset stream, even
                    // when reading throws.
                    try (BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader, 8192)) {
                        json = TextStreamsKt.readText(bufferedReader);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        //查找list数组，保存在类变量中
                        JSONArray array = jsonObject.getJSONArray("list");
                        int size = array.length();
                        // The do-while runs once for each array entry. The size check keeps it
                        // from reading index 0 of an empty array.
                        if (size > 0) {
                            int index = 0;
                            do {
                                int i = index++;
                                String foldName = array.getString(i);
                                MakeupItem makeupItem = new MakeupItem();
                                Intrinsics.checkNotNullExpressionValue(foldName, "foldName");
                                makeupItem.setName(foldName);
                                // Example: path "a/" and name "b" give folder "a/b", so
                                // getThumbPath returns "a/b/thumb.png".
                                makeupItem.setFolder(path + foldName);
                                makeupItem.setGroupName(name);
                                makeupItem.setTypeId(id);
                                makeupItem.setCategory(8224);
                                // Only groups with an id under 10 give their items sort order 50;
                                // items from other groups keep the default 0.
                                if (id < 10) {
                                    makeupItem.setSortOrder(50);
                                }
                                items.add(makeupItem);
                            } while (index < size);
                        }
                    } catch (JSONException e) {
                        // The placeholder and any items added before the bad entry stay in the
                        // list. Because the list is now non-empty, the partial result is cached
                        // and the file is not parsed again.
                        e.printStackTrace();
                    }
                }
                return items;
            } catch (IOException e) {
                // An IOException, such as a missing config.json, reaches the caller unchecked. The
                // placeholder was already added, so a later call returns a one-entry list without
                // trying the read again.
                throw sneakyThrow(e);
            }
        }

        public final void setType(int type) {
            this.type = type;
        }

        public final void setItems(List<MakeupItem> list) {
            Intrinsics.checkNotNullParameter(list, "<set-?>");
            items = list;
        }

        public final void setName(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            name = value;
        }

        public final void setPath(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            path = value;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final void setTypeName(String value) {
            // 只校验参数，不保存
            Intrinsics.checkNotNullParameter(value, "<set-?>");
        }

        /**
         * One selectable option. -1 and empty strings mark fields that were never set, and
         * sortOrder stays 0 unless setSortOrder is called.
         */
        public static final class MakeupItem {
            public int category;
            public int typeId;
            public int sortOrder;
            public int iconResId;
            public String groupName;
            public String name;
            public String folder;

            public MakeupItem() {
                iconResId = -1;
                category = -1;
                typeId = -1;
                groupName = "";
                name = "";
                folder = "";
            }

            /**
             * Leaves folder empty, so getThumbPath returns just "/thumb.png" until setFolder is
             * called.
             */
            public MakeupItem(int category, int typeId, String groupName, String name, int iconResId) {
                Intrinsics.checkNotNullParameter(groupName, "groupName");
                Intrinsics.checkNotNullParameter(name, "name");
                this.iconResId = -1;
                this.category = -1;
                this.typeId = -1;
                this.groupName = "";
                this.name = "";
                this.folder = "";
                this.category = category;
                this.typeId = typeId;
                this.groupName = groupName;
                this.name = name;
                this.iconResId = iconResId;
            }

            public final int getCategory() {
                return this.category;
            }

            public final String getGroupName() {
                return this.groupName;
            }

            public final String getName() {
                return this.name;
            }

            public final String getFolder() {
                return this.folder;
            }

            public final int getSortOrder() {
                return this.sortOrder;
            }

            /**
             * Appends the fixed file name to folder. The adapter uses the result both as a decoder
             * path and inside an asset URI.
             */
            public final String getThumbPath() {
                return this.folder + "/thumb.png";
            }

            public final int getIconResId() {
                return this.iconResId;
            }

            public final int getTypeId() {
                return this.typeId;
            }

            public final void setCategory(int value) {
                this.category = value;
            }

            public final void setGroupName(String value) {
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                this.groupName = value;
            }

            public final void setName(String value) {
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                this.name = value;
            }

            public final void setFolder(String value) {
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                this.folder = value;
            }

            public final void setSortOrder(int value) {
                this.sortOrder = value;
            }

            public final void setTypeId(int value) {
                this.typeId = value;
            }
        }
    }

    /**
     * 构建美颜分组及其子项
     */
    public final List<MakeupGroup> loadGroups(Context context) {
        // Returns a list holding exactly one group. That group's id stays -1 and its name stays
        // empty because neither is set here.
        Intrinsics.checkNotNullParameter(context, "context");

        ArrayList<MakeupGroup> makeupGroups = new ArrayList<MakeupGroup>();

        MakeupGroup makeupGroup = new MakeupGroup();
        List<MakeupGroup.MakeupItem> makeupItemList = new ArrayList<MakeupGroup.MakeupItem>();

        MakeupGroup.MakeupItem makeupItem = null;
        String string = ResourceUtils.getResourcesString(R.string.camera_gx_beauty_white);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.str\u2026g.camera_gx_beauty_white)");
        // The eleven fixed items carry ids 1 to 11 and category 8208 or 8241, with an icon
        // resource but no folder. All of them use the group name "group_name_beauty".
        makeupItem = new MakeupGroup.MakeupItem(8208, 1,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_white);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_beauty_smooth);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.str\u2026.camera_gx_beauty_smooth)");
        makeupItem = new MakeupGroup.MakeupItem(8208, 2,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_beauty);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_face_short);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_face_short)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 3,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_face_short);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_face_small);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_face_small)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 4,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_face_small);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_eye_enlarge);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_eye_enlarge)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 5,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_enlarge);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_eye_slant);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_eye_slant)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 6,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_enlarge);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_nose_narrow);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_nose_narrow)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 7,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_nose_narrow);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_nose_long);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_nose_long)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 8,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_nose_long);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_fore_head);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_fore_head)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 9,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_fore_head);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_mouth);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_mouth)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 10,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_mouth);
        makeupItemList.add(makeupItem);

        string = ResourceUtils.getResourcesString(R.string.camera_gx_smile);
        Intrinsics.checkNotNullExpressionValue(string, "getResourcesString(R.string.camera_gx_smile)");
        makeupItem = new MakeupGroup.MakeupItem(8241, 11,
                "group_name_beauty", string, R.drawable.selector_icon32_camera_smile);
        makeupItemList.add(makeupItem);

        //配置中各分类对应的名称与图标，按顺序对应
        int[] strings = {R.string.camera_gx_teeth_whiten, R.string.camera_gx_pouch, R.string.camera_gx_nasal_lines,
                R.string.camera_gx_eye_bright, R.string.camera_gx_eye_whiten};
        int[] iconIds = {R.drawable.selector_icon32_camera_teeth_whiten, R.drawable.selector_icon32_camera_pouch, R.drawable.selector_icon32_camera_nasal_lines,
                R.drawable.selector_icon32_eye_bright,R.drawable.selector_icon32_eye_whiten};

        MakeupGroup.MakeupItem makeupItem2 = null;

        //获取 id >= 10 的分类
        List<MakeupGroup> groups = loadConfigGroups(context, true);
        int size = groups.size();
        if (size > 0) {
            int index = 0;
            do {
                int i = index;
                index++;
                MakeupGroup g = groups.get(i);
                int id = g.getId();
                String item_my = ResourceUtils.getResourcesString(strings[i]);
                Intrinsics.checkNotNullExpressionValue(item_my, "getResourcesString(strings[i])");
                makeupItem2 = new MakeupGroup.MakeupItem(8224, id,
                        "group_name_beauty", item_my, iconIds[i]);
                // The group path plus "default": for example, "a/" gives folder "a/default" and
                // thumbnail "a/default/thumb.png".
                makeupItem2.setFolder(g.getPath() + "default");
                makeupItemList.add(makeupItem2);
            } while (index < size);
        }

        makeupGroup.setItems(makeupItemList);
        makeupGroups.add(makeupGroup);
        return makeupGroups;
    }

    /**
     * strict 为 true 时只加载 id >= 10 的分类，否则只加载 id < 10 的分类
     */
    public final List<MakeupGroup> loadConfigGroups(Context context, boolean strict) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            ArrayList<MakeupGroup> groups = new ArrayList<MakeupGroup>();
            AssetManager manager = context.getAssets();
            // The root config is a JSON array of objects with the keys type, typeName, name and
            // path. A missing key yields 0 through optInt or "" through optString, not an
            // exception.
            InputStream inputStream = manager.open("makeup/config.json");
            Intrinsics.checkNotNullExpressionValue(inputStream, "context.assets.open(\"makeup/config.json\")");
            Reader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            //通过输入流的方式获取json串
            String json;
            try (BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader, 8192)) {
                json = TextStreamsKt.readText(bufferedReader);
            }
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                if (length > 0) {
                    int index = 0;
                    do {
                        int i = index++;
                        JSONObject jsonObject = array.getJSONObject(i);
                        MakeupGroup group = new MakeupGroup();
                        // A missing "type" key gives id 0, so that group appears only in the
                        // non-strict result.
                        group.setId(jsonObject.optInt("type"));
                        String typeName = jsonObject.optString("typeName");
                        Intrinsics.checkNotNullExpressionValue(typeName, "jsonObject.optString(\"typeName\")");
                        group.setTypeName(typeName);
                        String name = jsonObject.optString("name");
                        Intrinsics.checkNotNullExpressionValue(name, "jsonObject.optString(\"name\")");
                        group.setName(name);
                        String path = jsonObject.optString("path");
                        Intrinsics.checkNotNullExpressionValue(path, "jsonObject.optString(\"path\")");
                        group.setPath(path);
                        // Example: ids 3 and 12 in the file give [12] when strict is true and [3]
                        // when false, in file order.
                        if (strict) {
                            if (group.getId() >= 10) {
                                groups.add(group);
                            }
                        } else if (group.getId() < 10) {
                            groups.add(group);
                        }
                    } while (index < length);
                }
            } catch (JSONException e) {
                // A parse failure returns the groups added so far, which may be none, instead of
                // throwing.
                e.printStackTrace();
            }
            return groups;
        } catch (IOException e) {
            // Passes the original IOException on unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * 类别为 8241 且类型为 6、8、9、10 时返回 false，其余情况返回 true
     */
    public final boolean isRegularItem(MakeupGroup.MakeupItem item) {
        // A null item counts as regular and returns true. Example: category 8241 with id 7 returns
        // true and with id 6 returns false; any other category returns true whatever the id.
        if (item != null) {
            int category = item.getCategory();
            int h = item.getTypeId();
            if (category == 8241) {
                switch (h) {
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        return false;
                    case 7:
                    case 11:
                    default:
                        return true;
                }
            }
        }
        return true;
    }

    // 在不声明受检异常的情况下重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the erased cast does no check,
        // so the checked exception escapes unchanged. Callers write throw sneakyThrow(e) so the
        // compiler treats the branch as ending, even though the method never returns.
        throw (T) thrown;
    }
}
