package market.sticker;

import app.ui.base2.BasePresenter;
import app.ui.base2.BasePresenterHolder;

public abstract class StickerTabPresenter extends BasePresenter<StickerTabView, BasePresenterHolder> {

    /** The bound view (bindLiveData), or null once it is gone. */
    public StickerTabView getView() {
        return getLiveDataValue();
    }

    /**
     * Starts loading tab data; results come back through the attached StickerTabView.
     */
    public abstract void loadData();
}
