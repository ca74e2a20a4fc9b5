package com.solsabex.framework.app.transition;

import android.support.v4.app.Fragment;

/**
 * 框架内所有Fragment的基类
 */
public class BaseFragment extends Fragment {
}
