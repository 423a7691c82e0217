/*
 * Pages a list of banner image paths in a ViewPager, one ImageView per page, and opens
 * Index_HtmlShow_Activity for the advert whose index matches the tapped page. banners and
 * advertList are filled separately, through addAll and addAlladvert, and are matched only by
 * position, so page i opens advertList entry i when one exists. The adapter serves as the click
 * listener of every page it creates.
 */
package com.valvotor.app.vc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;
import com.valvotor.app.model.bean.advertBean;
import com.valvotor.app.vc.activity.Index_HtmlShow_Activity;

import java.util.ArrayList;
import java.util.List;

public class Index_LunBoTu_Adapter extends PagerAdapter implements View.OnClickListener {
    private Activity activity;
    private boolean existHost;
    private List<String> banners;
    private ArrayList<advertBean> advertList = new ArrayList<advertBean>();

    public Index_LunBoTu_Adapter(){
        existHost = false;
        banners = new ArrayList<String>();
    }
    public Index_LunBoTu_Adapter(Activity activity, boolean existHost){
        super();
        this.activity = activity;
        this.existHost = existHost;
        this.banners = new ArrayList<String>();
    }

    /**
     * Replaces the banner paths and redraws the pager; a null list leaves the current banners in
     * place.
     */
    public void addAll(List<String> list) {
        if(list != null) {
            this.banners.clear();
            this.banners.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the adverts without notifying the pager, because adverts are read only when a page
     * is tapped.
     */
    public void addAlladvert(List<advertBean> list) {
        if(list != null) {
            this.advertList.clear();
            this.advertList.addAll(list);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView ((View)view);
    }


    public int getCount() {
        return this.banners == null ? 0 : this.banners.size();
    }

    @Override
    public View instantiateItem(View container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // onClick uses this position tag to find the matching advert.
        imageView.setTag(position);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(this);
        String imagPath = banners.get(position);

        // Each page gets its own loader, built with the default image resource; the path is passed
        // as stored, with no host prefix.
        ImagLoader imageLoader = new ImagLoader(container.getContext(), R.mipmap.defaultimage);
        imageLoader.showPic(imagPath, imageView);

        ((ViewPager) container).addView (imageView, 0);
        return imageView;
    }


    public boolean isViewFromObject(View view, Object object) {
        // The object that instantiateItem returns is the page view itself, so a plain identity
        // check is enough.
        return view == object;
    }

    @Override
    public void onClick(View view) {
        if(view.getTag() != null){
            Integer tag = (Integer)view.getTag();
            // A tapped page with no matching advert does nothing. With two adverts, page 2 fails
            // the test 2 < 2 and nothing opens.
            if(tag < this.advertList.size()){
                Intent intent = new Intent(activity, Index_HtmlShow_Activity.class);
                intent.putExtra("type", "index");
                intent.putExtra("id", this.advertList.get(tag).getId());
                this.activity.startActivity(intent);
            }
        }
    }
}
