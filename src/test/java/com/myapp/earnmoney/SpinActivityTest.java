/*
 * Drives the spin screen, opened from the home screen's spin button, against the in-memory rewards
 * server, with the stubbed LuckyWheelView as the wheel. The tests cover three cases: a spin that
 * is collected and then left with the back key, a day whose spins are already used up, and a start
 * with the server unreachable.
 */
package com.myapp.earnmoney;

import static com.myapp.earnmoney.Host.alert;
import static com.myapp.earnmoney.Host.assertStarted;
import static com.myapp.earnmoney.Host.open;
import static com.myapp.earnmoney.Host.text;
import static com.myapp.earnmoney.Host.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rewardsserver.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class SpinActivityTest {

    @Test
    public void spinCollectsTheSliceTheWheelStopsOn() throws Exception {
        Host.serve();
        SpinActivity spin = open(R.id.spin, SpinActivity.class);
        // The screen's counters come from the server: five spins and no coins.
        waitFor(() -> text(spin, R.id.remainspin).equals(String.valueOf(RewardsServer.SPINS)));
        assertEquals("0", text(spin, R.id.coin));

        spin.findViewById(R.id.btnspin).performClick();
        // The paused main looper is run over ten seconds of virtual time, enough for the stub
        // wheel's animation, which takes one second per round, to end. Its listener then raises
        // the collect dialog.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Dialog collect = ShadowDialog.getLatestDialog();
        String won = ((TextView) collect.findViewById(R.id.coin)).getText().toString();
        collect.findViewById(R.id.collect).performClick();
        // Collecting spends one spin (5 → 4). Starting from 0 coins, the screen's coins should
        // equal the amount won.
        waitFor(() -> text(spin, R.id.remainspin).equals(String.valueOf(RewardsServer.SPINS - 1)));
        assertEquals(won, text(spin, R.id.coin));

        // A full back press, key down then key up, is expected to finish the spin screen and start
        // home.
        spin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        spin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertStarted(spin, MainActivity.class);
    }

    @Test
    public void withNoSpinLeftTheMessageLeadsHome() throws Exception {
        RewardsServer server = Host.serve();
        // All five spins are used up on the server under the app's account name. The screen is
        // then met with the server's no-spin message, and its positive button leads home.
        for (int i = 0; i < RewardsServer.SPINS; i++) {
            server.answer("/spin.php", Map.of("uname", "nothing", "type", "spin_c", "coin", "1"));
        }
        SpinActivity spin = open(R.id.spin, SpinActivity.class);
        alert("No spin left today").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(spin, MainActivity.class);
    }

    @Test
    public void aFailedRequestReleasesTheScreen() throws Exception {
        Host.down();
        // The screen is built directly against the closed port and passes once the progress dialog
        // is dismissed.
        SpinActivity spin = Robolectric.buildActivity(SpinActivity.class).setup().get();
        waitFor(() -> !spin.progressDialog.isShowing());
    }
}
