package app.market.template;

import app.ui.base2.BaseView;

import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;

/**
 * Shows templates and designers in the template screen.
 */
public interface TemplateView extends BaseView {


    /**
     * 显示模板列表
     *
     * @param list          模板列表
     * @param selectedIndex 默认选中位置
     */
    void showTemplates(ArrayList<MarketCommonBean> list, int selectedIndex, String hideTip);

    /**
     * 刷新作者信息
     *
     * @param list 作者列表
     */
    void showDesigners(ArrayList<DesignerBean.Designer> list);
}
