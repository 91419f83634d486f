/*
 * Holds typed references to the views of the activity_help layout, with a ConstraintLayout root.
 * Both inflate methods route through bind, which looks up twelve children by id in a fixed order,
 * takes helpRoot directly from the root itself, and passes everything to the private constructor.
 * A missing child makes bind throw, so every field of a returned instance is non-null.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnOpenYouTube;

  @NonNull
  public final CardView btnViewInstallGuide;

  /**
   * Not found by id. bind assigns the root itself here, so helpRoot == getRoot() always holds.
   */
  @NonNull
  public final ConstraintLayout helpRoot;

  @NonNull
  public final LinearLayout layoutEmail;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvButtonText;

  @NonNull
  public final TextView tvContactEmail;

  @NonNull
  public final TextView tvContactPhone;

  @NonNull
  public final TextView tvMentorName;

  @NonNull
  public final CardView videoCard;

  @NonNull
  public final WebView webViewVideo;

  /**
   * Arguments are positional. Several share a type, such as three CardViews and four TextViews, so
   * a reordering would compile but bind the wrong views.
   */
  private ActivityHelpBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull CardView btnOpenYouTube, @NonNull CardView btnViewInstallGuide,
      @NonNull ConstraintLayout helpRoot, @NonNull LinearLayout layoutEmail,
      @NonNull LinearLayout layoutPhone, @NonNull LinearLayout topBar,
      @NonNull TextView tvButtonText, @NonNull TextView tvContactEmail,
      @NonNull TextView tvContactPhone, @NonNull TextView tvMentorName,
      @NonNull CardView videoCard, @NonNull WebView webViewVideo) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOpenYouTube = btnOpenYouTube;
    this.btnViewInstallGuide = btnViewInstallGuide;
    this.helpRoot = helpRoot;
    this.layoutEmail = layoutEmail;
    this.layoutPhone = layoutPhone;
    this.topBar = topBar;
    this.tvButtonText = tvButtonText;
    this.tvContactEmail = tvContactEmail;
    this.tvContactPhone = tvContactPhone;
    this.tvMentorName = tvMentorName;
    this.videoCard = videoCard;
    this.webViewVideo = webViewVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no parent-derived LayoutParams and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for LayoutParams and adds explicitly afterwards. A true attachToParent with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so on break it holds the id of the first view not found. The
    // order below decides which absence gets reported when several are missing.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnOpenYouTube;
      CardView btnOpenYouTube = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenYouTube == null) {
        break missingId;
      }

      id = R.id.btnViewInstallGuide;
      CardView btnViewInstallGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnViewInstallGuide == null) {
        break missingId;
      }

      // The cast is not guarded by a null check and needs no id. If the root is not a
      // ConstraintLayout, a ClassCastException is thrown here, before layoutEmail and the later
      // lookups run, so their absence would not be reported.
      ConstraintLayout helpRoot = (ConstraintLayout) rootView;

      id = R.id.layoutEmail;
      LinearLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvButtonText;
      TextView tvButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonText == null) {
        break missingId;
      }

      id = R.id.tvContactEmail;
      TextView tvContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvContactEmail == null) {
        break missingId;
      }

      id = R.id.tvContactPhone;
      TextView tvContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPhone == null) {
        break missingId;
      }

      id = R.id.tvMentorName;
      TextView tvMentorName = ViewBindings.findChildViewById(rootView, id);
      if (tvMentorName == null) {
        break missingId;
      }

      id = R.id.videoCard;
      CardView videoCard = ViewBindings.findChildViewById(rootView, id);
      if (videoCard == null) {
        break missingId;
      }

      id = R.id.webViewVideo;
      WebView webViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (webViewVideo == null) {
        break missingId;
      }

      // rootView is cast again and passed alongside helpRoot, so the constructor receives the same
      // object twice.
      return new ActivityHelpBinding((ConstraintLayout) rootView, btnBack, btnOpenYouTube,
          btnViewInstallGuide, helpRoot, layoutEmail, layoutPhone, topBar, tvButtonText,
          tvContactEmail, tvContactPhone, tvMentorName, videoCard, webViewVideo);
    }
    // Example: if only webViewVideo is absent, the eleven earlier lookups succeed, id still holds
    // R.id.webViewVideo, and the message ends in ":id/webViewVideo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
