/*
 * Gives typed access to the views of the chart scan screen. inflate builds the view tree from the
 * layout resource and passes it to bind. bind looks up fifteen required child views by id, and
 * only when all are found does it hand them to the private constructor together with the
 * FrameLayout root. A layout missing any of these views fails at bind time instead of on later
 * use.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

/**
 * Binding for activity_ai_chart_scan.xml
 */
public final class ActivityAiChartScanBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each view field is set once and is never null, because bind builds a binding only after
     * every lookup succeeds. The declared type must match the view's class in the layout, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull public final ImageView btnBack;
    @NonNull public final LinearLayout btnChooseGallery;
    @NonNull public final ImageView btnHistory;
    @NonNull public final LinearLayout btnScanChart;
    @NonNull public final LinearLayout btnTakePhoto;
    @NonNull public final EditText etPairInput;
    @NonNull public final ImageView imgChartPreview;
    @NonNull public final LinearLayout layoutImagePlaceholder;
    @NonNull public final FrameLayout loadingOverlay;
    @NonNull public final ProgressBar progressBarScan;
    @NonNull public final TextView tvFreeScansCount;
    @NonNull public final TextView tvFreeScansLabel;
    @NonNull public final TextView tvLoadingMessage;
    @NonNull public final TextView tvScanBtnLabel;
    @NonNull public final TextView tvScansSubtitle;

    /**
     * Private, so bind is the only way to create an instance, and that keeps the non-null
     * guarantee. It copies references and makes no checks of its own.
     */
    private ActivityAiChartScanBinding(
            @NonNull FrameLayout rootView,
            @NonNull ImageView btnBack,
            @NonNull LinearLayout btnChooseGallery,
            @NonNull ImageView btnHistory,
            @NonNull LinearLayout btnScanChart,
            @NonNull LinearLayout btnTakePhoto,
            @NonNull EditText etPairInput,
            @NonNull ImageView imgChartPreview,
            @NonNull LinearLayout layoutImagePlaceholder,
            @NonNull FrameLayout loadingOverlay,
            @NonNull ProgressBar progressBarScan,
            @NonNull TextView tvFreeScansCount,
            @NonNull TextView tvFreeScansLabel,
            @NonNull TextView tvLoadingMessage,
            @NonNull TextView tvScanBtnLabel,
            @NonNull TextView tvScansSubtitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnChooseGallery = btnChooseGallery;
        this.btnHistory = btnHistory;
        this.btnScanChart = btnScanChart;
        this.btnTakePhoto = btnTakePhoto;
        this.etPairInput = etPairInput;
        this.imgChartPreview = imgChartPreview;
        this.layoutImagePlaceholder = layoutImagePlaceholder;
        this.loadingOverlay = loadingOverlay;
        this.progressBarScan = progressBarScan;
        this.tvFreeScansCount = tvFreeScansCount;
        this.tvFreeScansLabel = tvFreeScansLabel;
        this.tvLoadingMessage = tvLoadingMessage;
        this.tvScanBtnLabel = tvScanBtnLabel;
        this.tvScansSubtitle = tvScansSubtitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiChartScanBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the root gets no layout parameters from a parent and the
        // caller must add it to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiChartScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attachToRoot false lets LayoutInflater build the root's
        // layout parameters from parent without adding it. When attachToParent is true, parent
        // must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_ai_chart_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiChartScanBinding bind(@NonNull View view) {
        // id is assigned before each lookup, so after a failed lookup breaks out of the labeled
        // block, id still names the view that was missing.
        int id = R.id.btnBack;
        checkRequiredView: {
            // findChildViewById searches below view, not view itself. A null result skips every
            // later lookup, so only the first missing view in this order is reported.
            ImageView btnBack = ViewBindings.findChildViewById(view, id);
            if (btnBack == null) break checkRequiredView;

            id = R.id.btnChooseGallery;
            LinearLayout btnChooseGallery = ViewBindings.findChildViewById(view, id);
            if (btnChooseGallery == null) break checkRequiredView;

            id = R.id.btnHistory;
            ImageView btnHistory = ViewBindings.findChildViewById(view, id);
            if (btnHistory == null) break checkRequiredView;

            id = R.id.btnScanChart;
            LinearLayout btnScanChart = ViewBindings.findChildViewById(view, id);
            if (btnScanChart == null) break checkRequiredView;

            id = R.id.btnTakePhoto;
            LinearLayout btnTakePhoto = ViewBindings.findChildViewById(view, id);
            if (btnTakePhoto == null) break checkRequiredView;

            id = R.id.etPairInput;
            EditText etPairInput = ViewBindings.findChildViewById(view, id);
            if (etPairInput == null) break checkRequiredView;

            id = R.id.imgChartPreview;
            ImageView imgChartPreview = ViewBindings.findChildViewById(view, id);
            if (imgChartPreview == null) break checkRequiredView;

            id = R.id.layoutImagePlaceholder;
            LinearLayout layoutImagePlaceholder = ViewBindings.findChildViewById(view, id);
            if (layoutImagePlaceholder == null) break checkRequiredView;

            id = R.id.loadingOverlay;
            FrameLayout loadingOverlay = ViewBindings.findChildViewById(view, id);
            if (loadingOverlay == null) break checkRequiredView;

            id = R.id.progressBarScan;
            ProgressBar progressBarScan = ViewBindings.findChildViewById(view, id);
            if (progressBarScan == null) break checkRequiredView;

            id = R.id.tvFreeScansCount;
            TextView tvFreeScansCount = ViewBindings.findChildViewById(view, id);
            if (tvFreeScansCount == null) break checkRequiredView;

            id = R.id.tvFreeScansLabel;
            TextView tvFreeScansLabel = ViewBindings.findChildViewById(view, id);
            if (tvFreeScansLabel == null) break checkRequiredView;

            id = R.id.tvLoadingMessage;
            TextView tvLoadingMessage = ViewBindings.findChildViewById(view, id);
            if (tvLoadingMessage == null) break checkRequiredView;

            id = R.id.tvScanBtnLabel;
            TextView tvScanBtnLabel = ViewBindings.findChildViewById(view, id);
            if (tvScanBtnLabel == null) break checkRequiredView;

            id = R.id.tvScansSubtitle;
            TextView tvScansSubtitle = ViewBindings.findChildViewById(view, id);
            if (tvScansSubtitle == null) break checkRequiredView;

            // Reached only when all fifteen lookups returned non-null. The root itself must be a
            // FrameLayout, or this cast throws ClassCastException.
            return new ActivityAiChartScanBinding((FrameLayout) view, btnBack, btnChooseGallery,
                    btnHistory, btnScanChart, btnTakePhoto, etPairInput, imgChartPreview,
                    layoutImagePlaceholder, loadingOverlay, progressBarScan, tvFreeScansCount,
                    tvFreeScansLabel, tvLoadingMessage, tvScanBtnLabel, tvScansSubtitle);
        }

        // getResourceName turns the integer id into its qualified name, so a layout without
        // tvLoadingMessage produces a message ending in id/tvLoadingMessage. The error is a
        // NullPointerException, not a checked exception.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
