/*
 * Hosts every screen as a fragment added to one full-screen container and keeps its own list of
 * them; the last entry in the list is the top screen. Fragments reach this activity through
 * getSystemService("navigate_svs") and push or pop themselves with addSubFragment and
 * removeSubFragment. Key presses, new intents and activity results are offered to the top screen
 * first. A second layer above the container holds shared-element animations.
 */
package com.solsabex.framework.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.UIFragment;
import com.solsabex.framework.navigate.NavigateService;
import com.solsabex.framework.service.ServiceLookup;
import com.solsabex.framework.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景宿主：场景以Fragment叠放在同一容器中，最上面的接收按键、新Intent与Activity结果；
 * 以"navigate_svs"提供自身，其余服务名交给应用的服务定位器。
 */
public class NavigateActivity extends FragmentActivity implements NavigateService {
    private FrameLayout mContainer;
    private FrameLayout mShareAnimLayer;
    private final List<UIFragment> mFragments = new ArrayList<UIFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mContainer = new FrameLayout(this);
        // FragmentTransaction.add needs a container id, so the container built in code is given a
        // generated one.
        mContainer.setId(View.generateViewId());
        root.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 共享元素动画层在所有场景之上
        mShareAnimLayer = new FrameLayout(this);
        root.addView(mShareAnimLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public UIFragment getTopFragment() {
        // The list is in the order screens were added, so the most recently added fragment is the
        // top.
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public void showFragment(BaseUIFragment fragment) {
        addSubFragment(fragment);
    }

    @Override
    public void addSubFragment(UIFragment frag) {
        if (frag == null || isFinishing()) {
            return;
        }
        // The list is updated before the commit, so getTopFragment sees the new screen at once,
        // even though the transaction is applied later.
        mFragments.add(frag);
        getSupportFragmentManager().beginTransaction().add(mContainer.getId(), frag).commitAllowingStateLoss();
    }

    @Override
    public void removeSubFragment(UIFragment frag) {
        mFragments.remove(frag);
        // A fragment that was never attached has no manager; it is only dropped from the list.
        FragmentManager manager = frag.getFragmentManager();
        if (manager != null && !isFinishing()) {
            manager.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    @Override
    public void removeAllFragment() {
        // A copy is iterated because removeSubFragment removes entries from mFragments.
        for (UIFragment frag : new ArrayList<UIFragment>(mFragments)) {
            removeSubFragment(frag);
        }
    }

    @Override
    public ViewGroup getShareAnimLayer() {
        return mShareAnimLayer;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        UIFragment top = getTopFragment();
        if (top != null && top.onKeyDown(keyCode, event)) {
            return true;
        }
        // 返回键先关闭最上面的场景，只剩一个时交给Activity
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragments.size() > 1) {
            // top is non-null here because the list holds at least two fragments.
            top.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由Fragment发起的请求已由父类分发，这里只转发Activity发起的
        UIFragment top = getTopFragment();
        // The support library puts a fragment's index in the upper 16 bits of the request codes it
        // starts. For example, 0x10003 >> 16 is 1 and is skipped, while 3 >> 16 is 0 and is
        // forwarded.
        if ((requestCode >> 16) == 0 && top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored so that later getIntent calls return it rather than the intent that
        // started the activity.
        setIntent(intent);
        UIFragment top = getTopFragment();
        if (top != null) {
            top.onNewIntent(intent);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if ("navigate_svs".equals(name)) {
            return this;
        }
        ServiceLookup locator = ServiceRegistry.getInstance().getLocator();
        // A service found by the locator wins over a platform service of the same name.
        Object service = locator != null ? locator.get(name) : null;
        return service != null ? service : super.getSystemService(name);
    }
}
