/*
 * Maps the result screen's layout onto twenty-eight typed view fields under a LinearLayout root.
 * inflate creates the tree and hands it to bind. bind resolves each id in turn and stops at the
 * first one with no matching child view, so only a complete set reaches the private constructor.
 * Code holding a binding can therefore use any field without a null check.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

/**
 * Binding for activity_ai_result.xml
 */
public final class ActivityAiResultBinding implements ViewBinding {
    /**
     * The same object bind received, cast to LinearLayout and returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each field's declared class is what the layout must supply. If the layout changes btnShare
     * to another class, bind fails with ClassCastException when it assigns the lookup result.
     */
    @NonNull public final LinearLayout bottomActionBar;
    @NonNull public final ImageView btnBack;
    @NonNull public final LinearLayout btnExecuteTrade;
    @NonNull public final LinearLayout btnScanAgain;
    @NonNull public final LinearLayout btnShare;
    @NonNull public final LinearLayout cardSignal;
    @NonNull public final LinearLayout layoutLevels;
    @NonNull public final LinearLayout layoutPatterns;
    @NonNull public final LinearLayout layoutTradeSetup;
    /**
     * The eighteen TextView fields from here on accept any TextView subclass in the layout, since
     * only a TextView is required for the assignment.
     */
    @NonNull public final TextView tvBearPercent;
    @NonNull public final TextView tvBias;
    @NonNull public final TextView tvBullPercent;
    @NonNull public final TextView tvConfidenceLabel;
    @NonNull public final TextView tvEntryValue;
    @NonNull public final TextView tvExecuteLabel;
    @NonNull public final TextView tvNoPatterns;
    @NonNull public final TextView tvResistanceValue;
    @NonNull public final TextView tvRrValue;
    @NonNull public final TextView tvSignalEmoji;
    @NonNull public final TextView tvSignalText;
    @NonNull public final TextView tvSlValue;
    @NonNull public final TextView tvStrategyValue;
    @NonNull public final TextView tvSupportValue;
    @NonNull public final TextView tvSymbolPill;
    @NonNull public final TextView tvSymbolValue;
    @NonNull public final TextView tvTimeframe;
    @NonNull public final TextView tvTpValue;
    /**
     * Declared as plain View, so any view class with this id is accepted. Its lookup can fail only
     * if the view is absent, never because of its type.
     */
    @NonNull public final View viewBullBar;

