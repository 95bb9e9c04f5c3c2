/*
 * Base for one result card in the search list. It holds the card's full result list, an expanded
 * or collapsed flag, and sizes read from the launcher's device profile, and it leaves layout,
 * binding, type code and span width to subclasses. Callers pass in the results and the title click
 * listener through initData, then read the visible rows from getSearchAdapterItems, which cuts the
 * list to four rows while the card is collapsed. The title listener, the expand label and the
 * expand icon all follow that flag or isShowExpandView.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.launcher3.Launcher;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.launcher.R;

import java.util.ArrayList;

public abstract class AbstractCardItem {
    /**
     * Every result for this card as passed to initData; the list reference is kept, not copied.
     */
    public ArrayList<SearchAdapterItem> mSearchAdapterItems = new ArrayList<SearchAdapterItem>();
    /**
     * Reused output of getSearchAdapterItems; it is cleared and refilled on each call, so a list
     * obtained earlier changes along with it.
     */
    public ArrayList<SearchAdapterItem> mResultAdapterItems = new ArrayList<SearchAdapterItem>();
    private boolean mIsExpand = false;
    public static final int ITEM_LIMIT = 4;
    public Context mContext;
    public LayoutInflater mLayoutInflater;
    public Launcher mLauncher;
    public int mAppHeight;
    public int mIconHeight;
    public int mScreenWidth;
    public int mAppTextSize;
    private View.OnClickListener mTitleClickListener;

    /**
     * The context must be one that Launcher.getLauncher accepts; the profile sizes are read once
     * here and are not refreshed later.
     */
    public AbstractCardItem(Context context) {
        mContext = context;
        mLauncher = Launcher.getLauncher(mContext);
        mLayoutInflater = LayoutInflater.from(mContext);
        mAppHeight = mLauncher.getDeviceProfile().allAppsCellHeightPx;
        mIconHeight = mLauncher.getDeviceProfile().allAppsIconSizePx;
        mScreenWidth = mLauncher.getDeviceProfile().availableWidthPx;
        mAppTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.search_grid_text_size);
    }

    public void initData(ArrayList<SearchAdapterItem> list, View.OnClickListener onclick) {
        mSearchAdapterItems = list;
        mTitleClickListener = onclick;
    }

    public ArrayList<SearchAdapterItem> getSearchAdapterItems() {
        mResultAdapterItems.clear();
        // A card with fewer than ITEM_LIMIT rows is always shown in full; from four rows up, the
        // expand flag decides, e.g. six results give four rows collapsed and six expanded.
        if (mSearchAdapterItems.size() < ITEM_LIMIT) {
            mResultAdapterItems.addAll(mSearchAdapterItems);
        } else {
            if (isExpand()) {
                mResultAdapterItems.addAll(mSearchAdapterItems);
            } else {
                // The cut uses the literal 4, which equals ITEM_LIMIT.
                mResultAdapterItems.addAll(mSearchAdapterItems.subList(0, 4));
            }

        }
        return mResultAdapterItems;
    }

    public abstract int getType();

    public abstract boolean isSwitchOn();

    public abstract boolean isShowExpandView();

    public abstract View inflateCardView();

    public abstract void bindCardView(View view);

    public abstract View inflateCardChildView(ViewGroup parent);

    public abstract void bindCardChildView(View view, int position);

    public abstract String getTitleName();

    public abstract int getTitleIconResourceId();

    /**
     * The listener is returned only when the subclass shows an expand view, so cards without one
     * get no title click handling.
     */
    public View.OnClickListener getTitleClickListener() {
        if (isShowExpandView()) {
            return mTitleClickListener;
        } else {
            return null;
        }
    }

    public String getExpandName() {
        if (mIsExpand) {
            return mContext.getString(R.string.search_item_fold);
        } else {
            return mContext.getString(R.string.search_item_expand);
        }
    }

    public int getExpandIconResourceId() {
        if (mIsExpand) {
            return R.drawable.fold;
        } else {
            return R.drawable.expand;
        }
    }

    public abstract int getSpanSize();

    /**
     * Gives every position in the grid the card's own span size; because that size never varies by
     * position, span-index caching can reuse the computed indexes.
     */
    public static class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {

        AbstractCardItem cardItem;

        public GridSpanSizer(AbstractCardItem cardItem) {
            setSpanIndexCacheEnabled(true);
            this.cardItem = cardItem;
        }

        @Override
        public int getSpanSize(int position) {
            return cardItem.getSpanSize();
        }
    }

    public void setExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * The base default is null, so callers must handle a card that supplies no layout manager.
     */
    public LinearLayoutManager getGridLayoutManager() {
        return null;
    }
}
