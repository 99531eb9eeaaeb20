/*
 * Builds and shows a five-star rating dialog, using fluent setters that store text, visibility and
 * listener choices in public fields until show() applies them. show() creates a CommonDialog from
 * a layout, initDialog binds the title, content, two option buttons and five star views, and then
 * the window is dimmed and shown. Tapping a star fills the stars up to it, reports a 1-based
 * score, locks further input, and after 500 ms dismisses the dialog and opens either the Google
 * Play listing or the feedback screen. The option buttons dismiss the dialog first and then
 * forward the click to their listeners.
 */
package com.xiaomi.ggsdk.ui;

import app.dialog.CommonDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.ggsdk.R;

import java.lang.ref.WeakReference;

@Keep
public class RatingDialogBuilder {
    /**
     * Number of stars; initDialog builds each star and drawable array with exactly this many
     * entries.
     */
    public static final int SCORE_COUNT = 5;

    @Keep
    public interface OnRatingListener {
        /**
         * Receives the 1-based score, from 1 to SCORE_COUNT, as soon as a star is tapped and
         * before the dialog closes.
         */
        void onRating(int score);
    }

    /**
     * One instance is shared by all five stars of a dialog, so its mClicked flag makes only the
     * first tap count.
     */
    private class ScoreClickListener implements View.OnClickListener {
        private Handler mHandler;
        boolean mClicked;
        /**
         * The dialog is held weakly by the delayed callback; if the dialog has already been
         * collected when the callback runs, the dismiss is skipped but the navigation still
         * happens.
         */
        WeakReference<Dialog> mDialogRef;

        public ScoreClickListener (Dialog dialog) {
            mDialogRef = new WeakReference<>(dialog);
            // The no-argument Handler binds to the calling thread's looper, which is why show() is
            // marked @MainThread.
            mHandler = new Handler();
        }

        /**
         * Runs 500 ms after a tap, so the filled stars stay visible briefly before the dialog
         * closes and another screen opens.
         */
        private void finishRating() {
            Dialog dialog = mDialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }

            // 4 or 5 stars go to Google Play, lower ratings go to feedback
            if (mSelectedPos > 2) {
                jumpToGooglePlay(mActivity);
            } else if (mSelectedPos >= 0){
                // Indices 0 to 2 land here; -1 (no star chosen) skips navigation entirely.
                jumpToFeedback(mActivity, mRequestCode);
            }
        }

