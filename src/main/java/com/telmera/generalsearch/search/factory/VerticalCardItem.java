/*
 * Serves as the base for titled result cards that lay their items out in an 8-span grid.
 * bindCardView creates a fresh SearchGridAdapter, which is handed this card, and a grid layout
 * manager. It also fills the header title and icon and an expand row from the overridable hooks.
 * The child inflate and bind hooks are empty here and are overridden by subclasses. By default a
 * card is switched off, has span 0 and type 0, has no title and hides its expand control.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmera.generalsearch.search.adapter.SearchGridAdapter;
import com.telmera.launcher.R;

public class VerticalCardItem extends AbstractCardItem {

	public VerticalCardItem(Context context) {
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
		// The card is inflated with no parent, so its root layout params apply only once the
		// caller attaches it.
		return mLayoutInflater.inflate(
				R.layout.search_card_view, null, false);
	}

	@Override
	public void bindCardView(View convertView) {
		RecyclerView recyclerView = (RecyclerView) convertView
				.findViewById(R.id.card_recycler_view);
		ImageView titleIcon = (ImageView) convertView
				.findViewById(R.id.card_title_icon);
		TextView titleName = (TextView) convertView
				.findViewById(R.id.card_title_name);
		View expandLayout = convertView.findViewById(R.id.card_expand_layout);
		TextView expandTitle = (TextView) convertView.findViewById(R.id.card_expand_title);
		ImageView expandIcon = (ImageView) convertView.findViewById(R.id.card_expand_icon);
		// A new adapter is made on every bind, so a recycled card view drops any earlier adapter.
		SearchGridAdapter adapter = new SearchGridAdapter(convertView.getContext(), this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(getGridLayoutManager());
		// The expand row is tagged with the card type, so the listener attached next sees a
		// per-card value such as 2, 8 or 32.
		expandLayout.setTag(getType());
		expandLayout.setOnClickListener(getTitleClickListener());
		titleIcon.setImageResource(getTitleIconResourceId());
		titleName.setText(getTitleName());
		expandTitle.setText(getExpandName());
		expandIcon.setImageResource(getExpandIconResourceId());
		// INVISIBLE rather than GONE keeps the expand views' space, so the header does not shift
		// between cards that show the control and cards that hide it.
		expandTitle.setVisibility(isShowExpandView()? View.VISIBLE : View.INVISIBLE);
		expandIcon.setVisibility(isShowExpandView()? View.VISIBLE : View.INVISIBLE);
		adapter.notifyDataSetChanged();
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
	    GridSpanSizer spanSizeLookup = new GridSpanSizer(this);
	    // Subclass span sizes are 2 or 8, and both divide these 8 spans evenly.
	    GridLayoutManager layoutManager = new GridLayoutManager(mContext, 8);
	    layoutManager.setSpanSizeLookup(spanSizeLookup);
	    return layoutManager;
	}
	
	@Override
    public boolean isSwitchOn() {
        // Off by default, so a card that does not override this reports itself disabled.
        return false;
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
