/*
 * Wraps the profile screen's layout, R.layout.activity_profile, in one object that holds a typed
 * reference to each of its named views, so callers look each view up once rather than on every
 * use. Control runs from either inflate overload into bind, or straight into bind when the caller
 * already holds an inflated root. bind finds every required id under the root, stops at the first
 * one it cannot find, and throws with that id's resource name; only when every lookup succeeds
 * does it call the private constructor, which stores the views in final fields. The fields never
 * change after that, and getRoot hands back the top-level view for the caller to show.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

/**
 * Instances come only from inflate or bind, because the constructor is private. Every reference is
 * final, so one binding stays tied to one inflated tree. A new tree needs a new binding.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * The top-level LinearLayout of the layout, returned by getRoot. bind passes the same object as
   * profileRoot, so both fields point at one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnManageLicenses;

  @NonNull
  public final LinearLayout btnSaveTheme;

  /**
   * The fifteen check* ImageViews pair by name with the fifteen color* and swatch* fields, for
   * example checkRed with colorRed and swatchRed.
   */
  @NonNull
  public final ImageView checkBlack;

  @NonNull
  public final ImageView checkBlue;

  @NonNull
  public final ImageView checkDarkBlue;

  @NonNull
  public final ImageView checkDarkBrown;

  @NonNull
  public final ImageView checkDarkPurple;

  @NonNull
  public final ImageView checkGoldGrad;

  @NonNull
  public final ImageView checkGreen;

  @NonNull
  public final ImageView checkLuxurySilver;

  @NonNull
  public final ImageView checkNavyGrad;

  @NonNull
  public final ImageView checkOrange;

  @NonNull
  public final ImageView checkPurple;

  @NonNull
  public final ImageView checkPurpleGrad;

  @NonNull
  public final ImageView checkRed;

  @NonNull
  public final ImageView checkRoseGold;

  @NonNull
  public final ImageView checkTealCyan;

  /**
   * Ten color* fields are typed CardView. The five named GoldGrad, LuxurySilver, NavyGrad,
   * PurpleGrad and RoseGold are typed plain View, so CardView methods on those five need a cast.
   */
  @NonNull
  public final CardView colorBlack;

  @NonNull
  public final CardView colorBlue;

  @NonNull
  public final CardView colorDarkBlue;

  @NonNull
  public final CardView colorDarkBrown;

  @NonNull
  public final CardView colorDarkPurple;

  /**
   * Typed View rather than CardView, matching the lookup at the line that finds
   * R.id.colorGoldGrad.
   */
  @NonNull
  public final View colorGoldGrad;

  @NonNull
  public final CardView colorGreen;

  @NonNull
  public final View colorLuxurySilver;

  @NonNull
  public final View colorNavyGrad;

  @NonNull
  public final CardView colorOrange;

  @NonNull
  public final CardView colorPurple;

  @NonNull
  public final View colorPurpleGrad;

  @NonNull
  public final CardView colorRed;

  @NonNull
  public final View colorRoseGold;

  @NonNull
  public final CardView colorTealCyan;

  @NonNull
  public final ImageView manageLicensesIcon;

  @NonNull
  public final CardView previewButton;

  @NonNull
  public final CardView previewCard;

  /**
   * Not found by id: bind casts the root itself to LinearLayout, so this is the same object as
   * rootView.
   */
  @NonNull
  public final LinearLayout profileRoot;

  @NonNull
  public final ImageView saveThemeIcon;

  @NonNull
  public final TextView saveThemeText;

  /**
   * The fifteen swatch* LinearLayouts follow the same name set as the check* and color* groups.
   */
  @NonNull
  public final LinearLayout swatchBlack;

  @NonNull
  public final LinearLayout swatchBlue;

  @NonNull
  public final LinearLayout swatchDarkBlue;

  @NonNull
  public final LinearLayout swatchDarkBrown;

  @NonNull
  public final LinearLayout swatchDarkPurple;

  @NonNull
  public final LinearLayout swatchGoldGrad;

  @NonNull
  public final LinearLayout swatchGreen;

  @NonNull
  public final LinearLayout swatchLuxurySilver;

  @NonNull
  public final LinearLayout swatchNavyGrad;

  @NonNull
  public final LinearLayout swatchOrange;

  @NonNull
  public final LinearLayout swatchPurple;

  @NonNull
  public final LinearLayout swatchPurpleGrad;

  @NonNull
  public final LinearLayout swatchRed;

  @NonNull
  public final LinearLayout swatchRoseGold;

  @NonNull
  public final LinearLayout swatchTealCyan;

  /**
   * Uses the platform android.widget.Switch class, not a library switch widget, so any code that
   * casts or styles it must use that class.
   */
  @NonNull
  public final Switch switchTradingUI;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ImageView tradingUIIcon;

  @NonNull
  public final TextView tvThemeName;

  /**
   * Only bind calls this, with the arguments in exactly this order. Many neighbouring parameters
   * share a type, such as the run of fifteen ImageViews from checkBlack to checkTealCyan. Swapping
   * two of them at the call site would still compile, but it would silently wire the wrong view to
   * a field.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnManageLicenses, @NonNull LinearLayout btnSaveTheme,
      @NonNull ImageView checkBlack, @NonNull ImageView checkBlue, @NonNull ImageView checkDarkBlue,
      @NonNull ImageView checkDarkBrown, @NonNull ImageView checkDarkPurple,
      @NonNull ImageView checkGoldGrad, @NonNull ImageView checkGreen,
      @NonNull ImageView checkLuxurySilver, @NonNull ImageView checkNavyGrad,
      @NonNull ImageView checkOrange, @NonNull ImageView checkPurple,
      @NonNull ImageView checkPurpleGrad, @NonNull ImageView checkRed,
      @NonNull ImageView checkRoseGold, @NonNull ImageView checkTealCyan,
      @NonNull CardView colorBlack, @NonNull CardView colorBlue, @NonNull CardView colorDarkBlue,
      @NonNull CardView colorDarkBrown, @NonNull CardView colorDarkPurple,
      @NonNull View colorGoldGrad, @NonNull CardView colorGreen, @NonNull View colorLuxurySilver,
      @NonNull View colorNavyGrad, @NonNull CardView colorOrange, @NonNull CardView colorPurple,
      @NonNull View colorPurpleGrad, @NonNull CardView colorRed, @NonNull View colorRoseGold,
      @NonNull CardView colorTealCyan, @NonNull ImageView manageLicensesIcon,
      @NonNull CardView previewButton, @NonNull CardView previewCard,
      @NonNull LinearLayout profileRoot, @NonNull ImageView saveThemeIcon,
      @NonNull TextView saveThemeText, @NonNull LinearLayout swatchBlack,
      @NonNull LinearLayout swatchBlue, @NonNull LinearLayout swatchDarkBlue,
      @NonNull LinearLayout swatchDarkBrown, @NonNull LinearLayout swatchDarkPurple,
      @NonNull LinearLayout swatchGoldGrad, @NonNull LinearLayout swatchGreen,
      @NonNull LinearLayout swatchLuxurySilver, @NonNull LinearLayout swatchNavyGrad,
      @NonNull LinearLayout swatchOrange, @NonNull LinearLayout swatchPurple,
      @NonNull LinearLayout swatchPurpleGrad, @NonNull LinearLayout swatchRed,
      @NonNull LinearLayout swatchRoseGold, @NonNull LinearLayout swatchTealCyan,
      @NonNull Switch switchTradingUI, @NonNull LinearLayout topBar,
      @NonNull ImageView tradingUIIcon, @NonNull TextView tvThemeName) {
    // No argument is checked here. The non-null guarantee rests entirely on bind having checked
    // each lookup before the call.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnManageLicenses = btnManageLicenses;
    this.btnSaveTheme = btnSaveTheme;
    this.checkBlack = checkBlack;
    this.checkBlue = checkBlue;
    this.checkDarkBlue = checkDarkBlue;
    this.checkDarkBrown = checkDarkBrown;
    this.checkDarkPurple = checkDarkPurple;
    this.checkGoldGrad = checkGoldGrad;
    this.checkGreen = checkGreen;
    this.checkLuxurySilver = checkLuxurySilver;
    this.checkNavyGrad = checkNavyGrad;
    this.checkOrange = checkOrange;
    this.checkPurple = checkPurple;
    this.checkPurpleGrad = checkPurpleGrad;
    this.checkRed = checkRed;
    this.checkRoseGold = checkRoseGold;
    this.checkTealCyan = checkTealCyan;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorDarkBlue = colorDarkBlue;
    this.colorDarkBrown = colorDarkBrown;
    this.colorDarkPurple = colorDarkPurple;
    this.colorGoldGrad = colorGoldGrad;
    this.colorGreen = colorGreen;
    this.colorLuxurySilver = colorLuxurySilver;
    this.colorNavyGrad = colorNavyGrad;
    this.colorOrange = colorOrange;
    this.colorPurple = colorPurple;
    this.colorPurpleGrad = colorPurpleGrad;
    this.colorRed = colorRed;
    this.colorRoseGold = colorRoseGold;
    this.colorTealCyan = colorTealCyan;
    this.manageLicensesIcon = manageLicensesIcon;
    this.previewButton = previewButton;
    this.previewCard = previewCard;
    this.profileRoot = profileRoot;
    this.saveThemeIcon = saveThemeIcon;
    this.saveThemeText = saveThemeText;
    this.swatchBlack = swatchBlack;
    this.swatchBlue = swatchBlue;
    this.swatchDarkBlue = swatchDarkBlue;
    this.swatchDarkBrown = swatchDarkBrown;
    this.swatchDarkPurple = swatchDarkPurple;
    this.swatchGoldGrad = swatchGoldGrad;
    this.swatchGreen = swatchGreen;
    this.swatchLuxurySilver = swatchLuxurySilver;
    this.swatchNavyGrad = swatchNavyGrad;
    this.swatchOrange = swatchOrange;
    this.swatchPurple = swatchPurple;
    this.swatchPurpleGrad = swatchPurpleGrad;
    this.swatchRed = swatchRed;
    this.swatchRoseGold = swatchRoseGold;
    this.swatchTealCyan = swatchTealCyan;
    this.switchTradingUI = switchTradingUI;
    this.topBar = topBar;
    this.tradingUIIcon = tradingUIIcon;
    this.tvThemeName = tvThemeName;
  }

  /**
   * Satisfies ViewBinding by returning the root that was passed in. The return type is narrowed to
   * LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the stored root without searching again. The result is the same object on every
    // call.
    return rootView;
  }

  /**
   * Convenience form for a caller that will place the root itself, for example with an activity's
   * setContentView.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so LayoutInflater has no parent from which to build layout params for
    // the root view. Those params are left for whoever later adds the view to a container.
    return inflate(inflater, null, false);
  }

  /**
   * Use this form when the layout goes inside an existing container. With attachToParent true,
   * parent must be non-null.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed, so the inflater can create suitable layout params for the root.
    // attachToRoot is always false, and attaching is done by hand below, so that bind always
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // With attachToParent true and a null parent, this throws a NullPointerException at addView,
    // even though parent is marked @Nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so a missing view is reported only after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a LinearLayout that has, somewhere beneath it, a view for each
   * required id. Ids are matched at any depth, not only among direct children.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still names the view that failed,
    // and the code after the block reads it to build the error message.
    int id;
    // Each failed lookup breaks out of this labelled block and so skips the return at its end. Any
    // path that leaves the block therefore reaches the throw. Lookups run in the order below, so
    // only the first missing id is reported: with both checkRed and tvThemeName absent, the
    // message names checkRed.
    missingId: {
      id = R.id.btnBack;
      // The generic findChildViewById result is cast to the declared type when it is assigned. A
      // view that has the right id but the wrong class fails here with a ClassCastException, not
      // through the missing-id path.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnManageLicenses;
      LinearLayout btnManageLicenses = ViewBindings.findChildViewById(rootView, id);
      if (btnManageLicenses == null) {
        break missingId;
      }

      id = R.id.btnSaveTheme;
      LinearLayout btnSaveTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTheme == null) {
        break missingId;
      }

      id = R.id.checkBlack;
      ImageView checkBlack = ViewBindings.findChildViewById(rootView, id);
      if (checkBlack == null) {
        break missingId;
      }

      id = R.id.checkBlue;
      ImageView checkBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkBlue == null) {
        break missingId;
      }

      id = R.id.checkDarkBlue;
      ImageView checkDarkBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkDarkBlue == null) {
        break missingId;
      }

      id = R.id.checkDarkBrown;
      ImageView checkDarkBrown = ViewBindings.findChildViewById(rootView, id);
      if (checkDarkBrown == null) {
        break missingId;
      }

      id = R.id.checkDarkPurple;
      ImageView checkDarkPurple = ViewBindings.findChildViewById(rootView, id);
      if (checkDarkPurple == null) {
        break missingId;
      }

      id = R.id.checkGoldGrad;
      ImageView checkGoldGrad = ViewBindings.findChildViewById(rootView, id);
      if (checkGoldGrad == null) {
        break missingId;
      }

      id = R.id.checkGreen;
      ImageView checkGreen = ViewBindings.findChildViewById(rootView, id);
      if (checkGreen == null) {
        break missingId;
      }

      id = R.id.checkLuxurySilver;
      ImageView checkLuxurySilver = ViewBindings.findChildViewById(rootView, id);
      if (checkLuxurySilver == null) {
        break missingId;
      }

      id = R.id.checkNavyGrad;
      ImageView checkNavyGrad = ViewBindings.findChildViewById(rootView, id);
      if (checkNavyGrad == null) {
        break missingId;
      }

      id = R.id.checkOrange;
      ImageView checkOrange = ViewBindings.findChildViewById(rootView, id);
      if (checkOrange == null) {
        break missingId;
      }

      id = R.id.checkPurple;
      ImageView checkPurple = ViewBindings.findChildViewById(rootView, id);
      if (checkPurple == null) {
        break missingId;
      }

      id = R.id.checkPurpleGrad;
      ImageView checkPurpleGrad = ViewBindings.findChildViewById(rootView, id);
      if (checkPurpleGrad == null) {
        break missingId;
      }

      id = R.id.checkRed;
      ImageView checkRed = ViewBindings.findChildViewById(rootView, id);
      if (checkRed == null) {
        break missingId;
      }

      id = R.id.checkRoseGold;
      ImageView checkRoseGold = ViewBindings.findChildViewById(rootView, id);
      if (checkRoseGold == null) {
        break missingId;
      }

      id = R.id.checkTealCyan;
      ImageView checkTealCyan = ViewBindings.findChildViewById(rootView, id);
      if (checkTealCyan == null) {
        break missingId;
      }

      id = R.id.colorBlack;
      CardView colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.colorBlue;
      CardView colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.colorDarkBlue;
      CardView colorDarkBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorDarkBlue == null) {
        break missingId;
      }

      id = R.id.colorDarkBrown;
      CardView colorDarkBrown = ViewBindings.findChildViewById(rootView, id);
      if (colorDarkBrown == null) {
        break missingId;
      }

      id = R.id.colorDarkPurple;
      CardView colorDarkPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorDarkPurple == null) {
        break missingId;
      }

      id = R.id.colorGoldGrad;
      // Looked up as plain View, so any widget class with this id is accepted. The same holds for
      // the other four View-typed color lookups.
      View colorGoldGrad = ViewBindings.findChildViewById(rootView, id);
      if (colorGoldGrad == null) {
        break missingId;
      }

      id = R.id.colorGreen;
      CardView colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.colorLuxurySilver;
      View colorLuxurySilver = ViewBindings.findChildViewById(rootView, id);
      if (colorLuxurySilver == null) {
        break missingId;
      }

      id = R.id.colorNavyGrad;
      View colorNavyGrad = ViewBindings.findChildViewById(rootView, id);
      if (colorNavyGrad == null) {
        break missingId;
      }

      id = R.id.colorOrange;
      CardView colorOrange = ViewBindings.findChildViewById(rootView, id);
      if (colorOrange == null) {
        break missingId;
      }

      id = R.id.colorPurple;
      CardView colorPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorPurple == null) {
        break missingId;
      }

      id = R.id.colorPurpleGrad;
      View colorPurpleGrad = ViewBindings.findChildViewById(rootView, id);
      if (colorPurpleGrad == null) {
        break missingId;
      }

      id = R.id.colorRed;
      CardView colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.colorRoseGold;
      View colorRoseGold = ViewBindings.findChildViewById(rootView, id);
      if (colorRoseGold == null) {
        break missingId;
      }

      id = R.id.colorTealCyan;
      CardView colorTealCyan = ViewBindings.findChildViewById(rootView, id);
      if (colorTealCyan == null) {
        break missingId;
      }

      id = R.id.manageLicensesIcon;
      ImageView manageLicensesIcon = ViewBindings.findChildViewById(rootView, id);
      if (manageLicensesIcon == null) {
        break missingId;
      }

      id = R.id.previewButton;
      CardView previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.previewCard;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      // Takes the root itself instead of searching for an id. If the root is not a LinearLayout,
      // this cast throws a ClassCastException before the remaining lookups run.
      LinearLayout profileRoot = (LinearLayout) rootView;

      // Lookups resume after profileRoot and keep the same break-on-null rule.
      id = R.id.saveThemeIcon;
      ImageView saveThemeIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveThemeIcon == null) {
        break missingId;
      }

      id = R.id.saveThemeText;
      TextView saveThemeText = ViewBindings.findChildViewById(rootView, id);
      if (saveThemeText == null) {
        break missingId;
      }

      id = R.id.swatchBlack;
      LinearLayout swatchBlack = ViewBindings.findChildViewById(rootView, id);
      if (swatchBlack == null) {
        break missingId;
      }

      id = R.id.swatchBlue;
      LinearLayout swatchBlue = ViewBindings.findChildViewById(rootView, id);
      if (swatchBlue == null) {
        break missingId;
      }

      id = R.id.swatchDarkBlue;
      LinearLayout swatchDarkBlue = ViewBindings.findChildViewById(rootView, id);
      if (swatchDarkBlue == null) {
        break missingId;
      }

      id = R.id.swatchDarkBrown;
      LinearLayout swatchDarkBrown = ViewBindings.findChildViewById(rootView, id);
      if (swatchDarkBrown == null) {
        break missingId;
      }

      id = R.id.swatchDarkPurple;
      LinearLayout swatchDarkPurple = ViewBindings.findChildViewById(rootView, id);
      if (swatchDarkPurple == null) {
        break missingId;
      }

      id = R.id.swatchGoldGrad;
      LinearLayout swatchGoldGrad = ViewBindings.findChildViewById(rootView, id);
      if (swatchGoldGrad == null) {
        break missingId;
      }

      id = R.id.swatchGreen;
      LinearLayout swatchGreen = ViewBindings.findChildViewById(rootView, id);
      if (swatchGreen == null) {
        break missingId;
      }

      id = R.id.swatchLuxurySilver;
      LinearLayout swatchLuxurySilver = ViewBindings.findChildViewById(rootView, id);
      if (swatchLuxurySilver == null) {
        break missingId;
      }

      id = R.id.swatchNavyGrad;
      LinearLayout swatchNavyGrad = ViewBindings.findChildViewById(rootView, id);
      if (swatchNavyGrad == null) {
        break missingId;
      }

      id = R.id.swatchOrange;
      LinearLayout swatchOrange = ViewBindings.findChildViewById(rootView, id);
      if (swatchOrange == null) {
        break missingId;
      }

      id = R.id.swatchPurple;
      LinearLayout swatchPurple = ViewBindings.findChildViewById(rootView, id);
      if (swatchPurple == null) {
        break missingId;
      }

      id = R.id.swatchPurpleGrad;
      LinearLayout swatchPurpleGrad = ViewBindings.findChildViewById(rootView, id);
      if (swatchPurpleGrad == null) {
        break missingId;
      }

      id = R.id.swatchRed;
      LinearLayout swatchRed = ViewBindings.findChildViewById(rootView, id);
      if (swatchRed == null) {
        break missingId;
      }

      id = R.id.swatchRoseGold;
      LinearLayout swatchRoseGold = ViewBindings.findChildViewById(rootView, id);
      if (swatchRoseGold == null) {
        break missingId;
      }

      id = R.id.swatchTealCyan;
      LinearLayout swatchTealCyan = ViewBindings.findChildViewById(rootView, id);
      if (swatchTealCyan == null) {
        break missingId;
      }

      // The resolved object must be an android.widget.Switch, or the assignment cast fails as
      // described above.
      id = R.id.switchTradingUI;
      Switch switchTradingUI = ViewBindings.findChildViewById(rootView, id);
      if (switchTradingUI == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tradingUIIcon;
      ImageView tradingUIIcon = ViewBindings.findChildViewById(rootView, id);
      if (tradingUIIcon == null) {
        break missingId;
      }

      id = R.id.tvThemeName;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view. The argument list mirrors the
      // constructor's parameter order one for one, and rootView is cast again for the first
      // argument.
      return new ActivityProfileBinding((LinearLayout) rootView, btnBack, btnManageLicenses,
          btnSaveTheme, checkBlack, checkBlue, checkDarkBlue, checkDarkBrown, checkDarkPurple,
          checkGoldGrad, checkGreen, checkLuxurySilver, checkNavyGrad, checkOrange, checkPurple,
          checkPurpleGrad, checkRed, checkRoseGold, checkTealCyan, colorBlack, colorBlue,
          colorDarkBlue, colorDarkBrown, colorDarkPurple, colorGoldGrad, colorGreen,
          colorLuxurySilver, colorNavyGrad, colorOrange, colorPurple, colorPurpleGrad, colorRed,
          colorRoseGold, colorTealCyan, manageLicensesIcon, previewButton, previewCard, profileRoot,
          saveThemeIcon, saveThemeText, swatchBlack, swatchBlue, swatchDarkBlue, swatchDarkBrown,
          swatchDarkPurple, swatchGoldGrad, swatchGreen, swatchLuxurySilver, swatchNavyGrad,
          swatchOrange, swatchPurple, swatchPurpleGrad, swatchRed, swatchRoseGold, swatchTealCyan,
          switchTradingUI, topBar, tradingUIIcon, tvThemeName);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message. For an id the resources do not know, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name, so callers
    // see no partly filled binding and no null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
