/*
 * Lists groups of search categories, one SearchCatesetView per group. onCreateViewHolder builds
 * each view in code and gives it the category click listener held at that moment, so
 * setCategoryClickListener must be called before rows are created to reach them. onBindViewHolder
 * hands the group to the holder, which fills in title, icon, tag titles and the group itself.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrelio.android.app.entity.SearchCategoryEntity;
import com.evrelio.android.app.entity.SearchCatesetEntity;
import com.evrelio.android.app.util.ResourceUtils;
import com.evrelio.android.app.widget.SearchCatesetView;

import java.util.ArrayList;
import java.util.List;

public class SearchCatesetAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SearchCatesetEntity> catesets;
    private SearchCatesetView.OnCategoryClickListener categoryClickListener;

    public SearchCatesetAdapter(Context context, List<SearchCatesetEntity> catesets) {
        this.context = context;
        this.catesets = catesets;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return null == catesets ? 0 : catesets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchCatesetView catesetView = new SearchCatesetView(context);
        // The listener is copied onto the view only here, so views created before a later
        // setCategoryClickListener call keep the older listener.
        catesetView.setOnCategoryClickListener(categoryClickListener);
        CatesetViewHolder holder = new CatesetViewHolder(catesetView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CatesetViewHolder catesetHolder = (CatesetViewHolder)holder;
        catesetHolder.bind(catesets.get(position));
    }

    public void setCategoryClickListener(SearchCatesetView.OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    private class CatesetViewHolder extends RecyclerView.ViewHolder {

        private SearchCatesetEntity catesetEntity;
        private SearchCatesetView catesetView;

        public CatesetViewHolder(View itemView) {
            super(itemView);

            // The cast holds because onCreateViewHolder always passes a SearchCatesetView.
            catesetView = (SearchCatesetView)itemView;
        }

        private void refreshView() {
            catesetView.setCatesetTitle(catesetEntity.getCatesetTitle());
            // The icon is looked up by a resource name built from the group type; type 2 gives
            // "search_type_2".
            catesetView.setCatesetIcon(ResourceUtils.getDrawable("search_type_" + catesetEntity.getCatesetType()));
            List<SearchCategoryEntity> categories = catesetEntity.getCategoryList();
            List<String> titles = new ArrayList<String>();
            // Tags follow the order of the category list, one title for each category.
            for(SearchCategoryEntity category : categories) {
                titles.add(category.getCateTitle());
            }
            catesetView.setTags(titles);
            catesetView.setCateset(catesetEntity);
        }

        public void bind(SearchCatesetEntity catesetEntity) {
            // The entity is stored first because refreshView reads only this field.
            this.catesetEntity = catesetEntity;
            refreshView();
        }

    }

}
