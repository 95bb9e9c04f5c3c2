/*
 * Holds the search results list together with the clear-query and settings buttons. The container
 * calls init after inflation; before that the fields are null. Clicks on both buttons go to the
 * listener passed in, and the list shows the search manager's card adapter.
 */
package com.telmera.generalsearch.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telmera.generalsearch.search.GlobalSearchManager;
import com.telmera.launcher.R;

public class GeneralSearchView extends RelativeLayout{

    private RecyclerView mRecycleView;
    private View mDeleteEditView;
    private View mMoreSettingView;
    private PopupWindow mMorePopupWindow;

    public GeneralSearchView(Context context) {
        this(context, null);
    }

    public GeneralSearchView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public GeneralSearchView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void init(final GlobalSearchManager globalSearchManager, OnClickListener onClickListener) {
        mRecycleView = findViewById(R.id.search_recycler_view);
        mDeleteEditView = findViewById(R.id.edit_delete);
        mDeleteEditView.setOnClickListener(onClickListener);
        mMoreSettingView = findViewById(R.id.search_more_setting);
        mMoreSettingView.setOnClickListener(onClickListener);

        // The layout manager comes from the same adapter, so the two are always set as a matching
        // pair.
        mRecycleView.setLayoutManager(globalSearchManager.getSearchCardAdapter().getLayoutManager());
        mRecycleView.setAdapter(globalSearchManager.getSearchCardAdapter());
        mRecycleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard at the start and end of each touch on the list. Returning
                // false lets the list still scroll and handle taps.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    globalSearchManager.hideKeyboard();
                }
                return false;
            }
        });
    }

    public View getDeleteEditView() {
        return mDeleteEditView;
    }
}
