/*
 * Card of matching files, each row showing a type icon and the file name. It is switched on by a
 * preference and can expand once there are more than four matches.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.FileBean;
import com.telmera.launcher.R;

public class FileCardItem extends VerticalCardItem {

    public FileCardItem(Context context) {
        super(context);
    }

    @Override
    public boolean isSwitchOn() {
        return Utilities.getPrefs(mContext).getBoolean("key_file",
                mContext.getResources().getBoolean(R.bool.allow_search_file));
    }

    @Override
    public boolean isShowExpandView() {
        return mSearchAdapterItems.size() > ITEM_LIMIT;
    }

    @Override
    public String getTitleName() {
        return mContext.getString(R.string.search_file_title);
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = mLayoutInflater
                .inflate(R.layout.search_file_item, parent, false);

        return convertView;
    }

    @Override
    public void bindCardChildView(View v, int position) {
        ImageView fileIcon = (ImageView) v.findViewById(R.id.search_file_icon);
        fileIcon.getLayoutParams().height = mIconHeight;
        // Both sides use mIconHeight, so the file icon is square and the same size as the contact
        // and branch icons.
        fileIcon.getLayoutParams().width = mIconHeight;
        TextView fileName = (TextView) v.findViewById(R.id.search_file_name);
        FileBean bean = (FileBean) getSearchAdapterItems().get(position).getBaseBean();
        // With a null bean nothing is updated, so the row keeps whatever icon, name, tag and
        // listener it already had.
        if (bean != null) {
            // The bean provides a drawable resource id, which is set directly with no asynchronous
            // loading.
            fileIcon.setImageResource(bean.getImageResource());
            fileName.setText(bean.getFileName());
            v.setTag(bean);
            v.setOnClickListener(SearchItemClickHandler.INSTANCE);
        }

    }

    @Override
    public int getTitleIconResourceId() {
        return R.drawable.ic_files;
    }

    @Override
    public int getSpanSize() {
        // Span 2, the same as the contact and favorite cards.
        return 2;
    }

}
