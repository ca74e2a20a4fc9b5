/*
 * Drives one growth-plan flow end to end through the UI, using launchHome, tap, waitScene,
 * waitText, top, call and mActivity from BrowseTestBase. The path runs from the plan list to the
 * lock dialog, then to the details scene, and then to the exchange scene at the full price. Next
 * comes the share page, whose share call makes the server record isShared; after that the exchange
 * asks the lower price and the details header drops its discount badge. Every step waits for a
 * scene id or a text before it touches views, because each scene fills in from server replies.
 */
package cn.cyvorio.reader.modules.growth;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.cyvorio.reader.AppTestSupport;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.modules.book.BrowseTestBase;
import cn.cyvorio.reader.modules.webview.BaseWebFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The growth plan job from scene_main against the reader server stand-in: the plan list, a
 * locked plan reached through its lock dialog, the plan's tabs, price, joining, and sharing for the
 * discount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GrowthPlanTest extends BrowseTestBase {

    @Test
    public void planListToLockedPlanThenTabsJoinAndShareForDiscount() throws Exception {
        launchHome();
        tap("成长计划");
        waitScene("scene_growth_plan_list");
        waitText("一级成长计划");
        // level 2 plan: index-lock's dialog, whose card opens the plan
        tap("二级成长计划");
        waitText("再收集6颗星星");
        // Tapping the same text a second time reaches the card inside the lock dialog, and that
        // card opens the details scene.
        tap("二级成长计划");
        waitScene("scene_growth_plan_details");
        waitText("认识身边的自然。");
        assertEquals("20阅读币", text(R.id.tv_head_coin));
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.iv_head_eighty_percent_discount).getVisibility());
        // the read tab lists the plan's books, locked until bought; the intro tab tells the plan
        tap("种子的旅行");
        assertEquals("立即兑换开启全部课程", ShadowToast.getTextOfLatestToast());
        tap("简介");
        waitText("14天阅读计划");
        tap("加入计划");
        waitScene("scene_payment_exchange");
        // not shared yet: the exchange asks the plain price
        AppTestSupport.waitUntil(() -> "30".equals(text(R.id.tv_coin_count)), 8000);
        top().finish();
        waitScene("scene_growth_plan_details");

        // share: the share page passes the content to a share app, the server records it
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "share.app";
        app.activityInfo.name = "share.app.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        top().getView().findViewById(R.id.iv_head_eighty_percent_discount).performClick();
        waitScene("scene_web");
        BaseWebFragment web = (BaseWebFragment) top();
        // Calls the page's JavaScript bridge directly, as the page script would, with "WX" as the
        // channel and a JSON title and url.
        web.new JsBridge().doShare("WX", "{\"title\":\"二级成长计划\",\"url\":\"http://127.0.0.1/\"}", "");
        AppTestSupport.waitUntil(() -> mActivity.findViewById(R.id.tv_discount) != null, 8000);
        // Reads plan 12's detail straight from the server to prove the share was recorded there
        // (isShared is 1), not only in the UI.
        assertEquals(1, call("/readerbox/readerbox/read-plan-detail?categoryId=12", null)
                .getJSONObject("data").getInt("isShared"));
        assertEquals("原价30阅读币，分享后只需20阅读币", text(R.id.tv_discount));
        // the dialog's buy button: shared, the exchange asks the discounted price
        top().getView().findViewById(R.id.btn_ok).performClick();
        waitScene("scene_payment_exchange");
        AppTestSupport.waitUntil(() -> "20".equals(text(R.id.tv_coin_count)), 8000);
        top().finish();
        // Finishing the exchange returns to the web scene first; finishing that returns to the
        // details scene, which must have refreshed so the badge is GONE.
        AppTestSupport.waitUntil(() -> top() == web, 8000);
        web.finish();
        AppTestSupport.waitUntil(() -> top() instanceof GrowthPlanDetailsFragment
                && top().getView().findViewById(R.id.iv_head_eighty_percent_discount).getVisibility() == View.GONE, 8000);
        assertEquals("20阅读币", text(R.id.tv_head_coin));
    }

    /**
     * Reads a TextView in the top scene's view; an id that is absent from it makes findViewById
     * return null and the call throw.
     */
    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }
}
