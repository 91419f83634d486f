/*
 * Wraps the history screen's LinearLayout root and five required child views in typed fields.
 * Instances come only from bind, which both inflate overloads call after building the layout.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

/**
 * Binding for activity_ai_history.xml
 */
public final class ActivityAiHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final ImageView btnClearHistory;
    @NonNull
    public final LinearLayout layoutEmptyHistory;
    @NonNull
    public final RecyclerView recyclerHistory;
    @NonNull
    public final TextView tvScanCount;

    /**
     * Private, so every instance comes from bind with all five views already found.
     */
    private ActivityAiHistoryBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView btnBack,
            @NonNull ImageView btnClearHistory,
            @NonNull LinearLayout layoutEmptyHistory,
            @NonNull RecyclerView recyclerHistory,
            @NonNull TextView tvScanCount) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClearHistory = btnClearHistory;
        this.layoutEmptyHistory = layoutEmptyHistory;
        this.recyclerHistory = recyclerHistory;
        this.tvScanCount = tvScanCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Here parent only supplies layout parameters. When attachToParent is true, a null parent
        // makes addView throw.
        View root = inflater.inflate(R.layout.activity_ai_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiHistoryBinding bind(@NonNull View view) {
        // Declared without a value. Its use in the throw below still compiles, because every break
        // out of the labeled block comes after an assignment to id.
        int id;
        checkRequiredView: {
            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(view, id);
            if (btnBack == null) break checkRequiredView;

            id = R.id.btnClearHistory;
            ImageView btnClearHistory = ViewBindings.findChildViewById(view, id);
            if (btnClearHistory == null) break checkRequiredView;

            id = R.id.layoutEmptyHistory;
            LinearLayout layoutEmptyHistory = ViewBindings.findChildViewById(view, id);
            if (layoutEmptyHistory == null) break checkRequiredView;

            id = R.id.recyclerHistory;
            // If the view with this id is not a RecyclerView, the assignment throws
            // ClassCastException instead of reaching the missing-view error.
            RecyclerView recyclerHistory = ViewBindings.findChildViewById(view, id);
            if (recyclerHistory == null) break checkRequiredView;

            id = R.id.tvScanCount;
            TextView tvScanCount = ViewBindings.findChildViewById(view, id);
            if (tvScanCount == null) break checkRequiredView;

            // The root passed in must itself be a LinearLayout, or this cast fails.
            return new ActivityAiHistoryBinding((LinearLayout) view, btnBack, btnClearHistory,
                    layoutEmptyHistory, recyclerHistory, tvScanCount);
        }

        // Names the first missing id in lookup order. For a layout lacking both btnClearHistory
        // and tvScanCount, btnClearHistory is reported because its check runs first.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
