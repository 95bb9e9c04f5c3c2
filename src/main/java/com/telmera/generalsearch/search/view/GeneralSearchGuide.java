/*
 * Shows the search onboarding as a ViewPager in one of two modes set by initPagerData: a
 * three-page first-run guide with a sliding dot indicator, or a single opt-in page. The two bottom
 * buttons report the user's choice through the GuideBtnCallback given with setGuideBtnCallback,
 * which must be set before either button is clicked. A link on the last page swaps the pager for a
 * learn-more layout, and resetLearnMore swaps it back; the container calls it on back press. Each
 * initPagerData call rebuilds the page list, adapter, dots and listener from scratch.
 */
package com.telmera.generalsearch.search.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.launcher3.util.Themes;
import com.telmera.generalsearch.search.GlobalSearchManager;
import com.telmera.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralSearchGuide extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = "GeneralSearchGuide";

    private ViewPager mGuideViewPager;
    private View mLearnMorelayout;
    private LinearLayout mDotLayout;
    private ImageView mLightDot;
    private Button mFirstButton;
    private Button mSecondButton;
    private ArrayList<View> mViewList;
    private ViewPagerAdatper mPagerAdapter;
    private GlobalSearchManager.GuideBtnCallback mCallback;
    /**
     * Pixel gap between dots, read from resources in onFinishInflate; the dot margins and the
     * highlight offset both use it, so they stay lined up.
     */
    private int mDotDistance = 0;

    public GeneralSearchGuide(Context context) {
        this(context, null);
    }

    public GeneralSearchGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralSearchGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGuideViewPager = findViewById(R.id.search_guide_pager);
        mLearnMorelayout = findViewById(R.id.learn_more_layout);
        TextView learnMoreTextView = findViewById(R.id.learn_more_body);
        learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.image_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLearnMore();
            }
        });

        mDotLayout = findViewById(R.id.guide_dot_layout);
        mLightDot = findViewById(R.id.light_dot);
        mFirstButton = findViewById(R.id.guide_first_btn);
        mSecondButton = findViewById(R.id.guide_second_btn);

        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);

        mDotDistance = (int) getContext().getResources().getDimension(R.dimen.search_guide_dot_margin);
    }

    public void initPagerData(boolean isReset) {
        boolean lightBehindText = Themes.getAttrBoolean(getContext(), R.attr.isMainColorDark);
        // Old dots are removed first, so calling this again does not pile up indicators.
        mDotLayout.removeAllViews();
        // Drops the dot listener of an earlier setup.
        mGuideViewPager.clearOnPageChangeListeners();
        // Leaves the learn-more layout hidden, so every setup starts on the pager.
        resetLearnMore();

        // The adapter holds this same list by reference and is attached while the list is still
        // empty; the pages are added afterwards, and notifyDataSetChanged at the end tells the
        // pager about them.
        mViewList = new ArrayList<>();
        mPagerAdapter = new ViewPagerAdatper(mViewList);
        mGuideViewPager.setAdapter(mPagerAdapter);

        LayoutParams lp = (LayoutParams) mLightDot.getLayoutParams();
        // Moves the highlight back under the first dot.
        lp.leftMargin = 0;
        mLightDot.setLayoutParams(lp);
        // The single-page mode has no dots and goes straight to the turn-on and not-now buttons.
        if (isReset) {
            mLightDot.setVisibility(INVISIBLE);
            mFirstButton.setText(getContext().getString(R.string.search_guide_branch_turn_on));
            mSecondButton.setVisibility(VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View branchLayout = inflater.inflate(R.layout.search_guide_branch2, null);
            ImageView branchImageView = branchLayout.findViewById(R.id.guide_branch2);
            // The image version follows the theme attribute read above, so the artwork matches a
            // dark or light main color.
            branchImageView.setImageResource(lightBehindText ? R.drawable.guide_branch_2_dark : R.drawable.guide_branch_2);
            TextView branchTextView = branchLayout.findViewById(R.id.guide_branch2_body);
            branchTextView.setMovementMethod(LinkMovementMethod.getInstance());
            TextView learnMoreTextView = branchLayout.findViewById(R.id.guide_branch2_body2);
            learnMoreTextView.setOnClickListener(this);
            mViewList.add(branchLayout);
        } else {
            mLightDot.setVisibility(VISIBLE);
            mSecondButton.setVisibility(INVISIBLE);
            mFirstButton.setText(getContext().getString(R.string.search_guide_branch_skip));
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View noBranch1 = inflater.inflate(R.layout.search_guide_no_branch1, null);
            ImageView noBranch1ImageView = noBranch1.findViewById(R.id.guide_no_branch_1);
            noBranch1ImageView.setImageResource(lightBehindText ? R.drawable.guide_branch_1_dark : R.drawable.guide_branch_1);

            View gestureLayout = inflater.inflate(R.layout.search_guide_gesture, null);
            ImageView gestureImageView = gestureLayout.findViewById(R.id.guide_gesture);
            gestureImageView.setImageResource(lightBehindText ? R.drawable.guide_gesture_dark : R.drawable.guide_gesture);

            View branchLayout = inflater.inflate(R.layout.search_guide_branch2, null);
            ImageView branchImageView = branchLayout.findViewById(R.id.guide_branch2);
            branchImageView.setImageResource(lightBehindText ? R.drawable.guide_branch_2_dark : R.drawable.guide_branch_2);
            TextView branchTextView = branchLayout.findViewById(R.id.guide_branch2_body);
            branchTextView.setMovementMethod(LinkMovementMethod.getInstance());
            TextView learnMoreTextView = branchLayout.findViewById(R.id.guide_branch2_body2);
            learnMoreTextView.setOnClickListener(this);
            mViewList.add(noBranch1);
            mViewList.add(gestureLayout);
            mViewList.add(branchLayout);

            // One dot per page, three here; only the first has no left margin.
            for (int i = 0; i < mViewList.size(); i ++) {
                addDots(i == 0);
            }
            mGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // The highlight follows the finger between dots. Example: with a 20 px dot and
                    // a 10 px gap, position 1 at offset 0.5 gives (20 + 10) × 1.5 = 45 px.
                    float leftMargin = (mLightDot.getWidth() + mDotDistance) * (position + positionOffset);
                    LayoutParams lp = (LayoutParams) mLightDot.getLayoutParams();
                    lp.leftMargin = (int) leftMargin;
                    mLightDot.setLayoutParams(lp);
                }

                @Override
                public void onPageSelected(int position) {
                    float leftMargin = (mLightDot.getWidth() + mDotDistance) * position;
                    LayoutParams lp = (LayoutParams) mLightDot.getLayoutParams();
                    lp.leftMargin = (int) leftMargin;
                    mLightDot.setLayoutParams(lp);
                    // Page 2 is the last of the three, so only there does the first button become
                    // turn-on and the not-now button appear.
                    if (position == 2) {
                        mFirstButton.setText(getContext().getString(R.string.search_guide_branch_turn_on));
                        mSecondButton.setVisibility(VISIBLE);
                    } else {
                        mFirstButton.setText(getContext().getString(R.string.search_guide_branch_skip));
                        mSecondButton.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        mPagerAdapter.notifyDataSetChanged();
    }

    private void addDots(boolean isFirst) {
        ImageView dotImageView = new ImageView(getContext());
        dotImageView.setImageResource(R.drawable.search_guide_dot_normal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot after the first is offset by exactly mDotDistance, so dot i sits at i × (width
        // + gap), the same step that the highlight uses.
        lp.setMargins(isFirst ? 0: mDotDistance, 0, 0 ,0);
        mDotLayout.addView(dotImageView, lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_first_btn) {
            // On the last page the first button opts in. In single-page mode the list has one
            // page, so item 0 already counts as last. On earlier pages of the three-page guide it
            // jumps to page 2.
            if (mGuideViewPager.getCurrentItem() == mViewList.size() - 1) {
                Log.i(TAG, "turn on");
                mCallback.turnOn();
            } else {
                mGuideViewPager.setCurrentItem(2);
                Log.i(TAG, "skip");
            }
        } else if (id == R.id.guide_second_btn) {
            mCallback.notNow();
            Log.i(TAG, "not now");
        } else if (id == R.id.guide_branch2_body2) {
            // Hides the pager and both dot views so the learn-more layout stands alone until
            // resetLearnMore runs.
            mGuideViewPager.setVisibility(GONE);
            mLearnMorelayout.setVisibility(VISIBLE);
            mLightDot.setVisibility(INVISIBLE);
            mDotLayout.setVisibility(INVISIBLE);
        }
    }

    public boolean isLearnMoreVisible() {
        // The guide itself must also be visible, so a learn-more layout left behind the results
        // view does not catch back presses.
        return mLearnMorelayout.getVisibility() == VISIBLE && this.getVisibility() == VISIBLE;
    }

    public void resetLearnMore() {
        mGuideViewPager.setVisibility(VISIBLE);
        mLearnMorelayout.setVisibility(GONE);
        mDotLayout.setVisibility(VISIBLE);
        // The highlight shows only with the dots of the three-page guide.
        mLightDot.setVisibility(mDotLayout.getChildCount() > 0 ? VISIBLE : INVISIBLE);
    }

    public void setGuideBtnCallback(GlobalSearchManager.GuideBtnCallback callback) {
        mCallback = callback;
    }

    /**
     * Pages are the prebuilt views themselves. instantiateItem adds the stored view and returns
     * it, and isViewFromObject matches by identity, so each page view is created once per
     * initPagerData.
     */
    public class ViewPagerAdatper extends PagerAdapter {

        private List<View> mViewList;
        public ViewPagerAdatper(List<View> pics) {
            mViewList = pics;
        }
        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
