/*
 * Backs the audio-effect list: rows and their count come from an AudioEffectSource, and the
 * adapter tracks which row is playing. The playing flag and playingPosition are the shared play
 * state. togglePlaying, stopPlaying and clearPlayingState change that state, then call
 * notifyItemChanged so the affected rows rebind. onBindViewHolder hands the state and the
 * playingItem LiveData to each holder, which draws its own play look from it.
 */
package app.audio.effect;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

public final class AudioEffectAdapter extends RecyclerView.Adapter<AudioEffectViewHolder> {
    public final MutableLiveData<Object> playingItem;
    public final AudioEffectViewHolder.AudioItemListener listener;
    public final AudioEffectSource dataSource;
    /**
     * Volatile because bind reads it without taking the lock that togglePlaying and stopPlaying
     * hold while writing it.
     */
    public volatile boolean playing;
    public final Object lock;
    /**
     * -1 means no row is playing; stopPlaying and togglePlaying test for it before redrawing the
     * old row.
     */
    public int playingPosition;

    public AudioEffectAdapter(final AudioEffectViewHolder.AudioItemListener listener, final AudioEffectSource dataSource) {
        this.playingItem = new MutableLiveData<Object>();
        this.playing = false;
        this.lock = new Object();
        this.playingPosition = -1;
        this.listener = listener;
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    public AudioEffectViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new AudioEffectViewHolder(parent, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioEffectViewHolder holder, final int position) {
        holder.bind(position, this.dataSource, this.playingItem, this.playingPosition, this.playing);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getCount();
    }

    /**
     * Runs without the lock. It resets both play fields, clears playingItem, and redraws the row
     * that was playing before the reset.
     */
    public void clearPlayingState() {
        final int oldPosition = this.playingPosition;
        this.playing = false;
        this.playingPosition = -1;
        this.playingItem.setValue(null);
        this.notifyItemChanged(oldPosition);
    }

    /**
     * Keeps playingPosition, so the row stays the current one and the next toggle on it flips
     * playing back to true.
     */
    public void stopPlaying() {
        synchronized (this.lock) {
            this.playing = false;
            if (this.playingPosition != -1) {
                this.notifyItemChanged(this.playingPosition);
            }
        }
    }

    /**
     * Example: if row 2 is playing and position is 5, row 2 is redrawn, playing becomes true,
     * playingPosition becomes 5 and row 5 is redrawn. If position is already 2, only playing flips
     * and row 2 is redrawn.
     */
    public void togglePlaying(final int position) {
        synchronized (this.lock) {
            if (this.playingPosition != position) {
                if (this.playingPosition != -1) {
                    this.notifyItemChanged(this.playingPosition);
                }
                this.playing = true;
                this.playingPosition = position;
            }
            else {
                this.playing = !this.playing;
            }
            this.notifyItemChanged(position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull final AudioEffectViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder drop whatever it attached in bind before it is reused for another row.
        holder.unbind();
    }
}
