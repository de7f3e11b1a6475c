/*
 * ViewPager2 page transformer that shrinks each page and pulls it toward the center as it moves
 * away from the pager's middle. Scale and shift are computed from the page's measured layout
 * position, not from the position argument.
 */
package app.market.template;

import android.content.Context;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import util.ScreenUtils;

public class CenterScalePageTransformer implements ViewPager2.PageTransformer {

    public ViewPager2 pager;
    public final int offsetPx;

    public CenterScalePageTransformer(Context ctx) {
        // Side pages are pulled inward by at most this distance, 180dp converted to pixels, times
        // the scale factor.
        offsetPx = ScreenUtils.dpToPx(ctx, 180);
    }

    @Override
    public void transformPage(View view, float position) {
        //获取ViewPager2对象
        if (pager == null) {
            // Inside ViewPager2 a page's parent is the internal RecyclerView, whose parent is the
            // pager itself. The lookup happens once and is then cached.
            pager = (ViewPager2) view.getParent().getParent();
        }
        // This is the signed pixel distance from the page's center to the pager's center, after
        // taking the current scroll into account.
        float absolutePos = view.getLeft() - pager.getScrollX() + view.getMeasuredWidth() / 2 - pager.getMeasuredWidth() / 2;
        // Take a pager 1000px wide and a page 500px right of center: scaleFactor is 0.09, scale is
        // 0.91, and the page moves left by 0.09 of offsetPx.
        float scaleFactor = (absolutePos * 0.18f) / pager.getMeasuredWidth();
        float scale = 1 - Math.abs(scaleFactor);
        // Once the distance exceeds about 5.5 pager widths, scale would be zero or negative. The
        // page then keeps its previous transform.
        if (scale > 0) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(-offsetPx * scaleFactor);
        }
    }

}
