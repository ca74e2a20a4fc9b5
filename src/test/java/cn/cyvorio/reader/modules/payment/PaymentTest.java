/*
 * Drives the reader app's coin payment flows end to end: exchanging a reading plan for coins and
 * buying coin products from the feed's charge button. Each test signs up a fresh account on the
 * ReaderServer, launches MainActivity and waits for the main screen before acting. Checkouts
 * started by the app are captured from the activity's start queue, run through PaymentActivity,
 * and handed back as activity results. Outcomes are checked both on screen and through server
 * calls such as the coin balance. The payment-scene helpers only work after waitScene has settled
 * the top fragment.
 */
package cn.cyvorio.reader.modules.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;

import com.pingplusplus.android.PaymentActivity;
import com.solsabex.framework.app.transition.BaseUIFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.ReaderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exchanging a plan for coins and buying coins, from the feed's charge button and a plan's
 * buy (join) action, against the reader server stand-in and the payment SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PaymentTest {

    private ReaderServer mServer;
    private MainActivity mActivity;
    private String mToken;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.server();
        // Builds an 11-digit number from "13" plus nine zero-padded random digits (0.000123456
        // gives "13000123456"), so each test signs up its own account with a zero balance.
        String phone = String.format("13%09d", (long) (Math.random() * 1e9));
        mToken = AppTestSupport.signUpAndLogIn(mServer, phone);
        mActivity = AppTestSupport.launch();
        // Blocks until the main screen has loaded and shows the signed-up user's name, so later
        // taps land on a ready UI.
        waitFor(() -> mActivity.findViewById(R.id.tv_user_name) != null
                && "小明".equals(((TextView) mActivity.findViewById(R.id.tv_user_name)).getText().toString()));
    }

    @Test
    public void exchangeWithTooFewCoinsOpensChargeForThePrice() throws Exception {
        ((BaseSceneFragment) top()).getUIFragmentHelper().joinReadPlan("12");
        // With a new account's zero balance, joining plan 12 shows the insufficient-balance prompt
        // instead of the exchange button.
        waitFor(() -> shows("余额不足，去充值"));
        assertTrue(shows("二级成长计划") && shows("14天") && shows("0阅读币"));
        view(R.id.tv_exchange).performClick();
        waitScene("scene_payment_charge");
        // the 30 coins missing (not shared: no discount): the first product that covers them is chosen
        waitFor(() -> shows("30读书币"));
        assertTrue(shows("现在持有0"));
    }

    @Test
    public void exchangeTappedWithoutAPlanStaysOnTheScene() throws Exception {
        ((BaseSceneFragment) top()).getUIFragmentHelper().joinReadPlan("999");
        waitScene("scene_payment_exchange");
        // Waits for loading to end so the tap is judged against a loaded scene rather than ignored
        // mid-request.
        waitFor(() -> !top().isLoading());
        view(R.id.tv_exchange).performClick();
        // Runs any navigation the tap posted before the scene id is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("scene_payment_exchange", top().getSceneId());
    }

    @Test
    public void exchangeWithEnoughCoinsSpendsThemAndUnlocksThePlan() throws Exception {
        PaymentActivity.setTestResult("success");
        // The charge is marked paid only after the checkout has answered, so verification can
        // succeed and the account ends up holding the first product's 30 coins.
        mServer.markChargePaid(answer(payFromFeed(1, false)));
        waitFor(() -> shows("已完成支付"));
        clickText("已完成支付");
        waitFor(() -> shows("支付成功,加减乘除乐不停!"));
        ((BaseSceneFragment) top()).getUIFragmentHelper().joinReadPlan("12");
        waitFor(() -> shows("立即兑换"));
        view(R.id.tv_exchange).performClick();
        // The exchange spends the 30 coins just bought, taking the balance from 30 to 0.
        waitFor(() -> coins() == 0);
        waitFor(() -> call("/readerbox/readerbox/book-detail?bookId=103&token=" + mToken, null).getInt("status") == 1);
    }

    @Test
    public void chargePicksAmountAndChannelAndOpensTheCheckout() throws Exception {
        Intent checkout = payFromFeed(2, true);
        JSONObject charge = new JSONObject(checkout.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        assertEquals("alipay", charge.getString("channel"));
        assertEquals(600, charge.getInt("amount"));
    }

    @Test
    public void unpaidCheckoutEndsOnTheFailurePageWithoutCoins() throws Exception {
        answer(payFromFeed(1, false));
        waitScene("payment_result");
        ImageView icon = (ImageView) view(R.id.iv_payment_result_icon);
        // getCreatedFromResId tells which drawable resource the icon was loaded from, separating
        // the fail icon from the success one.
        assertEquals(R.drawable.payment_fail_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.ll_payment_success_pannel).getVisibility());
        assertEquals(0, coins());
    }

    @Test
    public void paidCheckoutPollsWhileNotUpdatedThenShowsSuccessAndCredits() throws Exception {
        PaymentActivity.setTestResult("success");
        String chargeId = answer(payFromFeed(1, false));
        waitFor(() -> shows("已完成支付"));
        clickText("已完成支付");
        // pay-verify answers 80003 until the provider reports the charge paid; the app asks again 2 s later
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        mServer.markChargePaid(chargeId);
        waitScene("payment_result");
        assertTrue(shows("支付成功,加减乘除乐不停!") && shows("30阅读币"));
        assertEquals(30, coins());
    }

    @Test
    public void paidCheckoutNeverConfirmedEndsOnTheFailurePage() throws Exception {
        PaymentActivity.setTestResult("success");
        answer(payFromFeed(1, false));
        waitFor(() -> shows("已完成支付"));
        clickText("已完成支付");
        // pay-verify answers 80003 every time: the scene gives up after its last try
        waitScene("payment_result");
        ImageView icon = (ImageView) view(R.id.iv_payment_result_icon);
        assertEquals(R.drawable.payment_fail_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, coins());
    }

    @Test
    public void alreadyBoughtChargeIsVerifiedWithoutCheckout() throws Exception {
        // Without a success result the checkout is cancelled and the first bill ends on the
        // failure page.
        String chargeId = answer(payFromFeed(1, false));
        waitScene("payment_result");
        // the provider reports the cancelled checkout paid after all: the next bill is "already bought"
        mServer.markChargePaid(chargeId);
        view(R.id.tv_payment_result_confirm).performClick();
        waitScene("scene_payment_charge");
        view(R.id.tv_pay).performClick();
        waitFor(() -> shows("我是父母,去支付"));
        clickText("我是父母,去支付");
        waitScene("payment_result");
        // The checkout intent from the first bill was already taken off the queue in payFromFeed,
        // so null here means this second purchase started no new activity.
        assertNull(shadowOf((Activity) mActivity).getNextStartedActivity());
        assertTrue(shows("支付成功,加减乘除乐不停!"));
        assertEquals(30, coins());
    }

    // ---- helpers ----

    /**
     * Feed's charge button → the coin product at the grid position (1 = first), WeChat or Alipay,
     * pay after the parent's confirmation; returns the checkout the payment scene starts.
     */
    private Intent payFromFeed(int position, boolean alipay) throws Exception {
        mActivity.findViewById(R.id.rl_charge).performClick();
        waitScene("scene_payment_charge");
        waitFor(() -> shows("现在持有"));
        ((ViewGroup) view(R.id.recyclerView)).getChildAt(position).performClick();
        // Without this click the channel the scene preselects is kept.
        if (alipay) {
            view(R.id.rl_alipay).performClick();
        }
        view(R.id.tv_pay).performClick();
        waitFor(() -> shows("我是父母,去支付"));
        clickText("我是父母,去支付");
        final ShadowActivity shadow = shadowOf((Activity) mActivity);
        // A one-slot array holds the intent because the lambda can only capture effectively final
        // locals; getNextStartedActivity removes the intent from the queue, so the intent that
        // ends the wait must be saved as it is read.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the payment SDK stand-in on the checkout and hands its answer back; returns the charge id. */
    private String answer(Intent checkout) throws Exception {
        // create() runs the payment activity's onCreate, which is where it sets the result read on
        // the next line.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, checkout).create().get();
        // Delivers that result to MainActivity as the answer to the checkout intent, which resumes
        // the payment scene's flow.
        shadowOf((Activity) mActivity).receiveResult(checkout, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return new JSONObject(checkout.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getString("id");
    }

    private int coins() throws Exception {
        // Reads the balance from the server's index response at data.userBaseInfo.readCoin, not
        // from the screen.
        return call("/readerbox/readerbox/index?token=" + mToken, null).getJSONObject("data")
                .getJSONObject("userBaseInfo").getInt("readCoin");
    }

    private BaseUIFragment<?> top() {
        return (BaseUIFragment<?>) mActivity.getTopFragment();
    }

    private View view(int id) {
        // Searches only the top fragment's view and fails if that fragment has no view yet, which
        // is why waitScene checks getView first.
        return top().getView().findViewById(id);
    }

    private void waitScene(String sceneId) throws Exception {
        // top() can be null and its view unset while a scene transition is running.
        waitFor(() -> top() != null && top().getView() != null && sceneId.equals(top().getSceneId()));
    }

    private boolean shows(String text) {
        // Searches the activity's whole decor view for a view whose text contains the given text.
        return AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), text) != null;
    }

    private void clickText(String text) {
        // Fails if no matching view exists, so callers first wait for shows to be true.
        AppTestSupport.findTextContaining(mActivity.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on no faster than real time
     * (the payment scene gives up verifying a minute after it starts).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitFor(condition, 10, 15000);
    }

    private JSONObject call(String path, String form) throws Exception {
        return AppTestSupport.call(mServer, path, form);
    }
}
