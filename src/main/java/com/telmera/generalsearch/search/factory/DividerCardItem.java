/*
 * Card that draws only a divider: it is always switched on, has no rows, title, icon or expand
 * view, and has a span size of 0.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telmera.launcher.R;

public class DividerCardItem extends AbstractCardItem {

    public DividerCardItem(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return 4096;
    }

    @Override
    public View inflateCardView() {
        // The layout is inflated with no parent, so the root layout params from the XML are not
        // resolved against a container.
        return mLayoutInflater.inflate(R.layout.search_card_divider, null, false);
    }

    @Override
    public void bindCardView(View cardView) {

    }

    @Override
    public boolean isSwitchOn() {
        return true;
    }

    @Override
    public boolean isShowExpandView() {
        return false;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        // No child views are created; a caller asking for one gets null.
        return null;
    }

    @Override
    public void bindCardChildView(View v, int position) {

    }

    @Override
    public String getTitleName() {
        return "";
    }

    @Override
    public int getTitleIconResourceId() {
        return 0;
    }

    @Override
    public int getSpanSize() {
        return 0;
    }
}
