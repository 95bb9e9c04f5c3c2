/*
 * Supplies a card holding a single web search control, with no result grid, no title and no expand
 * control; it is always switched on and reports type 512. bindCardView goes through the launcher
 * to the general search container's global search manager and attaches that manager's web click
 * listener to the search_web view.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telmera.WikoLauncherExtension;
import com.telmera.launcher.R;

public class WebCardItem extends AbstractCardItem {
	
	public WebCardItem(Context context) {
		super(context);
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
	public View inflateCardView() {
		return mLayoutInflater.inflate(
				R.layout.search_card_web, null, false);
	}

	@Override
	public void bindCardView(View convertView) {
		// The cast needs mLauncher to be a WikoLauncherExtension, otherwise it throws
		// ClassCastException, and the listener is looked up again on every bind.
		convertView.findViewById(R.id.search_web).setOnClickListener(((WikoLauncherExtension)mLauncher).getGeneralSearchContainer().getGlobalSearchManager().getWebClickListener());
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return null;
	}

	@Override
	public void bindCardChildView(View convertView, int position) {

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
        return 512;
    }

    @Override
    public boolean isShowExpandView() {
        return false;
    }
}
