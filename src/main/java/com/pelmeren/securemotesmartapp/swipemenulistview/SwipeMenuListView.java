/*
 * Turns a ListView into a list of swipeable rows. MenuAdapter wraps each row view from the
 * caller's adapter in a SwipeMenuLayout, which holds the content, the buttons and the row's
 * horizontal offset. Touches flow from onInterceptTouchEvent and onTouchEvent into startSwipe,
 * which decides between a scroll and a swipe; while the swipe runs, the row follows the finger. On
 * release, settle animates the row open or shut and records the single open row in mOpenRow.
 * Button taps go through onMenuItemClick, which also ends in settle. The gesture state (the down
 * point, mTouchRow and the three flags) is reset on every ACTION_DOWN and shared by all these
 * methods.
 */
package com.pelmeren.securemotesmartapp.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under a horizontal swipe to show the buttons that the
 * SwipeMenuCreator adds for them. A tap on a button is reported to the OnMenuItemClickListener
 * with the row's adapter position, the row's menu and the button's index; unless the listener
 * returns true, the row then closes. Rows of a BaseSwipListAdapter can refuse the swipe through
 * getSwipEnableByPosition. One row is open at a time: any other touch on the list closes it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * The length, in milliseconds, of animateTo's open or close slide.
     */
    private static final int ANIMATION_DURATION = 200;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;

    /**
     * The platform touch slop in pixels. Sideways movement must go past it to start a swipe, and
     * vertical movement past it marks the gesture as a scroll.
     */
    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * The row's offset when the swipe began. Dragging an already open row therefore continues from
     * minus the menu width instead of jumping back to 0.
     */
    private float mStartOffset;
    /** The row under the current gesture, and the row whose menu is open. */
    private SwipeMenuLayout mTouchRow, mOpenRow;
    private boolean mSwiping;
    /** Set once the gesture has scrolled vertically, so it can no longer become a swipe. */
    private boolean mScrolling;
    /** Set for a gesture that only closes the open row; its events go nowhere else. */
    private boolean mSwallowGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener onMenuStateChangeListener) {
        mOnMenuStateChangeListener = onMenuStateChangeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Row references from the old adapter are dropped, so settle and getView never act on
        // views that showed the previous data.
        mOpenRow = null;
        mTouchRow = null;
        // The adapter is wrapped even when no creator is set. Rows then get an empty menu of width
        // 0, and startSwipe refuses to swipe them.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mScrolling = false;
                mSwallowGesture = false;
                // This is null when no SwipeMenuLayout child lies under y, for example below the
                // last row.
                mTouchRow = rowAt(ev.getY());
                // A touch on the open row's own buttons passes through so the button can get its
                // click. Any other touch returns true, which takes the rest of the gesture away
                // from the children and from ListView's own handling.
                if (mOpenRow != null && !(mTouchRow == mOpenRow && mOpenRow.isOnMenu(ev.getX()))) {
                    // Anywhere but on the open row's buttons, a touch only closes that row.
                    settle(mOpenRow, false);
                    mSwallowGesture = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here takes the gesture away from the row's children as soon as it
                // turns into a swipe.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A swallowed gesture stays swallowed until it ends, so a touch that only closed a row
        // produces no item click or scroll.
        if (mSwallowGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwallowGesture = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    // The offset follows the finger from where the row stood when the swipe began,
                    // and setOffset clamps it. For example, with a 300 px menu, a start offset of
                    // 0 and the finger 400 px to the left, the offset is -300.
                    mTouchRow.setOffset(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 300 px menu, release at offset -160 opens the row (160 > 150) and release
                // at -140 closes it. A CANCEL always closes.
                if (mSwiping) {
                    mSwiping = false;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    // Released past half the menu's width, the row opens; otherwise it closes.
                    settle(mTouchRow, action == MotionEvent.ACTION_UP
                            && -mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2f);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a swipe once the gesture has moved sideways past the touch slop, more than it moved
     * up or down, on a row that has a menu and allows it. Returns whether a swipe is running.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Once vertical movement wins, the gesture stays a scroll to its end, even if the finger
        // later moves sideways. A tie between dy and dx also counts as a scroll.
        if (mScrolling || (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx))) {
            mScrolling = true;
            return false;
        }
        // A menu width of 0 covers both a row with no buttons and a row that has not yet been laid
        // out.
        if (mTouchRow == null || !mTouchRow.swipeEnabled || mTouchRow.getMenuWidth() == 0
                || Math.abs(dx) <= mTouchSlop) {
            return false;
        }
        mSwiping = true;
        mStartOffset = mTouchRow.getOffset();
        if (getParent() != null) {
            // Stops ancestor views from taking over the gesture while the swipe runs.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The list's own press or click on this row is called off.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // The cancel is handed straight to ListView's own handler rather than to this class's
        // onTouchEvent, so it does not run the swipe-end branch.
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchRow.position);
        }
        return true;
    }

    private SwipeMenuLayout rowAt(float y) {
        // Only attached children are searched, so a row that is off screen or recycled is never
        // returned.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && y >= child.getTop() && y < child.getBottom()) {
                return (SwipeMenuLayout) child;
            }
        }
        return null;
    }

    private void settle(SwipeMenuLayout row, boolean open) {
        // This is read before mOpenRow changes, so closing a row that was not the open one fires
        // no close callback.
        boolean wasOpen = row == mOpenRow;
        // Opening targets minus the menu width, for example -300 for a 300 px menu; closing
        // returns to 0.
        row.animateTo(open ? -row.getMenuWidth() : 0);
        if (open) {
            if (mOpenRow != null && mOpenRow != row) {
                // Only one row stays open: the previous one snaps shut with no animation and gets
                // no onMenuClose callback.
                mOpenRow.closeNow();
            }
            mOpenRow = row;
            if (mOnMenuStateChangeListener != null) {
                // This fires again when a row that is already open is released past half its menu
                // width.
                mOnMenuStateChangeListener.onMenuOpen(row.position);
            }
        } else if (wasOpen) {
            mOpenRow = null;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuClose(row.position);
            }
        }
    }

    private void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            // The listener returning true keeps the row open. With no listener the result counts
            // as false, so the row closes.
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen && row == mOpenRow) {
            settle(row, false);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /**
     * One row: the adapter's view on top, and the menu buttons laid out at the right edge and
     * shifted just out of the row, so they slide in as the content slides out.
     */
    private class SwipeMenuLayout extends FrameLayout {
        /**
         * The menu is built once per row view and reused whenever that view is recycled for
         * another position, so the creator cannot vary the buttons by position.
         */
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        /**
         * The adapter position last bound by getView; the listeners are told this number.
         */
        int position;
        boolean swipeEnabled = true;
        /**
         * Always lies between minus the menu width and 0, because setOffset is the only writer and
         * it clamps.
         */
        private float offset;
        private ValueAnimator animator;

        SwipeMenuLayout(SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Each button takes its item's pixel width and the row's full height, so
                // menuView's width is the sum of the item widths.
                menuView.addView(createButton(items.get(i), i), new LinearLayout.LayoutParams(
                        items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            // The menu is pinned to the row's right edge; setOffset then pushes it one menu width
            // further right, out of view.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.END));
        }

        private View createButton(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            // An icon id of 0 means no icon is added.
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.getIcon());
                button.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                title.setTextColor(item.getTitleColor());
                button.addView(title);
            }
            // The captured index is the item's place in the menu list, and this is what the click
            // listener is told.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            return button;
        }

        void setContent(View view) {
            // The inner adapter often hands back the same recycled content view, and then it is
            // left in place.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // addView throws for a view that already has a parent, so the view is detached from
            // any other parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content = view;
            addView(view);
            // Applies the row's current offset to the new content view.
            setOffset(offset);
        }

        int getMenuWidth() {
            // Returns 0 until the row has been laid out.
            return menuView.getWidth();
        }

        float getOffset() {
            return offset;
        }

        boolean isOnMenu(float x) {
            // x is in the list's coordinates, so the row's left edge is subtracted first. For
            // example, a row 1080 px wide at left 0 with a 300 px menu gives true for x ≥ 780.
            return x - getLeft() >= getWidth() - getMenuWidth();
        }

        /** Moves the content by x (0 closed, minus the menu's width open). */
        void setOffset(float x) {
            // Clamps the offset: 50 becomes 0, and -400 with a 300 px menu becomes -300.
            offset = Math.max(-getMenuWidth(), Math.min(0, x));
            if (content != null) {
                content.setTranslationX(offset);
            }
            // The menu is shifted by its width plus the offset: 300 px when closed, just outside
            // the row, and 0 when fully open.
            menuView.setTranslationX(getMenuWidth() + offset);
        }

        void animateTo(float target) {
            // A slide that is still running is cancelled, so the new one starts from the current
            // offset and the two never fight over it.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(offset, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        /**
         * Shuts the row at once. It is used when another row opens and when getView rebinds this
         * view.
         */
        void closeNow() {
            if (animator != null) {
                animator.cancel();
            }
            setOffset(0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The menu's width is known only after layout; before that, setOffset used a width of
            // 0 and could not place the menu.
            super.onLayout(changed, left, top, right, bottom);
            // The menu's width is known only now, so its place out of the row is set again.
            setOffset(offset);
        }
    }

    /**
     * Hands the caller's adapter through unchanged, but puts each of its row views in a
     * SwipeMenuLayout that carries the row's menu and position.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every view this adapter returns is a SwipeMenuLayout.
            SwipeMenuLayout row = (SwipeMenuLayout) convertView;
            // The inner adapter gets back its own content view to recycle, not the wrapper row.
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeMenuLayout(menu);
            }
            // A rebound row is closed, so it is no longer the open row. Forgetting it keeps settle
            // and later touches from acting on a view that now shows another item.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.closeNow();
            row.setContent(content);
            row.position = position;
            // For adapters that are not a BaseSwipListAdapter, every row may be swiped.
            row.swipeEnabled = !(mAdapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
