package com.solsabex.framework.database;

/**
 * 数据库表条目基类
 */
public class BaseItem {
}
