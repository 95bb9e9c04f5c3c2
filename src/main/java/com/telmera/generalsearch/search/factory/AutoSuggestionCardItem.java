/*
 * Card of typed-search suggestions shown as text rows, each tagged with its bean and routed to the
 * shared click handler, with a leading web icon on web-search entries.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.SuggestionBean;
import com.telmera.launcher.R;

public class AutoSuggestionCardItem extends HorizontalCardItem {

    public AutoSuggestionCardItem(Context context) {
        super(context);
        // The card starts expanded, so getSearchAdapterItems returns every suggestion instead of
        // the first four.
        setExpand(true);
    }

    @Override
    public int getType() {
        // Must equal the 2048 case in CardFactory so the factory and the card agree on the type.
        return 2048;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.suggest_item, parent,
                false);
        return convertView;
    }

    @Override
    public void bindCardChildView(View v, int position) {
        TextView suggestChild = (TextView) v.findViewById(R.id.suggestion_text);
        SuggestionBean bean = (SuggestionBean) getSearchAdapterItems().get(position)
                .getBaseBean();
        suggestChild.setTag(bean);
        suggestChild.setOnClickListener(SearchItemClickHandler.INSTANCE);

        if (bean.isWebSearch()) {
            suggestChild.setText(bean.getTitleName());
            suggestChild.setCompoundDrawablePadding(bean.getDrawablePadding());
            suggestChild.setCompoundDrawablesRelative(bean.getWebDrawable(), null, null, null);
        } else {
            // Padding and icon are cleared explicitly, so a view that was earlier bound to a
            // web-search row does not keep its drawable.
            suggestChild.setCompoundDrawablePadding(0);
            suggestChild.setCompoundDrawablesRelative(null, null, null, null);
            suggestChild.setText(bean.getTitleName());
        }
    }

}
