/*
 * Binds a list of emoji strings to EmojiViewHolders in a RecyclerView. Every holder receives the
 * adapter's shared LiveData, through which a selection is broadcast to all visible items. A null
 * list shows nothing, and setItems redraws the whole grid.
 */
package editor.sticker.emoji;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.livedata.LiveDataAdapter;

import java.util.ArrayList;

public class EmojiAdapter extends LiveDataAdapter<EmojiViewHolder> {
    public final EmojiViewHolder.OnEmojiClickListener listener;
    public ArrayList<String> items;

    public EmojiAdapter(EmojiViewHolder.OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder viewHolder, int position) {
        viewHolder.bind(position, items.get(position));
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmojiViewHolder(parent, getLiveData(), listener);
    }
}
