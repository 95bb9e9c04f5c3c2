/*
 * Builds a card whose results scroll in one horizontal row, with no title, no title icon and no
 * expand control. inflateCardView creates the card layout, and bindCardView attaches a new
 * SearchGridAdapter over a horizontal LinearLayoutManager. The adapter is stored in the protected
 * mAdapter field. The child inflate and bind hooks here return null or do nothing, so cell views
 * come from subclasses. The card always reports itself switched on.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmera.generalsearch.search.adapter.SearchGridAdapter;
import com.telmera.launcher.R;

public class HorizontalCardItem extends AbstractCardItem  {

	protected SearchGridAdapter mAdapter;
    
	public HorizontalCardItem(Context context) {
		super(context);
	}

	@Override
	public String getTitleName() {
		return null;
	}

	@Override
	public int getTitleIconResourceId() {
		return 0;
	}

	@Override
	public View inflateCardView() {
		return mLayoutInflater.inflate(
				R.layout.search_card_auto_suggest_view, null, false);
	}

	@Override
	public void bindCardView(View convertView) {
		RecyclerView recyclerView = (RecyclerView) convertView
				.findViewById(R.id.card_recycler_view);
		// Each bind creates a fresh adapter and overwrites mAdapter, so a reference to an earlier
		// adapter no longer matches the one on screen.
		mAdapter = new SearchGridAdapter(mContext, this);
		recyclerView.setAdapter(mAdapter);
		// Despite its name, getGridLayoutManager here returns a plain linear manager turned
		// horizontal, so items run in a single scrolling row.
		recyclerView.setLayoutManager(getGridLayoutManager());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return null;
	}

	@Override
	public void bindCardChildView(View convertView, int position) {

	}
	
	@Override
    public LinearLayoutManager getGridLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }
	
	@Override
    public boolean isSwitchOn() {
        return true;
    }

    @Override
    public int getSpanSize() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isShowExpandView() {
        return false;
    }

}
