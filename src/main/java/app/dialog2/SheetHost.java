package app.dialog2;

import android.view.View;

/**
 * 底部面板 host：DialogFragment / Dialog 均可实现，
 * 不把 child 耦合成只能依附一种宿主。
 */
public interface SheetHost {

    /** 显示承载的内容视图（root v）；DialogFragment 保存 v 并在 onCreateView 中返回，Dialog 会 setContentView(v) */
    void showContent(View v);

    /**
     * 关闭面板。Dialog 直接 dismiss()；DialogFragment 调
     * 继承得到的 {@code dismiss()}。
     */
    void dismissSheet();
}
