package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for daimajia AndroidSwipeLayout's BaseSwipeAdapter (not served by any registry), a
 * small working replacement. getView makes a row with generateView (once per row view), fills it
 * with fillValues, and follows the row's SwipeLayout (found by getSwipeLayoutResourceId) to keep
 * the positions of the open rows (getOpenItems). In Single mode (the default) opening a row
 * closes the others. A reused row view is set open or closed to match its new position without
 * telling the listeners.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode = Attributes.Mode.Single;
    private final List<Integer> openPositions = new ArrayList<Integer>();
    private final Map<View, RowTracker> rows = new HashMap<View, RowTracker>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(
                    getSwipeLayoutResourceId(position));
            if (swipeLayout != null) {
                RowTracker tracker = new RowTracker(swipeLayout);
                swipeLayout.addSwipeListener(tracker);
                rows.put(view, tracker);
            }
        }
        RowTracker tracker = rows.get(view);
        if (tracker != null) {
            tracker.position = position;
            if (openPositions.contains(position)) {
                tracker.swipeLayout.open(false, false);
            } else {
                tracker.swipeLayout.close(false, false);
            }
        }
        fillValues(position, view);
        return view;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(openPositions);
    }

    private final class RowTracker extends SimpleSwipeListener {
        final SwipeLayout swipeLayout;
        int position;

        RowTracker(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                for (RowTracker other : new ArrayList<RowTracker>(rows.values())) {
                    if (other != this) {
                        other.swipeLayout.close(true);
                    }
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
            }
            if (!openPositions.contains(position)) {
                openPositions.add(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(Integer.valueOf(position));
        }
    }
}
