package com.solsabex.framework.utils;

public class ImageCallbacks {
    public static interface Callback extends com.b.a.a_2.a_3, com.b.a.n.b {
    }
}