        @Override
        public void onClick(View v) {
            if (mClicked) {
                return;
            }
            // Both option buttons are disabled here, so the dialog cannot be closed through them
            // while the delayed finish is pending.
            mClicked = true;
            mFirstOptionBtn.setClickable(false);
            mSecondOptionBtn.setClickable(false);

            // Finds the tapped view's index by identity; for example, tapping score3 stops the
            // loop at 2.
            int selectedPos = 0;
            for (; selectedPos < mScores.length; selectedPos++) {
                if (mScores[selectedPos] == v) {
                    break;
                }
            }
            mSelectedPos = selectedPos;
            updateScores(v.getContext(), selectedPos);
            if (mRatingListener != null) {
                // The index is 0-based, so index 2 is reported as score 3, which finishRating then
                // sends to feedback.
                mRatingListener.onRating(mSelectedPos + 1);
            }
            mHandler.postDelayed(() -> finishRating(), 500);
        }
    }

    /**
     * Configuration fields are written by the fluent setters and read only when show() calls
     * initDialog, so changes made after show() do not affect the open dialog.
     */
    public boolean mHideTitleTv = false;
    public boolean mHideContentTv = false;
    public boolean mHideFirstOption = false;
    public boolean mHideSecondOption = false;
    public boolean mCancelable = true;
    public int mRequestCode = -1;
    @NonNull
    public Activity mActivity;
    public CharSequence mTitle;
    public CharSequence mContent;
    public CharSequence mFirstOptionTitle;
    public CharSequence mSecondOptionTitle;
    public View.OnClickListener mFirstOptionListener;
    public View.OnClickListener mSecondOptionListener;
    public OnRatingListener mRatingListener;

    /**
     * Stays -1 until a star is tapped; it then holds that star's 0-based index.
     */
    public int mSelectedPos = -1;

    /**
     * These view and drawable fields are filled by initDialog and are null before show().
     */
    public TextView mFirstOptionBtn;
    public TextView mSecondOptionBtn;
    public int[] mImgResArray;
    public int[] mImgResSelectedArray;
    public ImageView[] mScores;

    public RatingDialogBuilder(@NonNull Activity activity) {
        mActivity = activity;
    }
    public RatingDialogBuilder hideContent() {
        mHideContentTv = true;
        return this;
    }

    public RatingDialogBuilder hideFirstOption() {
        mHideFirstOption = true;
        return this;
    }

    public RatingDialogBuilder hideSecondOption() {
        mHideSecondOption = true;
        return this;
    }

    public RatingDialogBuilder hideTitle() {
        mHideTitleTv = true;
        return this;
    }

    public RatingDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public RatingDialogBuilder setContent(@StringRes int contentRes) {
        // The resource is resolved to text right away through the activity, not when the dialog is
        // shown; the other resource overloads do the same.
        return setContent(mActivity.getText(contentRes));
    }

    public RatingDialogBuilder setContent(CharSequence content) {
        mContent = content;
        return this;
    }

    public RatingDialogBuilder setFirstOptionListener(View.OnClickListener listener) {
        mFirstOptionListener = listener;
        return this;
    }

    public RatingDialogBuilder setFirstOptionTitle(@StringRes int titleRes) {
        return setFirstOptionTitle(mActivity.getText(titleRes));
    }

    public RatingDialogBuilder setFirstOptionTitle(CharSequence title) {
        mFirstOptionTitle = title;
        return this;
    }

    public RatingDialogBuilder setRatingListener(OnRatingListener listener) {
        this.mRatingListener = listener;
        return this;
    }

    public RatingDialogBuilder setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    public RatingDialogBuilder setSecondOptionListener(View.OnClickListener listener) {
        mSecondOptionListener = listener;
        return this;
    }

    public RatingDialogBuilder setSecondOptionTitle(@StringRes int titleRes) {
        return setSecondOptionTitle(mActivity.getText(titleRes));
    }

    public RatingDialogBuilder setSecondOptionTitle(CharSequence title) {
        mSecondOptionTitle = title;
        return this;
    }

    public RatingDialogBuilder setTitle(@StringRes int titleRes) {
        return setTitle(mActivity.getText(titleRes));
    }

    public RatingDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    @MainThread
    public Dialog show() {
        // The dialog content comes from the score-guide layout, whose views initDialog looks up by
        // id.
        CommonDialog dialog = new CommonDialog.Builder(mActivity)
                .setGravity(Gravity.CENTER)
                .setContentLayout(R.layout.mi_gg_dialog_score_guide)
                .create();
        // Views must be bound before show() so that the texts, visibility and listeners are in
        // place when the dialog first appears.
        initDialog(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.6f);
        }
        dialog.show();
        return dialog;
    }

    /**
     * The dialog is dismissed before the caller's listener runs, so the listener sees a closed
     * dialog; a null listener just closes it.
     */
    private void onFirstOptionClicked(Dialog dialog, View v) {
        dialog.dismiss();
        if (mFirstOptionListener != null) {
            mFirstOptionListener.onClick(v);
        }
    }

    private void onSecondOptionClicked(Dialog dialog, View v) {
        dialog.dismiss();
        if (mSecondOptionListener != null) {
            mSecondOptionListener.onClick(v);
        }
    }

    private void initDialog(Dialog dialog) {
        TextView titleTv = dialog.findViewById(R.id.titleTv);
        TextView contentTv = dialog.findViewById(R.id.contentTv);

        // All five entries use the same drawable; the arrays are indexed by star position.
        mImgResArray = new int[] {
                R.drawable.mi_gg_star_normal,
                R.drawable.mi_gg_star_normal,
                R.drawable.mi_gg_star_normal,
                R.drawable.mi_gg_star_normal,
                R.drawable.mi_gg_star_normal,
        };

        mImgResSelectedArray = new int [] {
                R.drawable.mi_gg_star_selected,
                R.drawable.mi_gg_star_selected,
                R.drawable.mi_gg_star_selected,
                R.drawable.mi_gg_star_selected,
                R.drawable.mi_gg_star_selected,
        };
        mScores = new ImageView[] {
                dialog.findViewById(R.id.score1),
                dialog.findViewById(R.id.score2),
                dialog.findViewById(R.id.score3),
                dialog.findViewById(R.id.score4),
                dialog.findViewById(R.id.score5)
        };

        // Every star gets this listener, which also disables the option buttons after a tap, so
        // those fields must be set before any tap.
        ScoreClickListener scoreClickListener = new ScoreClickListener(dialog);
        for (ImageView scoreIv : mScores) {
            scoreIv.setOnClickListener(scoreClickListener);
        }

        mFirstOptionBtn = dialog.findViewById(R.id.firstOption);
        mSecondOptionBtn = dialog.findViewById(R.id.secondOption);

        mFirstOptionBtn.setBackground(dialog.getContext().getResources()
                .getDrawable(R.drawable.mi_gg_rating_dialog_btn_bg));
        mSecondOptionBtn.setBackground(dialog.getContext().getResources()
                .getDrawable(R.drawable.mi_gg_rating_dialog_bottom_btn_bg));

        // Resets every star to the unselected image, using the mScores and mImgResArray values
        // filled above.
        initScores();
        // Touches outside never close the dialog, while the back key follows mCancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(mCancelable);
        if (mHideTitleTv) {
            titleTv.setVisibility(View.GONE);
        } else {
            // An empty or null title keeps whatever text the layout provides; the content and
            // option titles follow the same rule.
            if (!TextUtils.isEmpty(mTitle)) {
                titleTv.setText(mTitle);
            }
        }

        if (mHideContentTv) {
            contentTv.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mContent)) {
                contentTv.setText(mContent);
            }
        }

        if (mHideFirstOption) {
            mFirstOptionBtn.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mFirstOptionTitle)) {
                mFirstOptionBtn.setText(mFirstOptionTitle);
            }
            // The click listener is attached only to buttons that stay visible.
            mFirstOptionBtn.setOnClickListener(v -> onFirstOptionClicked(dialog, v));
        }

        if (mHideSecondOption) {
            mSecondOptionBtn.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mSecondOptionTitle)) {
                mSecondOptionBtn.setText(mSecondOptionTitle);
            }
            mSecondOptionBtn.setOnClickListener(v -> onSecondOptionClicked(dialog, v));
        }
    }

    /**
     * Sets each star to the image at the same index of mImgResArray, relying on both arrays having
     * one entry per star.
     */
    private void initScores() {
        for (int i = 0; i < mScores.length; i++) {
            mScores[i].setImageResource(mImgResArray[i]);
        }
    }

    public static void jumpToGooglePlay(Context context) {
        // The store URL is built from the host app's own package name.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        // If no installed activity matches the package-restricted intent, an unrestricted intent
        // for the same URL is used so that any app able to view the link can handle it.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        context.startActivity(intent);
    }

    /**
     * The request code (default -1) is passed on unchanged to FeedbackActivity.
     */
    public static void jumpToFeedback(Activity activity, int requestCode) {
        FeedbackActivity.startActivity(activity, requestCode);
    }

    private void updateScores(Context context, int selectedPos) {
        initScores();
        // Fills stars 0 through selectedPos inclusive, each with the selected drawable at index
        // selectedPos; for example, selectedPos 3 fills four stars.
        for (int i = 0; i <= selectedPos; i++) {
            mScores[i].setImageResource(mImgResSelectedArray[selectedPos]);
        }
    }
}
