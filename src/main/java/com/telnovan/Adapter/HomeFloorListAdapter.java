/*
 * Shows the home page's floor images as fixed-size squares in a RecyclerView. Each item view is a
 * plain ImageView built in code, and Glide loads the image for each item. A click is reported
 * through the listener set with setOnItemClickListener, with the holder's current adapter
 * position.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnovan.InfoItem.HomeItem;

import java.util.ArrayList;

/**
 * Horizontal strip of floor images on the home page. A tap reports the item's position in the
 * list given to the constructor.
 */
public class HomeFloorListAdapter extends RecyclerView.Adapter<HomeFloorListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<HomeItem> arrayList;
    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public HomeFloorListAdapter(Context context, ArrayList<HomeItem> arrayList) {
        mContext = context;
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are in dp scaled by density: at density 3 the tile is 360 px square with 12 px
        // margins.
        float density = mContext.getResources().getDisplayMetrics().density;
        int margin = (int) (4 * density);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams((int) (120 * density), (int) (120 * density));
        lp.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(lp);
        // The ImageView itself is the item view, and the ViewHolder constructor relies on this
        // when it casts.
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(mContext).load(arrayList.get(position).getImageUrl()).into(holder.image);
        // A new listener is set on each bind, replacing the one left by the previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after inserts or removals; NO_POSITION means the holder is being
                // removed, and that click is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(holder.itemView, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
