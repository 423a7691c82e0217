/*
 * Shows a full-screen pager of images from URLs passed in the intent, opening at a given index and
 * showing a "current/total" label. The start position is pushed far into the pager, and setIndex
 * maps any pager position back to a real image with a modulo.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.common.util.SystemBarUtils;
import com.valvotor.app.vc.adapter.ImageAdapter;

import java.util.LinkedList;
import java.util.List;

public class ImgLookActivity extends BaseActivity {
    private ViewPager imageview_detail;
    private TextView textview_index;
    private int index = 0;
    public Context context;
    private String[] imageUrls;


    private List<String> imageUrlList = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_look);
        context=this;
        imageUrls = getIntent().getStringArrayExtra("imageUrls");
        for (int i = 0; i < imageUrls.length; i++) {
            imageUrlList.add(imageUrls[i]);
        }

        // Offsetting by length times 100 starts the pager far from zero so the user can also swipe
        // backwards; the modulo in setIndex undoes the offset. For example, with 3 URLs and index
        // 1 the pager starts at 301.
        index = getIntent().getExtras().getInt("index") + imageUrls.length * 100;
        imageview_detail = (ViewPager) findViewById(R.id.imageview_detail);
        textview_index = (TextView) findViewById(R.id.textview_index);
        ImageAdapter imageAdapter = new ImageAdapter(this, imageUrlList);
        imageview_detail.setAdapter(imageAdapter);
        imageview_detail.setCurrentItem(index);
        setIndex(index);

        // A click on the pager closes the viewer.
        imageview_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("debug", "click---->");
                finish();
            }
        });

        imageview_detail
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageSelected(int arg0) {
                        setIndex(imageview_detail.getCurrentItem());
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
        SystemBarUtils.applyKitKatTranslucency(this, R.color.black_normal);
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the viewer.
     */
    public void back(View v) {
        this.finish();
    }

    /**
     * 设置页码
     */
    private void setIndex(int i) {
        // Reduces the pager position to a 1-based image number, for example 301 with 3 images
        // gives 301 % 3 + 1 = 2, shown as "2/3".
        textview_index.setText(i % imageUrlList.size() + 1 + "/" + imageUrlList.size());
    }
}
