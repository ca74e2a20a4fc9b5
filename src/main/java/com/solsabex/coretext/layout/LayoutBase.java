/*
 * Base for layout steps; it keeps the PageStyle given at construction, which subclasses read
 * through getContext.
 */
package com.solsabex.coretext.layout;

import com.solsabex.coretext.PageStyle;

public abstract class LayoutBase {
    private PageStyle mContext;

	public LayoutBase(PageStyle context) {
        this.mContext = context;
    }
	
	public PageStyle getContext() {
		return mContext;
	}
}
