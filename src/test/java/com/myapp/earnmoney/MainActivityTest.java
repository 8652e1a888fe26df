/*
 * Drives the home screen under Robolectric against an in-memory rewards server. A fresh server is
 * started before each test, so every test begins with zero coins and the server's full daily
 * counts. Replies arrive asynchronously, so each test clicks a view and then polls with waitFor
 * until the screen shows the expected value. Coin numbers are derived from the server's constants,
 * 20 per video. Failure cases come from Host.down, which points every request at a closed port.
 */
package com.myapp.earnmoney;

import static com.myapp.earnmoney.Host.alert;
import static com.myapp.earnmoney.Host.home;
import static com.myapp.earnmoney.Host.text;
import static com.myapp.earnmoney.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rewardsserver.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each new server holds a new, empty store of accounts, so coins never carry over from one
     * test to the next.
     */
    @Before
    public void serve() throws Exception {
        Host.serve();
    }

    @Test
    public void homeShowsTheAccount() throws Exception {
        MainActivity home = home();
        // A new account starts at 0 coins, and the other counters start at the server's daily
        // limits.
        assertEquals("0", text(home, R.id.tv_coin));
        assertEquals(String.valueOf(RewardsServer.SPINS), text(home, R.id.tv_spin));
        assertEquals(String.valueOf(RewardsServer.CARDS), text(home, R.id.tv_card));
        assertEquals(String.valueOf(RewardsServer.VIDEOS), text(home, R.id.tv_video));
        // The account is named nothing, so the server's referral code is its first six letters,
        // NOTHIN, followed by a number below 1000.
        assertTrue(text(home, R.id.tv_refer).startsWith("NOTHIN"));
    }

    @Test
    public void videoRewardsEachVideoThenSaysNoneIsLeft() throws Exception {
        MainActivity home = home();
        // After the n-th watch the coins read n*20: 20, 40 and so on up to 100 for five videos.
        // Waiting for each exact value keeps one click from overlapping the previous request.
        for (int watched = 1; watched <= RewardsServer.VIDEOS; watched++) {
            home.findViewById(R.id.video).performClick();
            String coins = String.valueOf(watched * RewardsServer.VIDEO_REWARD);
            waitFor(() -> text(home, R.id.tv_coin).equals(coins));
        }
        TextView videos = home.findViewById(R.id.tv_video);
        // Once no video is left, the counter is expected to read Check, in the regular Roboto
        // font, instead of a number.
        assertEquals("Check", videos.getText().toString());
        assertSame(ResourcesCompat.getFont(home, R.font.roboto_regular), videos.getTypeface());

        // A sixth click gets the server's refusal in a dialog, and the coins stay at 5*20 = 100.
        home.findViewById(R.id.video).performClick();
        alert("No video left today");
        assertEquals(String.valueOf(RewardsServer.VIDEOS * RewardsServer.VIDEO_REWARD), text(home, R.id.tv_coin));
    }

    @Test
    public void withdrawTakesWhatTheAccountHoldsAndRefusesMore() throws Exception {
        MainActivity home = home();
        // One video supplies the 20 coins that the withdrawals below draw on.
        home.findViewById(R.id.video).performClick();
        waitFor(() -> text(home, R.id.tv_coin).equals("20"));

        // This asks for 15 of the 20 coins. The dialog shows the balance; after submit the balance
        // drops to 20-15 = 5, the server's confirmation appears as a toast and the dialog closes.
        Dialog withdraw = openWithdraw(home, "15");
        assertEquals("20", ((TextView) withdraw.findViewById(R.id.coin3)).getText().toString());
        withdraw.findViewById(R.id.submit).performClick();
        waitFor(() -> text(home, R.id.tv_coin).equals("5"));
        assertEquals("payment request added", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isShowing());

        // 6 is more than the 5 left. A refusal toast is expected, with wording that differs from
        // the server's own message, and the balance stays unchanged.
        openWithdraw(home, "6").findViewById(R.id.submit).performClick();
        waitFor(() -> "You Don't Have Enough Coin".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(home, R.id.tv_coin));
    }

    @Test
    public void aBadAmountOrAFailedRequestReleasesTheScreen() throws Exception {
        // With the server unreachable, the load at start fails, so the only thing to wait for is
        // the progress dialog closing.
        Host.down();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !home.progressDialog.isShowing());

        Dialog withdraw = openWithdraw(home, "");
        withdraw.findViewById(R.id.submit).performClick();
        // These are asserted at once, without waitFor, so the empty amount has to be refused on
        // the click itself, leaving the withdraw dialog open.
        assertFalse(home.progressDialog.isShowing());
        assertEquals("Enter A Valid Amount", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isShowing());

        // A valid amount reaches the closed port. The failure is expected to show its toast and
        // release the progress dialog.
        openWithdraw(home, "5").findViewById(R.id.submit).performClick();
        waitFor(() -> "error php...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.progressDialog.isShowing());
    }

    /**
     * The withdraw dialog is taken to be the latest dialog shown. The number is fixed, and the
     * amount is the case under test; an empty string is the invalid case.
     */
    private static Dialog openWithdraw(MainActivity home, String amount) {
        home.findViewById(R.id.withdraw).performClick();
        Dialog withdraw = ShadowDialog.getLatestDialog();
        ((EditText) withdraw.findViewById(R.id.number)).setText("0123456789");
        ((EditText) withdraw.findViewById(R.id.number2)).setText(amount);
        return withdraw;
    }

    @Test
    public void offlineStartLoadsOnRefreshThenTheButtonsWork() throws Exception {
        // The real network info is kept so it can be restored later; reporting none makes the app
        // start offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is the offline popup. Refreshing while still offline must leave it
        // showing.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.refresh).performClick();
        assertTrue(popup.isShowing());

        // With the network back, refresh closes the popup and loads the account, whose coins read
        // 0.
        shadowOf(cm).setActiveNetworkInfo(network);
        popup.findViewById(R.id.refresh).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> text(home, R.id.tv_coin).equals("0"));
        home.findViewById(R.id.video).performClick();
        waitFor(() -> text(home, R.id.tv_coin).equals("20"));

        // Going offline again, a click on video is expected to raise a dialog whose exit button
        // finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(home.isFinishing());
    }
}
