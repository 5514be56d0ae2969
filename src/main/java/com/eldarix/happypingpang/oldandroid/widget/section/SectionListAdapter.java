/*
 * Wraps a BaseAdapter whose items are SectionListItem objects and adds section indexing,
 * pinned-header states and scroll hooks on top of it. updateTotalCount scans the linked adapter
 * twice. The first pass counts runs of consecutive items with the same section, and the second
 * fills in each run's name and size. A MySectionIndexer built from those arrays answers
 * getSectionForPosition and getPositionForSection. A DataSetObserver registered on the linked
 * adapter repeats that rebuild on every change, and getView, getPinnedHeaderState and
 * isLastPositionInSection derive their answers from the indexer.
 */
package com.eldarix.happypingpang.oldandroid.widget.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * wrapper for any {@link BaseAdapter} that makes that adapter support sections
 *
 * @param <T> type of the adapter that is wrapped by this adapter
 */
public class SectionListAdapter<T extends BaseAdapter> extends BaseAdapter
        implements AdapterView.OnItemClickListener, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer,
                                   AbsListView.OnScrollListener {

    private static final String TAG = "SectionListAdapter";

    /**
     * adapter wrapped by this adapter
     */
    private final T linkedAdapter;

    /**
     * layout inflater
     */
    protected final LayoutInflater inflater;
    private Context mContext;
    private Resources mResources;
    private ImageLoader mImageCacheManager;
    /**
     * Set by updateTotalCount to one more than the linked adapter's view type count, e.g. 2 when
     * it reports 1, while getItemViewType still returns only the linked adapter's types.
     */
    private int viewTypeCount;

    /**
     * Rebuilt from mSections and mCounts in the constructor and after every change of the linked
     * adapter; the null checks below cover a missing indexer.
     */
    private SectionIndexer mIndexer;

    private AdapterView.OnItemClickListener linkedListener;

    /**
     * When the linked adapter implements this, getView calls both methods for each row it builds,
     * passing whether that row starts or ends its section.
     */
    public interface IPositionInSection {
        /**
         * 判断是否为section中的第一
         *
         * @param view
         * @param position
         * @param first    true is first
         */
        void ifFirstPositionInSection(View view, int position, boolean first);

        /**
         * @param view
         * @param position
         * @param last     true is last
         */
        void ifLastPositionInSection(View view, int position, boolean last);
    }

    public SectionListAdapter(Activity context, final T linkedAdapter) {
        this.mContext = context;
        this.linkedAdapter = linkedAdapter;
        this.inflater = context.getLayoutInflater();
        mResources = context.getResources();
        mImageCacheManager = ImageLoader.getInstance();
        //register the observer, update the sections info
        linkedAdapter.registerDataSetObserver(dataSetObserver);

        // Builds mSections and mCounts before the indexer on the next line is created from them;
        // dataSetObserver is already set because field initializers run before the constructor
        // body.
        updateTotalCount();
        mIndexer = new MySectionIndexer(mSections, mCounts);
    }


    /**
     * Reaches only observers kept by BaseAdapter itself; observers added through
     * registerDataSetObserver sit on the linked adapter and hear its notifications instead.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Shifts a position down by one, so 5 becomes 4.
     */
    public int getRealPosition(int pos) {
        return pos - 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Header rows of the list shift adapter positions, so they are subtracted: with one header
        // and firstVisibleItem 3 the pinned header is configured for row 2, and a negative result
        // is clamped to 0.
        if (view instanceof PinnedHeaderListView) {
            //配置Pinned
            int firstItemRepositioned = ((PinnedHeaderListView) view).getHeaderViewsCount();
            int realCenterPosition = firstVisibleItem - firstItemRepositioned;
            ((PinnedHeaderListView) view).configureHeaderView(realCenterPosition < 0 ? 0 : realCenterPosition);
        }
        // 第一项可见时不再继续处理
        if (firstVisibleItem == 0) {
            // While row 0 is visible neither the load listener nor onScrollListener receives this
            // callback.
            return;
        }

        if (this.mLoadListener != null) {
            // True when the last visible row is the list's last row, e.g. 10 + 5 == 15; this holds
            // on each scroll callback while the bottom stays in view, so onLoad can be called more
            // than once.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                this.mLoadListener.onLoad();
            }
        }

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    /**
     * Empty implementation: the header view is not changed for the given position or alpha.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

    }

    private LoadListener mLoadListener;

    public void setLoadListener(LoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    public interface LoadListener {
        public void onLoad();
    }

    /**
     * Registered on the linked adapter in the constructor; both callbacks recount the runs and
     * replace mIndexer so section lookups match the new data.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            updateTotalCount();
            mIndexer = new MySectionIndexer(mSections, mCounts);
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateTotalCount();
            mIndexer = new MySectionIndexer(mSections, mCounts);
        }
    };

    /**
     * Two nulls match, so leading items with a null section match the initial prev of null and
     * open no section, and are counted in no run.
     */
    private boolean isTheSame(String one, String two) {
        if (one == null) {
            return two == null;
        } else {
            return one.equals(two);
        }
    }

    /**
     * Per-run section names and item counts in list order, sized by mSectionCounts; a name
     * appearing in two separate runs gets two entries.
     */
    private String[] mSections;
    private int[] mCounts;
    private int mSectionCounts = 0;


    /**
     * fill index arrays
     */
    private void fillSections() {
        // Sizes come from mSectionCounts, so this must run after the counting pass in
        // updateTotalCount.
        mSections = new String[mSectionCounts];
        mCounts = new int[mSectionCounts];

        String prev = null;
        int count = this.linkedAdapter.getCount();
        // Reset to 0 at each run's first item and then incremented for each later item, so when
        // the next run begins it equals the length of the run just finished.
        int videoCount = 0;
        int sectionCount = 0;
        for (int i = 0; i < count; i++) {
            videoCount++;
            SectionListItem item = (SectionListItem) this.linkedAdapter.getItem(i);


            String section = item.section;

            // Trace for sections A,A,B,B,B: at i=2 videoCount is 2, so mCounts[0]=2; at i=4
            // videoCount is 2 again and the last-item step below stores 2+1, giving {2,3}.
            if (!isTheSame(prev, section)) {
                prev = section;
                mSections[sectionCount] = prev;
                // The first run's counter is reset at its first item like every other run.
                if (sectionCount == 1) {//重新计数
                    mCounts[0] = videoCount;
                    if (i == (count - 1)) {
                        mCounts[sectionCount] = videoCount + 1;
                    }
                } else if (sectionCount != 0) {
                    mCounts[sectionCount - 1] = videoCount;
                }
                videoCount = 0;//重新计数
                sectionCount++;
            }
            // The last run never sees a following change, so its size is written at the final item
            // as videoCount plus one for its first item; for A,B this overwrites the value stored
            // above and leaves {1,1}.
            if (sectionCount != 0 && i == (count - 1) && (sectionCount - 1) < mSectionCounts) {
                mCounts[sectionCount - 1] = videoCount + 1;
            }
        }
    }

    /**
     * Counts runs of consecutive equal sections, not distinct names: A,B,A gives 3. Holds the same
     * monitor as the synchronized getters, and casts every linked item to SectionListItem, so any
     * other item type throws ClassCastException.
     */
    private void updateTotalCount() {
        synchronized (this) {
            mSectionCounts = 0;
            String prev = null;
            viewTypeCount = this.linkedAdapter.getViewTypeCount() + 1;
            Log.i(TAG, "updateTotalCount(); view type count" + viewTypeCount);
            for (int i = 0, count = this.linkedAdapter.getCount(); i < count; i++) {
                SectionListItem item = (SectionListItem) this.linkedAdapter.getItem(i);
                String section = item.section;
                if (!isTheSame(prev, section)) {
                    prev = section;
                    mSectionCounts++;
                }
            }
            fillSections();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int getCount() {
        return this.linkedAdapter.getCount();
    }


    @Override
    public synchronized Object getItem(int position) {
        final int linkedPosition = getLinkedPosition(position);
        return this.linkedAdapter.getItem(linkedPosition);
    }


    /**
     * Reads the linked item directly by position, without getLinkedPosition.
     */
    public synchronized String getSectionName(int position) {
        final SectionListItem item = (SectionListItem) this.linkedAdapter.getItem(position);
        return item.section;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        final Integer linkedPosition = getLinkedPosition(position);
        return this.linkedAdapter.getItemId(linkedPosition);
    }

    /**
     * transforms item position in {@code this} adapter to item position in {@link #linkedAdapter}
     *
     * @param position item position in current adapter
     * @return item position in the linked adapter
     */
    protected Integer getLinkedPosition(int position) {
        // Identity mapping here; getItem, getItemId, getItemViewType, isEnabled and onItemClick go
        // through it, so a subclass override remaps all of them.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        return this.linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position reaches the linked adapter unchanged, without getLinkedPosition.
        View view = this.linkedAdapter.getView(position, convertView, parent);

        if (view != null && linkedAdapter instanceof IPositionInSection) {
            // Example with sections starting at 0 and 3 and position 2: section 0 starts at 0, so
            // first is false, and the next section starts at 3, so last is true.
            int section = getSectionForPosition(position);
            int firstPositionInSection = getPositionForSection(section);

            boolean isFirstPositionInSection = (firstPositionInSection == position);

            boolean isLastPosittionInSection = isLastPositionInSection(position);

            ((IPositionInSection) this.linkedAdapter).ifFirstPositionInSection(view, position, isFirstPositionInSection);

            ((IPositionInSection) this.linkedAdapter).ifLastPositionInSection(view, position, isLastPosittionInSection);

        }

        return view;
    }

    /**
     * position is last position in section?
     */
    public boolean isLastPositionInSection(int position) {

        int s = getSectionForPosition(position);

        int t = getPositionForSection(s + 1);
        // A next-section start below 1, such as the -1 returned with no indexer, falls back to
        // checking for the linked adapter's last row; otherwise the row just before that start
        // ends the section.
        if (t - 1 >= 0) {
            if (t - 1 == position) {
                return true;
            }
        } else {
            if (position == linkedAdapter.getCount() - 1) {
                return true;
            }
        }
        return false;
    }


    /**
     * position is first position in section?
     */
    public boolean isFirstPositoinInSection(int position) {
        // Row 0 counts as a section start without asking the indexer.
        if (position == 0)
            return true;
        int section = getSectionForPosition(position);
        int s = getPositionForSection(section);
        return s == position;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        return this.linkedAdapter.hasStableIds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return this.linkedAdapter.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // List views registering here attach to the linked adapter, so they and dataSetObserver
        // hear the same change notifications.
        this.linkedAdapter.registerDataSetObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.linkedAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean areAllItemsEnabled() {
        return this.linkedAdapter.areAllItemsEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        return this.linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    /**
     * getter for {@link #linkedAdapter}
     */
    public T getSourceAdapter() {
        return this.linkedAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("TAG", "position = " + position);
        if (null != linkedListener) {
            // The listener receives the position after getLinkedPosition, while id is passed
            // through unchanged.
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.linkedListener = listener;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // no indexer: pinned header gone
        if (mIndexer == null) {
            return PINNED_HEADER_GONE;
        }

        if (position < 0) {
            return PINNED_HEADER_GONE;
        }


        // Example with sections starting at 0 and 4: position 3 returns PUSHED_UP and positions 0
        // to 2 return VISIBLE; a start of -1 always leads to VISIBLE.
        int firstPostionInNextSection = getPositionForSection(getSectionForPosition(position) + 1);
        // Pinned header pushed up
        if (firstPostionInNextSection != -1 && position == firstPostionInNextSection - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        // Else show the pinned header
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public Object[] getSections() {
        if (mIndexer == null) {
            return new String[]{""};
        } else {
            return mIndexer.getSections();
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mIndexer == null) {
            // -1 signals no indexer; isLastPositionInSection and getPinnedHeaderState handle that
            // value.
            return -1;
        }

        return mIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }

        return mIndexer.getSectionForPosition(position);
    }

    /**
     * Public, so callers set it directly; onScrollStateChanged forwards to it whenever it is set,
     * onScroll only when firstVisibleItem is not 0.
     */
    public AbsListView.OnScrollListener onScrollListener;

    /**
     * Empty here; protected, so a subclass may override it.
     */
    protected void sectionClicked(String sectionText) {

    }

}
