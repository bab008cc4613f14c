/*
 * Shows categories, each as an icon and a name, in a RecyclerView and turns single taps on rows
 * into position callbacks. onCreateViewHolder inflates single_item_level rows whose views
 * CategoryViewHolder looks up once. onBindViewHolder fills them and reads the icon from the app
 * assets on every bind. RecyclerItemClickListener is attached to the RecyclerView separately and
 * hands the tapped row's adapter position to an OnItemClickListener.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.Category;

import java.io.InputStream;
import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter {
	
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Category> categories;
	
	public CategoryAdapter(Context context, ArrayList<Category> categories) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.categories = categories;
	}

	@Override
	public final int getItemCount() {
		return categories.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = inflater.inflate(R.layout.single_item_level, viewGroup, 
				false);
		return new CategoryViewHolder(view);
	}

	/**
	 * The icon is decoded from "Icon/" plus the category's thumbImage each time a row is bound,
	 * including when a recycled holder is reused; a failed load sets a null drawable.
	 */
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		((CategoryViewHolder)viewHolder).icon.setImageDrawable(
				loadIcon("Icon/" + categories.get(position).thumbImage));
		((CategoryViewHolder)viewHolder).name.setText((categories.get(
				position)).name);
	}
	
	
	/**
	 * Caches the row's icon and name views so binding does not search the layout again.
	 */
	static final class CategoryViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView name;
		
	public CategoryViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
			name = (TextView) itemView.findViewById(R.id.tv_category_name);
		}
	}
	
	// loads icon drawable from assets
	private Drawable loadIcon(String assetName) {
		InputStream inputStream = null;
		Drawable icon = null;

		// Any failure to open or decode prints the stack trace and returns null; the stream is
		// closed in the finally block either way.
		try {
			inputStream = context.getAssets().open(assetName);
			icon = Drawable.createFromStream(inputStream, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception exception) {
				}
			}
		}
		return icon;
	}
	
	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	    private OnItemClickListener listener;
		private GestureDetector gestureDetector;

	    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, 
	    		final OnItemClickListener listener) {
	        
	    	this.listener = listener;
	    	
	        this.gestureDetector = new GestureDetector(context, 
	        		new GestureDetector.SimpleOnGestureListener() {
	            // Returning true makes gestureDetector.onTouchEvent report true for the tap-up
	            // event, which is what triggers onItemClick in onInterceptTouchEvent.
	            @Override
	            public boolean onSingleTapUp(MotionEvent e) {
	                return true;
	            }

	            @Override
	            public final void onLongPress(MotionEvent e) {
	                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
	                if (child != null && listener != null) {
	                    recyclerView.getChildAdapterPosition(child);
	                }
	            }
	        });
	    }

	    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
	        View childView = view.findChildViewUnder(e.getX(), e.getY());
	        // Every event over a row is fed to the detector, and only a completed single tap fires
	        // the callback. getChildAdapterPosition can give RecyclerView.NO_POSITION for a row
	        // not yet laid out or being removed.
	        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
	        	listener.onItemClick(view.getChildAdapterPosition(childView));
	        }
	        // Never intercepts, so scrolling and the rows' own touch handling carry on unchanged.
	        return false;
	    }

	    @Override public void onTouchEvent(RecyclerView view, MotionEvent e) {
	    }

	    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	    }
	}

}
