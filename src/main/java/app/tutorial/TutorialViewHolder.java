/*
 * Holds one tutorial row: a group title, the item text and a TextureView playing the item's video.
 * bind fills in the texts and passes the video path to playVideo, which reuses one lazily created
 * player per holder. releasePlayer frees that player when the row is recycled.
 */
package app.tutorial;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.tutorial.bean.TutorialItem;

import player.VideoPlayer;
import util.ScreenUtils;

public class TutorialViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView contentView;
    public final TextureView videoView;

    @Nullable
    public VideoPlayer player;

    public TutorialViewHolder(@NonNull View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        videoView = itemView.findViewById(R.id.texture_view);
    }

    public void bind(@NonNull TutorialItem item, int index, @Nullable String title) {
        boolean needMargin = false;
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            // Only group titles after the first get top spacing, so the list's first title sits
            // flush at the top.
            needMargin = index != 0;
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Padding is set on every bind, including back to 0, because a reused holder may still
        // carry the spacing from an earlier title row.
        itemView.setPaddingRelative(0, needMargin ? ScreenUtils.dpToPx(itemView.getContext(), 18) : 0, 0, 0);
        contentView.setText(item.getContent());

        playVideo(videoView, item.getVideoPath());
    }

    @SuppressWarnings({"ConstantConditions", "NullableProblems"})
    public final void playVideo(TextureView textureView, String videoPath) {
        // The player and its listener are set up once per holder; later binds only change the
        // path.
        if (player == null) {
            player = new VideoPlayer();
            player.setTextureView(textureView);

            player.setListener(new VideoPlayer.PlayerListener() {
                @Override
                public void onPauseRequested(VideoPlayer player) {
                    if (player != null) {
                        player.pause();
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    final ViewGroup.LayoutParams lp = textureView.getLayoutParams();

                    lp.width = itemView.getWidth();
                    // Keeps the video's aspect ratio at the row's width: a 1080-pixel row and a
                    // 640x360 video give 1080 / 640 * 360 = 607.5, truncated to 607.
                    lp.height = (int)(itemView.getWidth() * 1.0f / width * height);

                    textureView.setLayoutParams(lp);
                }

                @Override
                public void onPrepared(VideoPlayer player) {
                    if (player != null) {
                        player.start();
                    }
                }
            });
            // Videos loop without sound, and the onPrepared callback above starts playback once
            // the player reports it is prepared.
            player.setLooping(true);
            player.setVolume(0.0f);
        }

        player.setVideoPath(videoPath);
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            // Cleared so that the next playVideo builds and wires a fresh player.
            player = null;
        }
    }
}
