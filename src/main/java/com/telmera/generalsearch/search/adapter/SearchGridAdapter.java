/*
 * Lays out the child entries of one card inside that card, and the card does all of the inflating
 * and binding. The item list is taken from the card at construction, so its size sets the item
 * count.
 */
package com.telmera.generalsearch.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmera.generalsearch.search.factory.AbstractCardItem;

import java.util.ArrayList;

/**
 *这是卡片中的卡片
 */
public class SearchGridAdapter extends RecyclerView.Adapter<SearchGridAdapter.ViewHolder> {

    private Context mContext;
    public ArrayList<SearchAdapterItem> mGridItems = new ArrayList<>();
    private AbstractCardItem mCardItem;

    public SearchGridAdapter(Context context, AbstractCardItem item) {
        mContext = context;
        mCardItem = item;
        // The card's list replaces the empty default list at construction.
        mGridItems = mCardItem.getSearchAdapterItems();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view){
            super(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a view created for one row is recycled only
        // into that same row.
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mCardItem.inflateCardChildView(parent);
        return new ViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mCardItem.bindCardChildView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mGridItems.size();
    }

}
