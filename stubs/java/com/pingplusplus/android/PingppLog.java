/*
 * Stand-in for the payment SDK's log switch (Ping++), which can't be had here. PaymentFragment
 * sets DEBUG by environment; PaymentActivity logs the charge it gets while it is on.
 */
package com.pingplusplus.android;

/**
 * 支付 SDK 的日志开关
 */
public class PingppLog {
    public static boolean DEBUG = false;
}
