/*
 * Shows settings search results as full-width rows, each with an icon, a title, an optional
 * summary and an optional breadcrumb trail. Each row reads the SearchResult held in a SettingBean.
 * A summary that is empty or equals a known placeholder is hidden instead of shown. The breadcrumb
 * list is folded into one string through a connector string resource. The card is enabled by the
 * "key_setting" preference with a resource default, and the expand control appears above four
 * results.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.bean.SettingBean;
import com.telmera.launcher.R;
import com.telmera.settingslibrary.search.SearchResult;

public class SettingsCardItem extends VerticalCardItem {

    /**
     * A summary whose trimmed text is exactly this format token is treated as a placeholder, and
     * the body row is hidden.
     */
    private String DYNAMIC_PLACEHOLDER = "%s";
    /**
     * String.valueOf turns a null summary into this four-letter text, so matching it hides rows
     * whose summary is missing.
     */
    private String NULL = "null";

	public SettingsCardItem(Context context) {
		super(context);
	}

	@Override
	public boolean isSwitchOn() {
		return Utilities.getPrefs(mContext).getBoolean("key_setting",
        		mContext.getResources().getBoolean(R.bool.allow_search_setting));
	}

	@Override
    public boolean isShowExpandView() {
        return mSearchAdapterItems.size() > 4;
    }

	@Override
	public String getTitleName() {
		return mContext.getString(R.string.search_setting_title);
	}

	@Override
	public int getTitleIconResourceId() {
		return R.drawable.ic_search_setting;
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.search_setting_item, parent,
				false);
	}

	@Override
	public void bindCardChildView(View convertView, int position) {
		ImageView icon = (ImageView) convertView.findViewById(R.id.search_setting_icon);
		icon.getLayoutParams().height = mIconHeight;
		icon.getLayoutParams().width = mIconHeight;
		
		TextView title = (TextView) convertView.findViewById(R.id.search_setting_title);
		TextView body = (TextView) convertView.findViewById(R.id.search_setting_body);
		TextView breadcrumb = (TextView) convertView.findViewById(R.id.breadcrumb);
		// The resource placeholder summary is read from the row's own context and compared against
		// the real summary below.
		String dummySummary = convertView.getContext().getString(R.string.summary_placeholder);
		
		SettingBean bean = ((SettingBean) getSearchAdapterItems().get(position).getBaseBean());
		SearchResult highlightSearchResult = bean.getSearchResult();
		CharSequence titleStr = highlightSearchResult.title;
		CharSequence summaryStr = highlightSearchResult.summary;

		title.setText(titleStr);
		convertView.setTag(bean);
		convertView.setOnClickListener(SearchItemClickHandler.INSTANCE);

        // String.valueOf maps null to "null" before trimming; trimming also lets " %s " match the
        // placeholder check.
        summaryStr = String.valueOf(summaryStr).trim();
        // For example, a null summary becomes "null" and hides the body, while "Wi-Fi on" is shown
        // as is.
        if (TextUtils.isEmpty(summaryStr)
                || TextUtils.equals(summaryStr, dummySummary)
                || TextUtils.equals(summaryStr, DYNAMIC_PLACEHOLDER)
                || TextUtils.equals(summaryStr, NULL)) {
            body.setVisibility(View.GONE);
        } else {
            body.setText(summaryStr);
            // VISIBLE is set explicitly because a reused row may still be GONE from an earlier
            // bind.
            body.setVisibility(View.VISIBLE);
        }

        // A null or empty breadcrumb list hides the trail entirely.
        if (highlightSearchResult.breadcrumbs == null || highlightSearchResult.breadcrumbs.isEmpty()) {
            breadcrumb.setVisibility(View.GONE);
        } else {
            Context context = breadcrumb.getContext();
            String breadcrumbText = highlightSearchResult.breadcrumbs.get(0);
            int length = highlightSearchResult.breadcrumbs.size();
            // Breadcrumbs are folded left: for [A, B, C] the text becomes connector(connector(A,
            // B), C), and a single entry is used with no connector.
            for (int i = 1; i < length; i++) {
                breadcrumbText = context.getString(
                        R.string.search_breadcrumb_connector,
                        breadcrumbText, highlightSearchResult.breadcrumbs.get(i));
            }
            // A list whose only entry is null reaches this line as null, so the null check is
            // needed before trim().
            breadcrumbText = breadcrumbText == null? null : breadcrumbText.trim();
            if (TextUtils.isEmpty(breadcrumbText)) {
                breadcrumb.setVisibility(View.GONE);
            } else {
                breadcrumb.setText(breadcrumbText);
                // The breadcrumb is made visible again for the same reuse reason as the body.
                breadcrumb.setVisibility(View.VISIBLE);
            }
        }

	}

	@Override
	public int getSpanSize() {
		// Eight matches the 8 spans of the grid that VerticalCardItem builds.
		return 8;
	}

	@Override
	public int getType() {
		return 32;
	}
}
