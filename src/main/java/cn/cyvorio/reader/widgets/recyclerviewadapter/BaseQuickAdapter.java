/*
 * Feeds a RecyclerView from a list of items plus rows it builds itself: a header row, a footer
 * row, an empty-view row and a load-more row. Normally positions run header, data, footer,
 * load-more, and each extra row is counted only when it has content; while the data is empty and
 * an empty view is set, only the empty row remains, optionally under the header. getItemViewType
 * maps a position to a reserved type or to getDefItemViewType, onCreateViewHolder reuses the
 * stored block views as rows, and onBindViewHolder passes data rows to convert. The load-more row
 * requests a page when bound while idle, and loadMoreComplete, loadMoreEnd or loadMoreFail report
 * the result.
 */
package cn.cyvorio.reader.widgets.recyclerviewadapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter with a header block, a footer block, an empty view shown while the data is
 * empty, item clicks and a load-more row. Subclasses bind a row in convert; positions handed to
 * listeners and getItem are data indexes, header rows excluded.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View types of the rows the adapter builds; onCreateViewHolder and onBindViewHolder switch on
     * them, so a type returned by getDefItemViewType must differ from all four or its rows are
     * treated as blocks.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    /**
     * Load-more row states: bindLoadMore turns DEFAULT into LOADING when it issues a request, and
     * setLoadMoreStatus sets DEFAULT, FAIL or END when the caller reports back.
     */
    private static final int LOAD_MORE_DEFAULT = 1;
    private static final int LOAD_MORE_LOADING = 2;
    private static final int LOAD_MORE_FAIL = 3;
    private static final int LOAD_MORE_END = 4;

    /**
     * Both are refreshed from the parent at the start of every onCreateViewHolder, before
     * onCreateDefViewHolder or createLoadMoreHolder use them; they stay null until the first
     * holder is created.
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * The list object passed in is kept, not copied; replaceData and addData change it in place,
     * while setNewData swaps in another list.
     */
    protected List<T> mData;
    /**
     * Read only by the default onCreateDefViewHolder; the data-only constructor leaves it 0 for
     * subclasses that supply their own layouts.
     */
    protected int mLayoutResId;

    /**
     * Each block holds all of its views in one container created on first use, so all headers
     * share one adapter row and all footers share another.
     */
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private boolean mHeadAndEmptyEnable;
    /**
     * Set by onAttachedToRecyclerView, bindToRecyclerView or setOnLoadMoreListener, whichever ran
     * last.
     */
    private RecyclerView mRecyclerView;

    private OnItemClickListener mOnItemClickListener;
    private SpanSizeLookup mSpanSizeLookup;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable;
    /**
     * True from the moment a request is posted until the caller reports a status, so rebinding the
     * load-more row in the meantime does not request the same page twice.
     */
    private boolean mLoading;
    private int mLoadMoreStatus = LOAD_MORE_DEFAULT;

    private boolean mOpenAnimationEnable;
    /**
     * Highest layout position already faded in; starting at -1 lets position 0 animate, and
     * setNewData resets it so that new data fades in again.
     */
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        // A null list becomes an empty ArrayList, so mData is never null and size checks need no
        // null guard.
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Binds one data row.
     */
    protected abstract void convert(K helper, T item);

    /**
     * Receives a data index with the header row already subtracted; the default returns
     * RecyclerView.Adapter's type 0 for every item.
     */
    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
    }

    /**
     * Wraps a row view; subclasses with their own holder type return it here.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent each time, so mContext matches the RecyclerView that asks for the
        // holder.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case HEADER_VIEW:
                // Block views are reused as row views. A view that still has a parent cannot be
                // added to another ViewGroup, and RecyclerView adds the holder's view to itself,
                // so each block is detached first.
                return createBaseViewHolder(detach(mHeaderLayout));
            case FOOTER_VIEW:
                return createBaseViewHolder(detach(mFooterLayout));
            case EMPTY_VIEW:
                return createBaseViewHolder(detach(mEmptyLayout));
            case LOADING_VIEW:
                return createLoadMoreHolder();
            default:
                // The click listener is attached only if one is set when the holder is created, so
                // setOnItemClickListener has to run before rows are built. The data index is
                // computed at click time from the current layout position, so it stays right after
                // rows move; a layout position of -1 gives a negative index, and that click is
                // dropped.
                final K holder = onCreateDefViewHolder(parent, viewType);
                if (mOnItemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                            if (position >= 0 && mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                            }
                        }
                    });
                }
                return holder;
        }
    }

    /**
     * A header, footer or empty block can sit in only one parent, so an old holder's parent lets go.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Header, footer and empty rows show their block views as they are, so they need no
        // binding. For data rows the header row is subtracted: with a header present, adapter
        // position 3 binds item 2.
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore((TextView) holder.itemView);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // While the empty view shows, the count is 1, or 2 when the header is kept above it.
        // Otherwise it is the sum of the parts: for example, a header, 10 items, no footer and
        // load more on give 1 + 10 + 0 + 1 = 12.
        if (getEmptyViewCount() == 1) {
            return (mHeadAndEmptyEnable ? getHeaderLayoutCount() : 0) + 1;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount case by case. In empty mode, position 0 is the header only
        // when a header exists and setHeaderAndEmpty(true) was called. With the 12 rows above,
        // position 0 is HEADER_VIEW and 1 to 10 are data indexes 0 to 9. Position 11 has index 10,
        // which is past the data and past the zero footers, so it is LOADING_VIEW; with a footer,
        // 11 would be FOOTER_VIEW and 12 LOADING_VIEW.
        if (getEmptyViewCount() == 1) {
            return position == 0 && mHeadAndEmptyEnable && getHeaderLayoutCount() == 1 ? HEADER_VIEW : EMPTY_VIEW;
        }
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        int index = position - headerCount;
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        return index - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /**
     * Rows that span the full grid width and are never faded in.
     */
    private boolean isFullRow(int viewType) {
        return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW || viewType == LOADING_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // The span lookup is installed only when the RecyclerView already has a GridLayoutManager
        // at the time the adapter is attached. Block rows take the whole span count; data rows
        // take 1 unless a SpanSizeLookup is set, and that lookup receives the data index.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFullRow(getItemViewType(position))) {
                        return gridManager.getSpanCount();
                    }
                    return mSpanSizeLookup == null ? 1 : mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Only data rows are animated, and each position only once: a row fades in only when its
        // layout position is higher than any animated before, so scrolling back up shows earlier
        // rows without fading them again.
        if (mOpenAnimationEnable && !isFullRow(holder.getItemViewType())
                && holder.getLayoutPosition() > mLastAnimatedPosition) {
            mLastAnimatedPosition = holder.getLayoutPosition();
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * setAdapter then runs onAttachedToRecyclerView, which also stores the RecyclerView and
     * installs the grid span lookup.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    /**
     * Rows fade in the first time they appear.
     */
    public void openLoadAnimation() {
        mOpenAnimationEnable = true;
    }

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // Out-of-range indexes, including the negative ones a header row would give, return null
        // instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Besides swapping the list, resets the load-more state: load more is turned back on if a
     * listener exists, an END or FAIL status returns to DEFAULT, and the fade-in animation starts
     * over.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mRequestLoadMoreListener != null) {
            mLoadMoreEnable = true;
        }
        mLoading = false;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        // When the caller passes mData itself, clearing it first would empty the source before
        // addAll, so the list is left as it is. Unlike setNewData, this keeps the load-more state.
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the live list; a null collection adds nothing but still refreshes all rows.
     */
    public void addData(Collection<? extends T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    // ---- header, footer, empty ----

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            mHeaderLayout = createBlock(header.getContext());
        }
        // A negative or too large index appends: with 2 headers, index -1 and index 5 both become
        // 2, which is returned.
        if (index < 0 || index > mHeaderLayout.getChildCount()) {
            index = mHeaderLayout.getChildCount();
        }
        detach(header);
        mHeaderLayout.addView(header, index);
        notifyDataSetChanged();
        return index;
    }

    public int setHeaderView(View header) {
        return setHeaderView(header, 0);
    }

    /**
     * Replaces the header at index, or appends it when there is none there yet.
     */
    public int setHeaderView(View header, int index) {
        // An index at or past the header count goes to addHeaderView, which appends and refreshes.
        // Replacing a view inside the block keeps the row count the same, so no notify is issued
        // here.
        if (mHeaderLayout == null || mHeaderLayout.getChildCount() <= index) {
            return addHeaderView(header, index);
        }
        mHeaderLayout.removeViewAt(index);
        detach(header);
        mHeaderLayout.addView(header, index);
        return index;
    }

    public void removeHeaderView(View header) {
        // Views that are not in the header block are ignored. Removing the last header drops the
        // header row, which moves every data row up one position.
        if (mHeaderLayout != null && header.getParent() == mHeaderLayout) {
            mHeaderLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout != null && mHeaderLayout.getChildCount() > 0) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /**
     * All headers share one row: 1 when there is any header, else 0.
     */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * Footers always append; the returned value is the new footer's index inside the footer block.
     */
    public int addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = createBlock(footer.getContext());
        }
        detach(footer);
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
        return mFooterLayout.getChildCount() - 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * RecyclerView.LayoutParams with full width and wrapped height let the block stand in as a
     * row; its children stack vertically.
     */
    private static LinearLayout createBlock(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Shown in place of the rows while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        // The container is made once and fills the RecyclerView in both directions; each call
        // swaps its single child for the new view.
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        detach(emptyView);
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    /**
     * Whether the header row stays above the empty view.
     */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        mHeadAndEmptyEnable = isHeadAndEmpty;
        notifyDataSetChanged();
    }

    private int getEmptyViewCount() {
        // 1 only when an empty view has been set and the data is empty; getItemCount and
        // getItemViewType switch to empty mode on this value.
        return mEmptyLayout == null || mEmptyLayout.getChildCount() == 0 || !mData.isEmpty() ? 0 : 1;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // Registering also resets the row to DEFAULT and clears any pending request, so the next
        // bind of the row requests a page.
        mRecyclerView = recyclerView;
        mRequestLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoading = false;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
    }

    private int getLoadMoreViewCount() {
        // There is no load-more row while the data is empty, so an empty list never requests a
        // page on its own.
        return mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty() ? 0 : 1;
    }

    private int getLoadMorePosition() {
        // Adapter position of the load-more row, right after header, data and footer: 1 + 10 + 0 =
        // 11 in the getItemCount example.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    private void setLoadMoreStatus(int status) {
        mLoading = false;
        mLoadMoreStatus = status;
        // notifyItemChanged rebinds the row, so its text follows the new status. For DEFAULT, that
        // rebind issues the next request at once, so calling loadMoreComplete while the row is
        // still bound loads another page.
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(getLoadMorePosition());
        }
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_MORE_DEFAULT);
    }

    /**
     * No more pages: the row says so and no further request is made.
     */
    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_MORE_END);
    }

    /**
     * The row offers a retry on tap.
     */
    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_MORE_FAIL);
    }

    /**
     * Turns load more off while the rows don't fill the list, since the user can't scroll to ask for
     * more; it comes back once they do.
     */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        // Without a listener there is no load-more row to hide.
        if (mRequestLoadMoreListener == null) {
            return;
        }
        // The row is removed first. The scroll check then runs once, from a Runnable posted to the
        // RecyclerView; if the list cannot scroll in either direction at that point, load more
        // stays off until setNewData or setOnLoadMoreListener turns it on again.
        mLoadMoreEnable = false;
        notifyDataSetChanged();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)) {
                    mLoadMoreEnable = true;
                    notifyDataSetChanged();
                }
            }
        });
    }

    private K createLoadMoreHolder() {
        TextView view = new TextView(mContext);
        // 12dp in pixels: with a density of 2.0, the padding is 24px above and below.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#666666"));
        view.setTextSize(13);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed row reacts to a tap: returning it to DEFAULT rebinds it, and
                // bindLoadMore then issues the request again. Taps in other states do nothing.
                if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                    setLoadMoreStatus(LOAD_MORE_DEFAULT);
                }
            }
        });
        return createBaseViewHolder(view);
    }

    /**
     * Showing the row while idle asks the listener for the next page.
     */
    private void bindLoadMore(TextView view) {
        // The listener call is posted rather than made here, so whatever it does to the adapter
        // happens after the current bind pass. The listener is checked again because
        // setOnLoadMoreListener could have replaced it with null before the post runs.
        if (mLoadMoreStatus == LOAD_MORE_DEFAULT && !mLoading && mRequestLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreStatus = LOAD_MORE_LOADING;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (mRequestLoadMoreListener != null) {
                        mRequestLoadMoreListener.onLoadMoreRequested();
                    }
                }
            });
        }
        // The status is read after the possible switch to LOADING above, so a row that has just
        // issued a request shows the loading text.
        switch (mLoadMoreStatus) {
            case LOAD_MORE_FAIL:
                view.setText("加载失败，点击重试");
                break;
            case LOAD_MORE_END:
                view.setText("没有更多了");
                break;
            default:
                view.setText("加载中…");
                break;
        }
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
