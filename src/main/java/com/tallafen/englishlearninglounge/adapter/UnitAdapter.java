/*
 * Lists course units in a RecyclerView, labelling each card and drawing it as locked or unlocked.
 * A unit counts as unlocked when its sku is free or when the sku exists as a key in the shared
 * learning_app preferences, so the lock state follows whatever writes those keys. Rows have no
 * click handling of their own; UnitClickListener is attached to the RecyclerView and forwards
 * tapped adapter positions to an OnUnitClickListener.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.Product;

import java.util.ArrayList;

public final class UnitAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference from the caller; getItemCount and binding read it directly.
     */
    private ArrayList<Product> units;
    private Context context;
    /**
     * Only whether each sku key is present is checked; the stored value is never read here.
     */
    private SharedPreferences prefs;

    public UnitAdapter(Context context, ArrayList<Product> units) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.units = units;

        prefs = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every unit uses one layout, so viewType is not consulted.
        View view = inflater.inflate(R.layout.single_item_unit, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnitViewHolder unitHolder = (UnitViewHolder) holder;
        Product unit = units.get(position);

        // Without a subLevelName the unit number and unitName are shown;
        // otherwise the unitName and the subLevelName.
        if (unit.subLevelName.equals("")) {
            unitHolder.numberView.setText("Unit " + unit.unitNo);
            unitHolder.nameView.setText(unit.unitName);
        } else {
            unitHolder.numberView.setText(unit.unitName);
            unitHolder.nameView.setText(unit.subLevelName);
        }

        // Units that are free or whose product id is stored in the preferences are shown unlocked.
        if (!unit.sku.equals("free") && !prefs.contains(unit.sku)) {
            if (!unit.sku.equals("free") || !prefs.contains(unit.sku)) {
                unitHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_locked));
                unitHolder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.locked_background));
                unitHolder.numberView.setTextColor(ContextCompat.getColor(context, R.color.locked_text));
                unitHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.locked_text));
            }
        } else {
            unitHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unlocked));
            unitHolder.card.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            unitHolder.numberView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            unitHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_2));
        }
    }

    @Override
    public final int getItemCount() {
        return units.size();
    }

    static final class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView nameView;
        public ImageView icon;
        public CardView card;

        public UnitViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder, so binding only updates them.
            card = (CardView) itemView.findViewById(R.id.card_view);
            icon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
            numberView = (TextView) itemView.findViewById(R.id.tv_unit_number);
            nameView = (TextView) itemView.findViewById(R.id.tv_unit_name);
        }
    }

    /**
     * Same tap handling as ContentAdapter.ContentClickListener. onInterceptTouchEvent returns
     * false in every case.
     */
    public final static class UnitClickListener implements RecyclerView.OnItemTouchListener {

        private OnUnitClickListener listener;
        private GestureDetector gestureDetector;

        public UnitClickListener(Context context, final RecyclerView rv, final OnUnitClickListener listener) {
            this.listener = listener;

            // A tap makes onSingleTapUp return true, which is what lets onInterceptTouchEvent
            // below fire the click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && listener != null) {
                        rv.getChildAdapterPosition(child);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Fires only on the event the detector reports as a tap; the position passed on may be
            // RecyclerView.NO_POSITION.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            // Returning false leaves the touches to the RecyclerView, so scrolling keeps working
            // and onTouchEvent here is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface OnUnitClickListener {
        /**
         * Receives the adapter position of the tapped unit, which is an index into the units list.
         */
        void onItemClick(int position);
    }
}
