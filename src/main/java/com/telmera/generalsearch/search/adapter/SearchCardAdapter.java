/*
 * Feeds a vertical RecyclerView with card items taken from the GlobalSearchManager. nofityData
 * replaces the adapter's own copy of the list and redraws every row. Each row's view type is its
 * card's type flag: onCreateViewHolder asks a card with that flag to inflate the view, and
 * onBindViewHolder lets the card at the position fill it. The adapter also builds the
 * LinearLayoutManager that callers fetch to attach to the list.
 */
package com.telmera.generalsearch.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmera.generalsearch.search.GlobalSearchManager;
import com.telmera.generalsearch.search.factory.AbstractCardItem;

import java.util.ArrayList;

public class SearchCardAdapter extends RecyclerView.Adapter<SearchCardAdapter.ViewHolder> {
    //联系人
    public static final int SEARCH_TYPE_CONTACT = 0x00000004;
    //短信
    public static final int SEARCH_TYPE_SMS = 0x00000008;
    //文件
    public static final int SEARCH_TYPE_FILE = 0x00000010;
    //分支
    public static final int SEARCH_TYPE_BRANCH = 0x00000040;
    //设置
    public static final int SEARCH_TYPE_SETTING = 0x00000020;
    //应用程序
    public static final int SEARCH_TYPE_APPLICATION = 0x00000002;
    //常用应用
    public static final int SEARCH_TYPE_FAVORITE_APP = 0x00000080;
    //常用联系人
    public static final int SEARCH_TYPE_FREQUENT_CONTACT =  0x00000100;
    //网络搜索,发现
    public static final int SEARCH_TYPE_WEB = 0x00000200;

    //默认建议卡片，最近搜索
    public static final int SEARCH_TYPE_DEFAULT_SUGGESTION = 0x00000400;
    //自动建议卡片
    public static final int SEARCH_TYPE_AUTO_SUGGESTION = 0x00000800;

    public static final int SEARCH_TYPE_CARD_DIVIDER = 0x00001000;

    /**
     * The adapter's own copy of the manager's card list; it changes only in nofityData, so new
     * cards in the manager don't appear until that call.
     */
    private ArrayList<AbstractCardItem> mCardItems = new ArrayList<>();

    private Context mContext;
    private GlobalSearchManager mGlobalSearchManager;
    private LinearLayoutManager mLinearLayoutMgr;

    public SearchCardAdapter(Context context, GlobalSearchManager manager) {
        mContext = context;
        mGlobalSearchManager = manager;
        mLinearLayoutMgr = new LinearLayoutManager(mContext);
        mLinearLayoutMgr.setOrientation(RecyclerView.VERTICAL);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view){
            super(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The card's type doubles as the RecyclerView view type, so cards that share a type also
        // share recycled views.
        return mCardItems.get(position).getType();
    }

    public void nofityData() {
        // Clearing first stops old and new cards from both staying in the list, and the full
        // notify follows because no per-item change is worked out.
        mCardItems.clear();
        mCardItems.addAll(mGlobalSearchManager.getCardItemList());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation goes to the first card in the list with a matching type, which need not be the
        // card that is later bound at this position.
        View itemView = getCardItemByType(viewType).inflateCardView();
        return new SearchCardAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchCardAdapter.ViewHolder holder, int position) {
        mCardItems.get(position).bindCardView(holder.itemView);
    }

    public LinearLayoutManager getLayoutManager() {
        return mLinearLayoutMgr;
    }

    @Override
    public int getItemCount() {
        return mCardItems.size();
    }

    /**
     * Linear scan that returns the first card whose type equals the given flag, or null when none
     * matches.
     */
    private AbstractCardItem getCardItemByType(int type) {
        for (AbstractCardItem item : mCardItems) {
            if (item.getType() == type)
                return item;
        }
        return null;
    }
}
