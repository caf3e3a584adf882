/*
 * Pages through the image_urls extra with a ViewPager. Its inline adapter builds one ImageView per
 * page, loads the URL through ImageLoader, and removes the view when the pager drops it. Each page
 * finishes the activity on tap, and the pager starts at image_index.
 */
package com.zenvidor.hongyan.android.function.mine.view.pictureview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.ArrayList;

/**
 * The user's photos full screen, one a page (extra image_urls), opened at image_index; a tap
 * closes it.
 */
public class ImagePagerActivity extends IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // The list extra must be present, because getCount calls size on it.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                ImageLoader.getInstance().displayImage(urls.get(position), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // instantiateItem must add the view itself and return it as the page key, which
                // isViewFromObject compares by identity.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Defaults to the first page; ViewPager clamps an index past the end.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