    /**
     * Parameter order must match the argument list in bind exactly. Many neighbouring parameters
     * share a type, so swapping two on one side would still compile but bind the wrong views.
     */
    private ActivityAiResultBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout bottomActionBar,
            @NonNull ImageView btnBack,
            @NonNull LinearLayout btnExecuteTrade,
            @NonNull LinearLayout btnScanAgain,
            @NonNull LinearLayout btnShare,
            @NonNull LinearLayout cardSignal,
            @NonNull LinearLayout layoutLevels,
            @NonNull LinearLayout layoutPatterns,
            @NonNull LinearLayout layoutTradeSetup,
            @NonNull TextView tvBearPercent,
            @NonNull TextView tvBias,
            @NonNull TextView tvBullPercent,
            @NonNull TextView tvConfidenceLabel,
            @NonNull TextView tvEntryValue,
            @NonNull TextView tvExecuteLabel,
            @NonNull TextView tvNoPatterns,
            @NonNull TextView tvResistanceValue,
            @NonNull TextView tvRrValue,
            @NonNull TextView tvSignalEmoji,
            @NonNull TextView tvSignalText,
            @NonNull TextView tvSlValue,
            @NonNull TextView tvStrategyValue,
            @NonNull TextView tvSupportValue,
            @NonNull TextView tvSymbolPill,
            @NonNull TextView tvSymbolValue,
            @NonNull TextView tvTimeframe,
            @NonNull TextView tvTpValue,
            @NonNull View viewBullBar) {
        this.rootView = rootView;
        this.bottomActionBar = bottomActionBar;
        this.btnBack = btnBack;
        this.btnExecuteTrade = btnExecuteTrade;
        this.btnScanAgain = btnScanAgain;
        this.btnShare = btnShare;
        this.cardSignal = cardSignal;
        this.layoutLevels = layoutLevels;
        this.layoutPatterns = layoutPatterns;
        this.layoutTradeSetup = layoutTradeSetup;
        this.tvBearPercent = tvBearPercent;
        this.tvBias = tvBias;
        this.tvBullPercent = tvBullPercent;
        this.tvConfidenceLabel = tvConfidenceLabel;
        this.tvEntryValue = tvEntryValue;
        this.tvExecuteLabel = tvExecuteLabel;
        this.tvNoPatterns = tvNoPatterns;
        this.tvResistanceValue = tvResistanceValue;
        this.tvRrValue = tvRrValue;
        this.tvSignalEmoji = tvSignalEmoji;
        this.tvSignalText = tvSignalText;
        this.tvSlValue = tvSlValue;
        this.tvStrategyValue = tvStrategyValue;
        this.tvSupportValue = tvSupportValue;
        this.tvSymbolPill = tvSymbolPill;
        this.tvSymbolValue = tvSymbolValue;
        this.tvTimeframe = tvTimeframe;
        this.tvTpValue = tvTpValue;
        this.viewBullBar = viewBullBar;
    }

    /**
     * Narrows the View return type of ViewBinding to the LinearLayout root.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiResultBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, attachToParent has to be false, because attaching would call addView
        // on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. Attaching happens below, only when requested, so
        // bind always receives this layout's own root view.
        View root = inflater.inflate(R.layout.activity_ai_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Inflation and the required-view check happen together, so a layout resource missing any
        // id fails right here.
        return bind(root);
    }

    @NonNull
    public static ActivityAiResultBinding bind(@NonNull View view) {
        // Holds the id currently being looked up. Each step writes it before searching so the
        // throw below can name the one that failed.
        int id;
        checkRequiredView: {
            // Lookups run in alphabetical order of their ids, so the missing view that sorts first
            // is the one reported.
            id = R.id.bottomActionBar;
            // findChildViewById returns null when view is not a ViewGroup or when nothing below it
            // has the id. Either case leads to the throw.
            LinearLayout bottomActionBar = ViewBindings.findChildViewById(view, id);
            if (bottomActionBar == null) break checkRequiredView;

            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(view, id);
            if (btnBack == null) break checkRequiredView;

            id = R.id.btnExecuteTrade;
            LinearLayout btnExecuteTrade = ViewBindings.findChildViewById(view, id);
            if (btnExecuteTrade == null) break checkRequiredView;

            id = R.id.btnScanAgain;
            LinearLayout btnScanAgain = ViewBindings.findChildViewById(view, id);
            if (btnScanAgain == null) break checkRequiredView;

            id = R.id.btnShare;
            LinearLayout btnShare = ViewBindings.findChildViewById(view, id);
            if (btnShare == null) break checkRequiredView;

            id = R.id.cardSignal;
            LinearLayout cardSignal = ViewBindings.findChildViewById(view, id);
            if (cardSignal == null) break checkRequiredView;

            id = R.id.layoutLevels;
            LinearLayout layoutLevels = ViewBindings.findChildViewById(view, id);
            if (layoutLevels == null) break checkRequiredView;

            id = R.id.layoutPatterns;
            LinearLayout layoutPatterns = ViewBindings.findChildViewById(view, id);
            if (layoutPatterns == null) break checkRequiredView;

            id = R.id.layoutTradeSetup;
            LinearLayout layoutTradeSetup = ViewBindings.findChildViewById(view, id);
            if (layoutTradeSetup == null) break checkRequiredView;

            // From here the lookups target TextViews. A view that is present but not a TextView
            // ends bind with ClassCastException, not the missing-view exception.
            id = R.id.tvBearPercent;
            TextView tvBearPercent = ViewBindings.findChildViewById(view, id);
            if (tvBearPercent == null) break checkRequiredView;

            id = R.id.tvBias;
            TextView tvBias = ViewBindings.findChildViewById(view, id);
            if (tvBias == null) break checkRequiredView;

            id = R.id.tvBullPercent;
            TextView tvBullPercent = ViewBindings.findChildViewById(view, id);
            if (tvBullPercent == null) break checkRequiredView;

            id = R.id.tvConfidenceLabel;
            TextView tvConfidenceLabel = ViewBindings.findChildViewById(view, id);
            if (tvConfidenceLabel == null) break checkRequiredView;

            id = R.id.tvEntryValue;
            TextView tvEntryValue = ViewBindings.findChildViewById(view, id);
            if (tvEntryValue == null) break checkRequiredView;

            id = R.id.tvExecuteLabel;
            TextView tvExecuteLabel = ViewBindings.findChildViewById(view, id);
            if (tvExecuteLabel == null) break checkRequiredView;

            id = R.id.tvNoPatterns;
            TextView tvNoPatterns = ViewBindings.findChildViewById(view, id);
            if (tvNoPatterns == null) break checkRequiredView;

            id = R.id.tvResistanceValue;
            TextView tvResistanceValue = ViewBindings.findChildViewById(view, id);
            if (tvResistanceValue == null) break checkRequiredView;

            id = R.id.tvRrValue;
            TextView tvRrValue = ViewBindings.findChildViewById(view, id);
            if (tvRrValue == null) break checkRequiredView;

            id = R.id.tvSignalEmoji;
            TextView tvSignalEmoji = ViewBindings.findChildViewById(view, id);
            if (tvSignalEmoji == null) break checkRequiredView;

            id = R.id.tvSignalText;
            TextView tvSignalText = ViewBindings.findChildViewById(view, id);
            if (tvSignalText == null) break checkRequiredView;

            id = R.id.tvSlValue;
            TextView tvSlValue = ViewBindings.findChildViewById(view, id);
            if (tvSlValue == null) break checkRequiredView;

            id = R.id.tvStrategyValue;
            TextView tvStrategyValue = ViewBindings.findChildViewById(view, id);
            if (tvStrategyValue == null) break checkRequiredView;

            id = R.id.tvSupportValue;
            TextView tvSupportValue = ViewBindings.findChildViewById(view, id);
            if (tvSupportValue == null) break checkRequiredView;

            id = R.id.tvSymbolPill;
            TextView tvSymbolPill = ViewBindings.findChildViewById(view, id);
            if (tvSymbolPill == null) break checkRequiredView;

            id = R.id.tvSymbolValue;
            TextView tvSymbolValue = ViewBindings.findChildViewById(view, id);
            if (tvSymbolValue == null) break checkRequiredView;

            id = R.id.tvTimeframe;
            TextView tvTimeframe = ViewBindings.findChildViewById(view, id);
            if (tvTimeframe == null) break checkRequiredView;

            id = R.id.tvTpValue;
            TextView tvTpValue = ViewBindings.findChildViewById(view, id);
            if (tvTpValue == null) break checkRequiredView;

            // The last check. Passing it means all twenty-eight required views exist with usable
            // types.
            id = R.id.viewBullBar;
            View viewBullBar = ViewBindings.findChildViewById(view, id);
            if (viewBullBar == null) break checkRequiredView;

            // The root is cast only after every child lookup has passed. A root of the wrong class
            // is therefore detected after the child checks rather than before them.
            return new ActivityAiResultBinding((LinearLayout) view,
                    bottomActionBar, btnBack, btnExecuteTrade, btnScanAgain, btnShare,
                    cardSignal, layoutLevels, layoutPatterns, layoutTradeSetup,
                    tvBearPercent, tvBias, tvBullPercent, tvConfidenceLabel,
                    tvEntryValue, tvExecuteLabel, tvNoPatterns, tvResistanceValue,
                    tvRrValue, tvSignalEmoji, tvSignalText, tvSlValue,
                    tvStrategyValue, tvSupportValue, tvSymbolPill, tvSymbolValue,
                    tvTimeframe, tvTpValue, viewBullBar);
        }

        // Reached only through a break. For a layout lacking both tvTpValue and viewBullBar, id
        // still holds tvTpValue when the break happens, so the message names tvTpValue alone.
        throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
