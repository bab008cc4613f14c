/*
 * A RecyclerView adapter that lists purchasable units as cards grouped under sticky level headers,
 * plus a touch listener that reports single taps by adapter position. Each card's locked or
 * unlocked look comes from the "learning_app" preferences: a product counts as owned when its sku
 * is "free" or the sku itself is a stored key, and a price stored under "<sku>_price" overrides
 * the product's own price. The header methods group rows by getHeaderId and title each header with
 * the levelName of the item at the position they are given.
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
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public final class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up after a
     * notify call.
     */
    private ArrayList<Product> items;
    /**
     * Ownership and price overrides are read here on every bind, so a purchase recorded in these
     * preferences shows once the row is rebound.
     */
    private SharedPreferences prefs;


    public PurchaseAdapter(Context context, ArrayList<Product> products) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = products;
        prefs = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // All products in one section report the same id, the hash of their levelName.
        return items.get(position).levelName.hashCode();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new LevelHeaderViewHolder(inflater.inflate(R.layout.single_item_purchase_header, parent,
                false));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.single_item_purchase, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Only item rows come through here; header rows are created and bound by the sticky-header
        // methods, so this cast holds.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Product video = items.get(position);

        // The row label has three forms: the whole-app product shows only its unitName, a product
        // with an empty subLevelName shows "Unit <unitNo>" over its unitName, and any other shows
        // its unitName over its subLevelName.
        if (video.unitName.equals("Purchase Whole App")) {
            holder.unitNumber.setText(video.unitName);
            holder.unitName.setVisibility(View.GONE);
        } else if (video.subLevelName.equals("")) {
            holder.unitNumber.setText("Unit " + video.unitNo);
            holder.unitName.setText(video.unitName);
            holder.unitName.setVisibility(View.VISIBLE);
        } else {
            holder.unitNumber.setText(video.unitName);
            holder.unitName.setText(video.subLevelName);
            holder.unitName.setVisibility(View.VISIBLE);
        }

        // An owned row is drawn white with a checkbox and an arrow and hides its price; any other
        // row falls to the final branch and is drawn in the locked colours with the buy icon and a
        // price.
        if (video.sku.equals("free") || (prefs.contains(video.sku))) {
            holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            holder.unitNumber.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.unitName.setTextColor(ContextCompat.getColor(context, R.color.dark_grey_2));
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
        } else if (video.sku.equals("free") && (!prefs.contains(video.sku))) {

        } else {
            holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_buy_now));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.locked_background));
            holder.unitNumber.setTextColor(ContextCompat.getColor(context, R.color.locked_text));
            holder.unitName.setTextColor(ContextCompat.getColor(context, R.color.locked_text));
            holder.arrowIcon.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);

            // A price stored under "<sku>_price" takes precedence over the product's own price.
            if (prefs.contains(video.sku + "_price")) {
                // The "$0" default is not reached here, because the key is checked first.
                holder.price.setText(prefs.getString(video.sku + "_price", "$0"));
            } else {
                holder.price.setText(video.price);
            }
        }
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((LevelHeaderViewHolder) viewHolder).title.setText(items.get(position).levelName);
    }

    @Override
    public final long getHeaderId(int position) {
        // Only the levelName's second character is used, so levels sharing it share one header.
        // For "Beginner" the id is 'e', which is 101. A levelName shorter than 5 characters
        // throws here.
        return items.get(position).levelName.subSequence(0, 5).charAt(1);
    }

    static final class LevelHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public LevelHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_header_title);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView unitNumber;
        public TextView unitName;
        public TextView price;
        public ImageView checkIcon;
        public ImageView arrowIcon;
        public CardView cardView;

        public ItemViewHolder(View paramView) {
            super(paramView);
            cardView = (CardView) paramView.findViewById(R.id.card_view);
            unitNumber = (TextView) paramView.findViewById(R.id.tv_unit_number);
            unitName = (TextView) paramView.findViewById(R.id.tv_unit_name);
            price = (TextView) paramView.findViewById(R.id.tv_price);
            checkIcon = (ImageView) paramView.findViewById(R.id.iv_check);
            arrowIcon = (ImageView) paramView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Reports a single tap on a RecyclerView child as that child's adapter position, without
     * taking touch events away from the list.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        GestureDetector gestureDetector;
        private OnItemClickListener listener;


        public RecyclerTouchListener(Context paramContext, OnItemClickListener listener) {
            this.listener = listener;
            // The detector answers true only for the single-tap-up gesture, so presses, flings and
            // scrolls never count as a click.
            this.gestureDetector = new GestureDetector(paramContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onSingleTapUp(MotionEvent paramMotionEvent) {
                    return true;
                }
            });
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            // The callback fires only when a child lies under the touch point, a listener is set
            // and the event completes a single tap.
            if ((view != null) && (listener != null) && (gestureDetector.onTouchEvent(event))) {
                listener.onItemClick(recyclerView.getChildAdapterPosition(view));
            }
            // Returning false means this listener never intercepts, so the RecyclerView keeps
            // scrolling and its children keep their own touches, and onTouchEvent below is never
            // needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Receives the adapter position of the tapped row.
         */
        public interface OnItemClickListener {
            void onItemClick(int pos);
        }
    }

}
