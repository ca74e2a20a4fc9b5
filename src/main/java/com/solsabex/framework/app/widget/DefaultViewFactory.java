/*
 * Builds the title bar, empty view and loading view for a BaseUIFragment. Each widget gets its
 * Context from the fragment's getActivity() and a back-reference through setBaseUIFragment before
 * it is returned. These are the CommonTitleBar, DefaultEmptyView and DefaultLoadingView types.
 */
package com.solsabex.framework.app.widget;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.ViewFactory;

public class DefaultViewFactory implements ViewFactory {

    @Override
    public TitleBar createTitleBar(BaseUIFragment<?> fragment) {
        // The hosting activity supplies the Context, so each widget is bound to the activity that
        // owns the fragment.
        CommonTitleBar titleBar = new CommonTitleBar(fragment.getActivity());
        titleBar.setBaseUIFragment(fragment);
        return titleBar;
    }

    @Override
    public EmptyView createEmptyView(BaseUIFragment<?> fragment) {
        DefaultEmptyView emptyView = new DefaultEmptyView(fragment.getActivity());
        emptyView.setBaseUIFragment(fragment);
        return emptyView;
    }

    @Override
    public LoadingView createLoadingView(BaseUIFragment<?> fragment) {
        DefaultLoadingView loadingView = new DefaultLoadingView(fragment.getActivity());
        loadingView.setBaseUIFragment(fragment);
        return loadingView;
    }
}
