/*
 * Shows one emoji in the picker grid and takes part in selection through LiveData shared by all
 * holders of one adapter. A click posts this holder's emoji to that LiveData. Every holder then
 * compares the new value with its own emoji in onItemChanged and marks itself selected on a match.
 * Each matching holder reports the pick to its listener.
 */
package editor.sticker.emoji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.livedata.LiveDataViewHolder;
import app.util2.ClickUtil;

import java.util.Objects;

public class EmojiViewHolder extends LiveDataViewHolder {
    public final TextView textView;
    public final OnEmojiClickListener listener;
    public String emoji;
    public int position;

    public EmojiViewHolder(ViewGroup parent, LiveData<Object> liveData, OnEmojiClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_emoji, parent, false), liveData);
        this.listener = listener;
        textView = itemView.findViewById(R.id.tv_sticker_item_emoji);
    }

    @SensorsDataInstrumented
    private void onItemClicked(View view) {
        // Fast repeated clicks and clicks on the emoji already selected post nothing, so the
        // listener does not fire again for the same pick.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (itemView.isSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        postItem(emoji);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        // Objects.equals tolerates null on either side; a holder bound to an equal emoji string is
        // selected too.
        itemView.setSelected(Objects.equals(emoji, item));
        if (itemView.isSelected() && listener != null) {
            listener.onEmojiSelected(this, position, emoji);
        }
    }

    public void bind(int position, String emoji) {
        this.emoji = emoji;
        this.position = position;
        textView.setText(emoji);
        // Restores the selected state of a recycled holder without calling the listener, which
        // fires only from onItemChanged.
        itemView.setSelected(Objects.equals(this.emoji, getItem()));
        itemView.setOnClickListener(view -> {
            onItemClicked(view);
        });
    }

    public interface OnEmojiClickListener {
        void onEmojiSelected(EmojiViewHolder viewHolder, int position, String emoji);
    }
}
