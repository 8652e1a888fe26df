/*
 * Drives the scratch-card screen, opened from the home screen's s_card button, against the
 * in-memory rewards server. The card is the stubbed ScratchTextView, whose cover comes off once
 * half of its 10-by-10 grid has been touched. The tests cover three cases: scratching and
 * collecting a card, a day whose cards are already spent on the server, and a start with the
 * server unreachable.
 */
package com.myapp.earnmoney;

import static com.myapp.earnmoney.Host.alert;
import static com.myapp.earnmoney.Host.assertStarted;
import static com.myapp.earnmoney.Host.open;
import static com.myapp.earnmoney.Host.text;
import static com.myapp.earnmoney.Host.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.call.mylibrary.views.ScratchTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import rewardsserver.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class ScardActivityTest {

    @Test
    public void scratchingRevealsTheCoinsToCollectAndAgainDealsANewCard() throws Exception {
        Host.serve();
        ScardActivity scard = open(R.id.s_card, ScardActivity.class);
        waitFor(() -> text(scard, R.id.remainspin).equals(String.valueOf(RewardsServer.CARDS)));
        ScratchTextView card = scard.findViewById(R.id.scratchcard);
        // Touch moves land at every tenth of the width and height. That is enough to pass the
        // stub's 50% reveal share, which should raise the collect dialog.
        for (int x = 0; x < card.getWidth(); x += card.getWidth() / 10) {
            for (int y = 0; y < card.getHeight(); y += card.getHeight() / 10) {
                card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        Dialog collect = ShadowDialog.getLatestDialog();
        // The collect dialog must show the card's own coin text.
        assertEquals(card.getText().toString(), ((TextView) collect.findViewById(R.id.coin)).getText().toString());
        collect.findViewById(R.id.collect).performClick();
        // Collecting spends one card (5 → 4). Since the account starts at 0, the screen's coin
        // count then equals the card's value.
        waitFor(() -> text(scard, R.id.remainspin).equals(String.valueOf(RewardsServer.CARDS - 1)));
        assertEquals(card.getText().toString(), text(scard, R.id.coin));

        ArrayList<View> again = new ArrayList<>();
        // The Again view is found by its text, and clicking it is expected to finish this screen
        // and start a new ScardActivity.
        scard.getWindow().getDecorView().findViewsWithText(again, "Again", View.FIND_VIEWS_WITH_TEXT);
        again.get(0).performClick();
        assertStarted(scard, ScardActivity.class);
    }

    @Test
    public void withNoCardLeftTheMessageLeadsHome() throws Exception {
        RewardsServer server = Host.serve();
        // All five cards are spent directly on the server under the app's account name, nothing,
        // one coin each. The screen therefore meets the no-card message when it opens.
        for (int i = 0; i < RewardsServer.CARDS; i++) {
            server.answer("/s_card.php", Map.of("uname", "nothing", "type", "card_c", "coin", "1"));
        }
        ScardActivity scard = open(R.id.s_card, ScardActivity.class);
        alert("No card left today").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(scard, MainActivity.class);
    }

    @Test
    public void aFailedRequestReleasesTheScreen() throws Exception {
        // The screen is built directly, without going through home; the test passes once the
        // failed load dismisses the progress dialog.
        Host.down();
        ScardActivity scard = Robolectric.buildActivity(ScardActivity.class).setup().get();
        waitFor(() -> !scard.progressDialog.isShowing());
    }
}
