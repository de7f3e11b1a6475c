/*
 * Shows a guide video in a dialog that loops until the OK view is tapped. newInstance puts the
 * type and the video path in the fragment arguments. onCreateView reads the path back and starts
 * playback once the player is prepared. onDismiss runs the optional Runnable after the dialog is
 * dismissed.
 */
package com.soldaza.phone.ui.guide;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldaza.R;

/**
 * Plays a downloaded guide video (curve speed, key frame, cutout, mask) in a dialog; a tap on
 * "OK" closes it. The dismiss listener runs whenever the dialog goes away.
 */
public class GuideDialogFragment extends DialogFragment {

    public static final String KEY_DIALOG_TYPE = "dialog_type";
    public static final String KEY_VIDEO_PATH = "video_path";

    /**
     * Kept only in this instance, not in the arguments, so a fragment the system re-creates has no
     * listener until one is set again.
     */
    public Runnable onDismissListener;

    public static GuideDialogFragment newInstance(String dialogType, String videoPath) {
        GuideDialogFragment fragment = new GuideDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TYPE, dialogType);
        args.putString(KEY_VIDEO_PATH, videoPath);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(Runnable onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public String getDialogType() {
        // Null when the fragment was made without arguments, as with the plain constructor instead
        // of newInstance.
        return getArguments() == null ? null : getArguments().getString(KEY_DIALOG_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_guide_video, container, false);
        VideoView videoView = root.findViewById(R.id.vv_guide);
        String videoPath = getArguments() == null ? null : getArguments().getString(KEY_VIDEO_PATH);
        if (videoPath != null) {
            videoView.setVideoURI(Uri.parse(videoPath));
            // Looping and start wait for the prepared callback. With a null path the dialog still
            // shows the OK view, but no video.
            videoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                videoView.start();
            });
        }
        // dismissAllowingStateLoss lets OK close the dialog even after the activity's state was
        // saved.
        root.findViewById(R.id.tv_guide_ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.run();
        }
    }
}
