/*
 * Tests the game's dialogs on a started Game activity: CommonDialog gravity and layout, and
 * RatingDialogBuilder texts, hiding and cancelability. It also covers star ratings that dismiss
 * the dialog after 500 ms and then open FeedbackActivity or the Google Play page, option clicks,
 * and feedback text returning to the caller as an activity result.
 */
package com.xiaomi.ggsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.dialog.CommonDialog;

import com.cydabex.LXMainActivity;
import com.ralnovio.Device;
import com.xiaomi.ggsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Records each result as its request code, result code and feedback extra. data is read
     * without a null check, so every result this activity gets must carry an Intent.
     */
    public static class Game extends LXMainActivity {
        final List<String> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            results.add(requestCode + " " + resultCode + " " + data.getStringExtra(FeedbackActivity.EXTRA_FEEDBACK));
        }
    }

    private Game game;
    private final List<Integer> scores = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.clearStatics();
        game = Device.start(Game.class).get();
    }

    /**
     * Fails with a NullPointerException if the id is not in the dialog's layout.
     */
    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /**
     * Reads which drawable resource a star image was made from, which tells a selected star from a
     * normal one.
     */
    private static int star(RatingDialogBuilder builder, int index) {
        return shadowOf(builder.mScores[index].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void commonDialogShowsItsLayoutAtItsGravity() {
        CommonDialog custom = new CommonDialog.Builder(game).setGravity(Gravity.CENTER).setContentLayout(R.layout.mi_gg_dialog_score_guide).create();
        custom.show();
        assertEquals(Gravity.CENTER, custom.getWindow().getAttributes().gravity);
        assertEquals(View.VISIBLE, visibility(custom, R.id.score5));

        // A Builder given nothing defaults to bottom gravity and hides both buttons and the first
        // split line.
        CommonDialog plain = new CommonDialog.Builder(game).create();
        plain.show();
        assertEquals(Gravity.BOTTOM, plain.getWindow().getAttributes().gravity);
        assertEquals(View.GONE, visibility(plain, R.id.btn_ok));
        assertEquals(View.GONE, visibility(plain, R.id.btn_cancel));
        assertEquals(View.GONE, visibility(plain, R.id.split_line_1));
    }

    @Test
    public void ratingDialogShowsItsTextsAndHidesWhatIsHidden() {
        Dialog shown = new RatingDialogBuilder(game).setTitle("Rate us").setContent("Enjoying it?")
                .setFirstOptionTitle("Later").setSecondOptionTitle("Never").show();
        assertEquals("Rate us", ((TextView) shown.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("Enjoying it?", ((TextView) shown.findViewById(R.id.contentTv)).getText().toString());
        assertEquals("Later", ((TextView) shown.findViewById(R.id.firstOption)).getText().toString());
        assertEquals("Never", ((TextView) shown.findViewById(R.id.secondOption)).getText().toString());
        // The dialog is cancelable unless setCancelable(false) is called.
        assertTrue(shadowOf(shown).isCancelable());

        Dialog hidden = new RatingDialogBuilder(game).hideTitle().hideContent().hideFirstOption().hideSecondOption()
                .setCancelable(false).show();
        for (int id : new int[] {R.id.titleTv, R.id.contentTv, R.id.firstOption, R.id.secondOption}) {
            assertEquals(View.GONE, visibility(hidden, id));
        }
        assertFalse(shadowOf(hidden).isCancelable());
    }

    @Test
    public void starClickRatesOnceThenOpensFeedbackOrGooglePlay() {
        RatingDialogBuilder low = new RatingDialogBuilder(game).setRequestCode(42).setRatingListener(scores::add);
        Dialog dialog = low.show();
        // Index 1 gives a score of 2, which is the index plus one. The second click, at index 4,
        // is ignored, so a dialog rates only once.
        low.mScores[1].performClick();
        low.mScores[4].performClick();
        assertEquals(List.of(2), scores);
        // The clicked star shows as selected and the star after it as normal.
        assertEquals(R.drawable.mi_gg_star_selected, star(low, 1));
        assertEquals(R.drawable.mi_gg_star_normal, star(low, 2));
        // The dismissal waits exactly 500 ms on the main looper.
        Device.idle(499);
        assertFalse(shadowOf(dialog).hasBeenDismissed());
        Device.idle(1);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // A score of 2 opens FeedbackActivity for result under the request code set on the
        // builder, here 42.
        ShadowActivity.IntentForResult feedback = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        assertEquals(42, feedback.requestCode);

        RatingDialogBuilder high = new RatingDialogBuilder(game).setRatingListener(scores::add);
        high.show();
        // Index 3 gives a score of 4, which opens the app's Google Play details page with a plain
        // startActivity instead of feedback.
        high.mScores[3].performClick();
        Device.idle(500);
        assertEquals(List.of(2, 4), scores);
        Intent play = shadowOf(game).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.ralnovio.cydabex", play.getDataString());
    }

    @Test
    public void optionClickDismissesAndCallsItsListener() {
        List<View> clicked = new ArrayList<>();
        RatingDialogBuilder builder = new RatingDialogBuilder(game).setSecondOptionListener(clicked::add);
        Dialog dialog = builder.show();
        // A click on the second option passes the button itself to the listener and dismisses the
        // dialog.
        builder.mSecondOptionBtn.performClick();
        assertEquals(List.of(builder.mSecondOptionBtn), clicked);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void feedbackComesBackToTheCaller() {
        FeedbackActivity.startActivity(game, 42);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // setup runs the feedback screen through create, start and resume, so its views exist.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup().get();
        feedback.mFeedbackEt.setText("Too hard");
        // Send sets RESULT_OK with the typed text as EXTRA_FEEDBACK and then finishes.
        feedback.mSendBtn.performClick();
        assertTrue(feedback.isFinishing());
        // Delivers that result to the game under the original intent, so it reaches
        // onActivityResult with code 42.
        shadowOf(game).receiveResult(started.intent, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        assertEquals(List.of("42 " + Activity.RESULT_OK + " Too hard"), game.results);
    }
}
