package n3cs.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

import n3cs.Wall;

/**
 * Gallery that lays its cells side by side, each cellWidth wide: item i sits at offset i x
 * cellWidth. Only the cells on screen exist; the others are handed back to the adapter as
 * convertView. A swipe or fling moves one item and settles on a whole cell.
 */
public class NHorizontalListView extends AdapterView<ListAdapter> {
    private static final int SCROLL_TIME = 250;

    private ListAdapter adapter = null;
    private Wall main = null;
    private int cellWidth = 0;
    private int curSel = 0;
    private int touchSel = 0;
    private boolean flung = false;
    private ValueAnimator scroll = null;
    private final SparseArray<View> cells = new SparseArray<>();
    private final LinkedList<View> recycled = new LinkedList<>();
    private final GestureDetector gesture;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public NHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopScroll();
                touchSel = curSel;
                flung = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setOffset(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = true;
                settle(velocityX < 0 ? touchSel + 1 : touchSel - 1);
                return true;
            }
        });
    }

    public void setMain(Wall main) {
        this.main = main;
    }

    public void setCellWidth(int width) {
        cellWidth = width;
    }

    /**
     * The index of the item shown, or the one a running scroll goes to.
     */
    public int getCurSel() {
        return curSel;
    }

    /**
     * Scrolls smoothly to offset x.
     */
    public void scrollTo(int x) {
        stopScroll();
        x = clamp(x);
        curSel = index(x);
        scroll = ValueAnimator.ofInt(getScrollX(), x);
        scroll.setDuration(SCROLL_TIME);
        scroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        scroll.start();
    }

    /**
     * Jumps to offset x at once.
     */
    public void goTo(int x) {
        stopScroll();
        x = clamp(x);
        curSel = index(x);
        setOffset(x);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        // The old adapter's views are not handed to the new one.
        recycleCells();
        recycled.clear();
        reset();
    }

    @Override
    public View getSelectedView() {
        return cells.get(curSel);
    }

    @Override
    public void setSelection(int position) {
        goTo(position * cellWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gesture.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            // A slow drag goes to the nearest cell, at most one item away.
            int near = index(getScrollX() + cellWidth / 2);
            settle(Math.max(touchSel - 1, Math.min(touchSel + 1, near)));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            recycleCells();
        fillCells();
    }

    private void settle(int index) {
        scrollTo(index * cellWidth);
        if (curSel != touchSel && main != null)
            main.setNumInfoAndClose();
        touchSel = curSel;
    }

    private void stopScroll() {
        if (scroll != null)
            scroll.cancel();
        scroll = null;
    }

    private int index(int x) {
        return cellWidth > 0 ? x / cellWidth : 0;
    }

    private int clamp(int x) {
        int count = adapter == null ? 0 : adapter.getCount();
        return Math.max(0, Math.min(x, (count - 1) * cellWidth));
    }

    /**
     * Rebuilds the cells on screen after the data changed, keeping the position where it still
     * exists. A running scroll goes on.
     */
    private void reset() {
        recycleCells();
        curSel = index(clamp(curSel * cellWidth));
        setOffset(getScrollX());
    }

    private void recycleCells() {
        for (int i = 0; i < cells.size(); i++)
            recycled.add(cells.valueAt(i));
        removeAllViewsInLayout();
        cells.clear();
    }

    private void setOffset(int x) {
        super.scrollTo(clamp(x), 0);
        fillCells();
    }

    /**
     * Asks the adapter only for the cells that come on screen and lets go of those that leave it.
     */
    private void fillCells() {
        if (adapter == null || cellWidth <= 0 || getWidth() == 0)
            return;
        int first = index(getScrollX());
        int last = Math.min(adapter.getCount() - 1, index(getScrollX() + getWidth() - 1));
        for (int i = cells.size() - 1; i >= 0; i--) {
            int pos = cells.keyAt(i);
            if (pos < first || pos > last) {
                View cell = cells.valueAt(i);
                removeViewInLayout(cell);
                recycled.add(cell);
                cells.removeAt(i);
            }
        }
        for (int pos = first; pos <= last; pos++) {
            View cell = cells.get(pos);
            if (cell != null && !cell.isLayoutRequested())
                continue;
            if (cell == null) {
                cell = adapter.getView(pos, recycled.poll(), this);
                LayoutParams lp = cell.getLayoutParams();
                if (lp == null)
                    lp = generateDefaultLayoutParams();
                addViewInLayout(cell, -1, lp, true);
                cells.put(pos, cell);
            }
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            cell.layout(pos * cellWidth, 0, (pos + 1) * cellWidth, getHeight());
        }
        invalidate();
    }
}
