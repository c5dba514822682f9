// Stand-in for SimpleRecyclerView: a RecyclerView with its own adapter over a list of SimpleCells;
// each cell's layout is inflated and bound by the cell. Without a layout manager from XML
// (app:layoutManager) it uses a LinearLayoutManager in the XML's android:orientation.
package com.jaychang.srv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SimpleRecyclerView extends RecyclerView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final CellAdapter cellAdapter = new CellAdapter();

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            int orientation = attrs == null ? VERTICAL
                    : attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL);
            setLayoutManager(new LinearLayoutManager(context, orientation, false));
        }
        cellAdapter.setHasStableIds(true);
        setAdapter(cellAdapter);
    }

    public void addCell(SimpleCell cell) {
        cellAdapter.cells.add(cell);
        cellAdapter.notifyItemInserted(cellAdapter.cells.size() - 1);
    }

    public void removeAllCells() {
        cellAdapter.cells.clear();
        cellAdapter.notifyDataSetChanged();
    }

    private class CellAdapter extends Adapter<SimpleViewHolder> {
        final List<SimpleCell> cells = new ArrayList<>();
        // One cell per layout, used to create view holders of that view type.
        private final SparseArray<SimpleCell> cellsByLayout = new SparseArray<>();

        @Override
        public int getItemViewType(int position) {
            SimpleCell cell = cells.get(position);
            int layout = cell.getLayoutRes();
            cellsByLayout.put(layout, cell);
            return layout;
        }

        @Override
        public long getItemId(int position) {
            return cells.get(position).getItemId();
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return cellsByLayout.get(viewType).onCreateViewHolder(parent, cellView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            // This stub always passes a null payload because it offers no partial update, whereas
            // the library hands RecyclerView's bind payload on to the cell.
            cells.get(position).onBindViewHolder(holder, position, getContext(), null);
        }
    }
}
