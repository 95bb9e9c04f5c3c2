/*
 * Card listing deep-link results, each with an icon, title, body, app name and an ad label. It
 * reads its on/off state from shared preferences and loads icons from URLs through the Universal
 * Image Loader singleton. The constructor configures the loader for each card instance, and each
 * child bind sizes the icons from the launcher's icon size before starting the asynchronous loads.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.BranchBean;
import com.telmera.launcher.R;

public class BranchCardItem extends VerticalCardItem {
    private DisplayImageOptions mDisplayImageOptions;

    public BranchCardItem(Context context) {
        super(context);
        // Must run before any bind, because bindCardChildView passes mDisplayImageOptions to every
        // image load.
        initImageLoader();
    }

    private void initImageLoader() {
        // Initializes the shared ImageLoader singleton with default settings each time a card is
        // built.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
        ImageLoader.getInstance().init(config);
        // One placeholder shows while loading, for an empty URI and on failure. Loads wait 1000
        // ms, cache in memory only, decode with power-of-two downsampling into ARGB_4444 bitmaps,
        // and post results through a Handler tied to the constructing thread's Looper, so the card
        // must be built on a thread that has one.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.web_icon_big)
                .showImageForEmptyUri(R.drawable.web_icon_big)
                .showImageOnFail(R.drawable.web_icon_big).resetViewBeforeLoading(false)
                .delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_4444).displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();
    }

    @Override
    public boolean isSwitchOn() {
        // A stored preference wins; the resource flag is used only as the default when the key is
        // absent.
        return Utilities.getPrefs(mContext).getBoolean(
                "key_branch",
                mContext.getResources().getBoolean(R.bool.allow_search_branch));
    }

    @Override
    public boolean isShowExpandView() {
        // The expand view appears only past ITEM_LIMIT: five results show it, four do not.
        return mSearchAdapterItems.size() > ITEM_LIMIT;
    }

    @Override
    public String getTitleName() {
        return mContext.getString(R.string.search_branch_title);
    }

    @Override
    public int getType() {
        return 64;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = mLayoutInflater
                .inflate(R.layout.search_branch_item, parent, false);

        return convertView;
    }

    @Override
    public void bindCardChildView(View v, int position) {
        ImageView item = (ImageView) v.findViewById(R.id.search_branch_icon);
        item.getLayoutParams().height = mIconHeight;
        item.getLayoutParams().width = mIconHeight;

        ImageView rightIcon = (ImageView) v.findViewById(R.id.search_branch_right_icon);
        // The right icon is one third of the main icon, using integer division, e.g. 100 px gives
        // 33 px.
        rightIcon.getLayoutParams().height = mIconHeight / 3;
        rightIcon.getLayoutParams().width = mIconHeight / 3;

        TextView title = (TextView) v.findViewById(R.id.search_branch_title);

        TextView body = (TextView) v.findViewById(R.id.search_branch_body);
        TextView rightTitle = (TextView) v.findViewById(R.id.search_branch_right_title);
        TextView adTag=(TextView)v.findViewById(R.id.branch_ad_text);

        BranchBean bean = (BranchBean) getSearchAdapterItems().get(position)
                .getBaseBean();
        // The ad label needs a link result flagged as an ad; a missing link result hides the
        // label.
        if (bean.getBranchLinkResult()!=null&&bean.getBranchLinkResult().isAd()){
            adTag.setVisibility(View.VISIBLE);
        }else{
            adTag.setVisibility(View.GONE);
        }
        title.setText(bean.getName());
        rightTitle.setText(bean.getAppName());
        body.setText(bean.getDescription());
        // The bean is attached as the tag before the shared click handler is set, which pairs each
        // row with its result.
        v.setTag(bean);
        v.setOnClickListener(SearchItemClickHandler.INSTANCE);

        // Both icons load from the same app icon URL with the same options.
        ImageLoader.getInstance().displayImage(bean.getAppIconUrl(), item, mDisplayImageOptions);
        ImageLoader.getInstance().displayImage(bean.getAppIconUrl(), rightIcon,
                mDisplayImageOptions);

    }

    @Override
    public int getTitleIconResourceId() {
        return R.drawable.ic_branch;
    }

    @Override
    public int getSpanSize() {
        // Branch rows ask for span 8 at every position, against 2 for the contact, file and
        // favorite cards.
        return 8;
    }

}
