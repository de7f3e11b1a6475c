/*
 * Shows the emoji picker as a seven-column grid inside the sticker bottom panel. onViewCreated
 * builds the adapter and starts EmojiListLoader, whose callback fills the adapter. A tap becomes a
 * selection through the holders' shared LiveData and arrives in onEmojiSelected. That method
 * notifies the optional listener, applies the emoji through StickerClipController, sends
 * material-edit tracking events and passes the same track parameters to a StickerBottomFragment
 * parent.
 */
package editor.sticker.emoji;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.json.JsonUtils;

import app.log.LogDispatcher;
import app.market6.ItemSpacingDecoration;
import app.market7.MarketManager;
import app.sticker3.ResourceUtils;
import app.sticker4.StickerBottomFragment;
import app.sticker4.StickerClipController;
import app.ui.base2.FragmentHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiFragment extends FragmentHolder
        implements EmojiViewHolder.OnEmojiClickListener, EmojiListLoader.EmojiListCallback {
    public EmojiAdapter emojiAdapter;
    /**
     * Optional observer of picks; it is cleared in onDestroyView so a destroyed view no longer
     * reports to it.
     */
    public EmojiFragmentListener listener;

    public EmojiFragment() {
        super(R.layout.fragmet_sticker_commom);
    }

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    public void refreshEmojis() {
        // emojiAdapter is created in onViewCreated, so this must not be called before the view
        // exists.
        emojiAdapter.clearItem();
    }

    @Override
    public void updateData(Object data) {
    }

    public void setListener(EmojiFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        LogDispatcher.debug("EmojiFragment", "onDestroyView()");
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.sticker_commom_recycleview);
        // The layout is the sticker page's; its download button is not the emoji page's.
        view.findViewById(R.id.btn_sticker_download).setVisibility(View.GONE);
        emojiAdapter = new EmojiAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));


        ItemSpacingDecoration spacingDecoration = new ItemSpacingDecoration(7,R.dimen.bottom_sticker_item_margin, R.color.public_color_transparent,false);
        spacingDecoration.setIncludeEdge(true);
        ResourceUtils.getDimension(R.dimen.bottom_sticker_item_margin);
        recyclerView.addItemDecoration(spacingDecoration);

        recyclerView.setAdapter(emojiAdapter);
        // The adapter is created and attached before loading starts, so the loader's callback
        // always has an adapter to fill.
        EmojiListLoader.start(this);
    }

    @Override
    public void onEmojiListLoaded(ArrayList<String> emojis) {
        emojiAdapter.setItems(emojis);
    }

    @Override
    public void onEmojiSelected(EmojiViewHolder viewHolder, int position, String emoji) {
        // The listener hears about the pick before the emoji is applied to the clip.
        if (listener != null) {
            listener.onEmojiPicked(this);
        }
        StickerClipController.getInstance().applyEmoji(position, emoji);


        TrackMaterialBean mMaterialBean = new TrackMaterialBean();
        mMaterialBean.material_name = "emoji";
        mMaterialBean.material_type = TrackMaterialBean.getTypeName(2);
        // The grid position, as a string, becomes the element location in both tracking payloads.
        mMaterialBean.material_element_loc = position + "";
        TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJson(mMaterialBean));


        JSONObject jsonTrackExtras = new JSONObject();

        try {
            jsonTrackExtras.put("is_pro_material", "0");
            jsonTrackExtras.put("material_element_loc", mMaterialBean.material_element_loc);
            jsonTrackExtras.put("element_unique_id", mMaterialBean.element_unique_id);
            jsonTrackExtras.put("material_unique_id", mMaterialBean.material_unique_id);
            jsonTrackExtras.put("material_name", mMaterialBean.material_name);
            jsonTrackExtras.put("material_type", mMaterialBean.material_type);



            MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelected(2);
            // The material channel defaults to "1" when there is no selected market entry or its
            // channel is empty.
            if(null==marketSelectedBean||TextUtils.isEmpty(marketSelectedBean.getChannle())){
                jsonTrackExtras.put("material_channel", "1");
            }else {
                jsonTrackExtras.put("material_channel", marketSelectedBean.getChannle());
            }

            TrackEventUtils.trackEventJson("material_edit_click", jsonTrackExtras);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only a StickerBottomFragment parent receives the track parameters, and after a
        // JSONException they may be only partly filled.
        Fragment fragment = getParentFragment();
        if(fragment instanceof  StickerBottomFragment){
            ((StickerBottomFragment) fragment).setClickTrackParams(jsonTrackExtras);
        }
    }
}
