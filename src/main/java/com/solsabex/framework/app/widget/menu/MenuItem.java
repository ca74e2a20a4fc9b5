/*
 * Holds one title-bar menu entry; the two-argument constructor delegates with icon 0 for an entry
 * built from a title alone.
 */
package com.solsabex.framework.app.widget.menu;

/**
 * 标题栏右侧的菜单项：文字或图标
 */
public class MenuItem {
    public int id;
    public int icon;
    public String title;

    public MenuItem(int id, String title) {
        this(id, 0, title);
    }

    public MenuItem(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }
}
