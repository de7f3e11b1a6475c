/*
 * Holds the data for one row of the export page's clip list. getLayoutType maps the clip's type
 * code to a list view type: 1 for types 1, 9 and any unknown type, 2 for types 7 and 16, and 3 for
 * type 5.
 */
package app.export;

import android.graphics.Bitmap;

import com.cydalin.mid.base.TimeRange;

/**
 * 导出页素材数据
 */

public class ExportClipItem {
    public long position;
    public TimeRange trimRange;
    public String path;
    public boolean first;
    public String index;

    public Bitmap thumbnail;

    public int mid;
    public int type;
    public String durationText;
    public String text;

    public int getLayoutType(){
        int viewType =  1;
        // 按素材类型区分列表布局, 5 为文字素材
        switch (type){
            case 1:
            case 9:
                viewType = 1;
                break;
            case 7:
            case 16:
                viewType = 2;
                break;
            case 5:
                viewType = 3;
                break;
            default:
                viewType = 1;
        }
        return viewType;
    }

}
