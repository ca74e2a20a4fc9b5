/*
 * Creates the title bar, empty view and loading view for a given fragment, so the look of these
 * parts can be swapped.
 */
package com.solsabex.framework.app.transition;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 创建界面的标题栏、空白页和加载页
 */
public interface ViewFactory {
    TitleBar createTitleBar(BaseUIFragment<?> fragment);

    EmptyView createEmptyView(BaseUIFragment<?> fragment);

    LoadingView createLoadingView(BaseUIFragment<?> fragment);
}
