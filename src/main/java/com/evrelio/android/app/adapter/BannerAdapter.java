/*
 * Pager adapter for advertisement banners shown in an endless-scrolling pager. Each page inflates
 * banner_item and loads the entry's large picture into a Fresco SimpleDraweeView; tapping the page
 * hands the entry's target URL to UrlRouter. Pages are recycled through a holder stored in the
 * view's tag. The ad list is held by reference, so changes the caller makes to it show up on the
 * next getView.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.AdListEntity;
import com.evrelio.android.app.route.UrlRouter;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends InfinitePagerAdapter {

    private Context context;
    /**
     * Held by reference from the constructor. A null list is allowed and makes getItemCount report
     * zero pages.
     */
    private List<AdListEntity> ads;

    public BannerAdapter(Context context, ArrayList<AdListEntity> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BannerViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.banner_item, parent, false);
            viewHolder = new BannerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BannerViewHolder) convertView.getTag();
        }
        // Indexes ads directly with position, so position must lie within 0 to getItemCount()-1.
        viewHolder.imageView.setImageURI(ads.get(position).getMaxPic());
        // The listener is set again on every call because a recycled view would otherwise keep the
        // click handler, and the captured position, of the page it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty target URL opens nothing, so a banner without a link stays inert when
                // tapped.
                if (!"".equals(ads.get(position).getTargetUrl())) {
                    UrlRouter.open(ads.get(position).getTargetUrl());
                }
            }
        });

        return convertView;
    }

    class BannerViewHolder {
        SimpleDraweeView imageView;

        public BannerViewHolder(View convertView) {

            imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.top_image);

        }

    }

}
