package com.dalsanix.anywhereworks;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar at the top of the Inbox and Status tabs: a toggle button (the option menu) with an
 * unread badge, a heading with a sub-heading, and a filter button. Its row sits in the child
 * RelativeLayout R.id.toolbar_layout. Screens set the texts, the toggle's background and the listeners.
 */
public class NavigationToolbar extends RelativeLayout {

    private final LinearLayout toolbarLayout;
    private final ImageView toggleView;
    private final TextView badgeView;
    private final TextView headingView;
    private final TextView subHeadingView;
    private final ImageView filterView;
    private OnClickListener optionListener;

    public NavigationToolbar(Context context) {
        this(context, null);
    }

    public NavigationToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toolbarLayout = new LinearLayout(context);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout toggleFrame = new RelativeLayout(context);
        toggleView = new ImageView(context);
        toggleFrame.addView(toggleView, new LayoutParams(dp(40), dp(40)));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundColor(Color.RED);
        badgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(ALIGN_PARENT_END);
        toggleFrame.addView(badgeView, badgeParams);
        toolbarLayout.addView(toggleFrame);

        LinearLayout headings = new LinearLayout(context);
        headings.setOrientation(LinearLayout.VERTICAL);
        headingView = new TextView(context);
        headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        subHeadingView = new TextView(context);
        subHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subHeadingView.setVisibility(GONE);
        headings.addView(headingView);
        headings.addView(subHeadingView);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        headingParams.setMarginStart(dp(12));
        toolbarLayout.addView(headings, headingParams);

        filterView = new ImageView(context);
        filterView.setVisibility(GONE);
        toolbarLayout.addView(filterView, new LinearLayout.LayoutParams(dp(40), dp(40)));

        RelativeLayout toolbarFrame = new RelativeLayout(context);
        toolbarFrame.setId(R.id.toolbar_layout);
        toolbarFrame.addView(toolbarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(toolbarFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setToolbarHeading(String heading) {
        headingView.setText(heading);
    }

    /** An empty sub-heading hides its line. */
    public void setToolbarSubHeading(String subHeading) {
        subHeadingView.setText(subHeading);
        subHeadingView.setVisibility(subHeading == null || subHeading.isEmpty() ? GONE : VISIBLE);
    }

    /** The drawable behind the toggle button. */
    public void setToggleBackroudImage(int drawableRes) {
        toggleView.setBackgroundResource(drawableRes);
    }

    /** The badge on the toggle: the count, or nothing for 0 or less; "99+" above 99. */
    public void setUnreadCount(int count) {
        if (count <= 0) {
            badgeView.setVisibility(GONE);
            return;
        }
        badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
        badgeView.setVisibility(VISIBLE);
    }

    /** Called when the toggle is tapped. */
    public void setOnOptionClickListener(OnClickListener listener) {
        optionListener = listener;
        toggleView.setOnClickListener(listener);
    }

    /** Shows the filter button and calls listener when it is tapped. */
    public void setOnFilterListener(OnClickListener listener) {
        filterView.setOnClickListener(listener);
        filterView.setVisibility(VISIBLE);
    }

    /** Sizes the toggle to a square of the bar's standard height (56dp, less padding). */
    public void setWidthAndHeight() {
        LayoutParams params = (LayoutParams) toggleView.getLayoutParams();
        params.width = dp(40);
        params.height = dp(40);
        toggleView.setLayoutParams(params);
        setMinimumHeight(dp(56));
    }

    /** Spaces the row from the screen's edges and centres it in the bar. */
    public void setupLayout() {
        toolbarLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Makes the heading and the badge open the option menu as the toggle does. */
    public void setupListeners() {
        OnClickListener forward = v -> {
            if (optionListener != null) {
                optionListener.onClick(toggleView);
            }
        };
        headingView.setOnClickListener(forward);
        badgeView.setOnClickListener(forward);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
