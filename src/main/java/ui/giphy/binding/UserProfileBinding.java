/*
 * Binds a user-profile header rooted in a FrameLayout, with banner and avatar GIF views, channel
 * and user names, an overlay, an info button and a verified badge. inflate creates the layout and
 * hands it to bind, which looks up eleven children in a fixed order and stops at the first one
 * missing. Two of those children are required but not kept, so the binding exposes nine child
 * fields plus root.
 */
package ui.giphy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.soldaza.R;
import com.giphy.sdk.ui.views.GifView;

public final class UserProfileBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final GifView bannerImage;

  @NonNull
  public final FrameLayout channelAvatarContainer;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final View darkOverlay;

  @NonNull
  public final FrameLayout headerBackground;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final GifView userChannelGifAvatar;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView verifiedBadge;

  /**
   * avatarTopGuideline and headerLayout are parameters but are not stored, so bind only checks
   * that they are present.
   */
  public UserProfileBinding(@NonNull FrameLayout root, @NonNull Guideline avatarTopGuideline,
      @NonNull GifView bannerImage, @NonNull FrameLayout channelAvatarContainer,
      @NonNull TextView channelName, @NonNull View darkOverlay,
      @NonNull FrameLayout headerBackground, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageButton infoButton, @NonNull GifView userChannelGifAvatar,
      @NonNull TextView userName, @NonNull ImageView verifiedBadge) {
    this.root = root;
    this.bannerImage = bannerImage;
    this.channelAvatarContainer = channelAvatarContainer;
    this.channelName = channelName;
    this.darkOverlay = darkOverlay;
    this.headerBackground = headerBackground;
    this.infoButton = infoButton;
    this.userChannelGifAvatar = userChannelGifAvatar;
    this.userName = userName;
    this.verifiedBadge = verifiedBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static UserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params apply, and it is added by hand
    // only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.gph_user_profile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent the error names the earliest.
      // For example, with both headerLayout and verifiedBadge missing, the message names
      // headerLayout.
      id = R.id.avatarTopGuideline;
      Guideline avatarTopGuideline = rootView.findViewById(id);
      if (avatarTopGuideline == null) {
        break missingId;
      }

      id = R.id.bannerImage;
      GifView bannerImage = rootView.findViewById(id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.channelAvatarContainer;
      FrameLayout channelAvatarContainer = rootView.findViewById(id);
      if (channelAvatarContainer == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = rootView.findViewById(id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.darkOverlay;
      View darkOverlay = rootView.findViewById(id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = R.id.headerBackground;
      FrameLayout headerBackground = rootView.findViewById(id);
      if (headerBackground == null) {
        break missingId;
      }

      // headerLayout must be present even though no field keeps it.
      id = R.id.headerLayout;
      ConstraintLayout headerLayout = rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.infoButton;
      ImageButton infoButton = rootView.findViewById(id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.userChannelGifAvatar;
      GifView userChannelGifAvatar = rootView.findViewById(id);
      if (userChannelGifAvatar == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.verifiedBadge;
      ImageView verifiedBadge = rootView.findViewById(id);
      if (verifiedBadge == null) {
        break missingId;
      }

      // The FrameLayout cast is the last step, so a wrong root type shows up only after all eleven
      // children resolve.
      return new UserProfileBinding((FrameLayout) rootView, avatarTopGuideline, bannerImage,
          channelAvatarContainer, channelName, darkOverlay, headerBackground, headerLayout,
          infoButton, userChannelGifAvatar, userName, verifiedBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
