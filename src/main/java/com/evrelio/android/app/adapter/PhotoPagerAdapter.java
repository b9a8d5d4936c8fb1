/*
 * Pager adapter for a photo viewer. Each page inflates seephoto_item and loads one photo URI
 * string into a SimpleDraweeView, reusing pages through a holder stored in the view's tag. Taps on
 * the image go to the adapter's own onClick, which forwards the tapped view to the
 * OnPhotoClickListener from the constructor. Taps elsewhere on the page are absorbed by a no-op
 * listener.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片adapter
 *
 */
public class PhotoPagerAdapter extends InfinitePagerAdapter implements View.OnClickListener {

    private Context context;

    private List<String> photos;

    private OnPhotoClickListener listener;

    public PhotoPagerAdapter(Context context, ArrayList<String> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null photo list means zero pages.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.seephoto_item, parent, false);
            viewHolder = new PhotoViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }
        viewHolder.imageView.setImageURI(photos.get(position));
        // Even a no-op listener makes the page clickable. A tap outside the image is therefore
        // consumed here and does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The adapter itself is the listener for every page's image. Only the view is passed on,
        // not the position.
        viewHolder.imageView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        listener.onPhotoClick(v);
    }

    class PhotoViewHolder {
        SimpleDraweeView  imageView;

        public PhotoViewHolder(View convertView) {
            imageView = (SimpleDraweeView) convertView.findViewById(R.id.top_image);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(View v);
    }

}
