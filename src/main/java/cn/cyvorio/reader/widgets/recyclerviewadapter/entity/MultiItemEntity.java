package cn.cyvorio.reader.widgets.recyclerviewadapter.entity;

/**
 * A list item that tells BaseMultiItemQuickAdapter which row layout it uses.
 */
public interface MultiItemEntity {
    /**
     * The value must differ from the header, footer, empty and loading types in BaseQuickAdapter.
     */
    int getItemType();
}
