/*
 * Shows a four-page swipeable intro. Three dot images track pages 0 to 2. On the last page the
 * dots are hidden and an enter button appears; it opens MainHomeActivity with isFirst set and
 * closes this screen. The page views are built once in initView, and the pager adapter only adds
 * and removes those same instances.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.skzq.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 引导页
 */
public class GuideViewActivity extends FragmentActivity {


    private ViewPager    viewPager;
    private ImageView    page1_iv, page2_iv, page3_iv;
    private LinearLayout pageNum_ll;
    private ImageView enterBtn_iv;
    private int[] imgIds = new int[]{R.drawable.guide_img1,R.drawable.guide_img2,R.drawable.guide_img3,R.drawable.guide_img4};
    /**
     * Holds one prebuilt view per image. Its length follows imgIds, so the adapter count and the
     * array indexes stay in step.
     */
    private ImageView[] imageViews = new ImageView[imgIds.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideview);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.guideView_viewPager);
        pageNum_ll = (LinearLayout) findViewById(R.id.guideView_pageNum_ll);
        page1_iv = (ImageView) findViewById(R.id.guideView_page1_iv);
        page2_iv = (ImageView) findViewById(R.id.guideView_page2_iv);
        page3_iv = (ImageView) findViewById(R.id.guideView_page3_iv);
        enterBtn_iv = (ImageView) findViewById(R.id.guideView_enterBtn_iv);

        for (int i = 0; i < imgIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageViews[i] = imageView;
            imageView.setBackgroundResource(imgIds[i]);
        }
        // The adapter hands out the cached ImageView for each position and uses that view as its
        // page key, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return imgIds.length;
            }

            // Removes the cached view from the pager without discarding it, so instantiateItem can
            // add the same instance again.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(imageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(imageViews[position]);
                return imageViews[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                case 0:
                    page1_iv.setImageResource(R.drawable.guide_selected);
                    page2_iv.setImageResource(R.drawable.guide_uncheck);
                    break;
                case 1:
                    page1_iv.setImageResource(R.drawable.guide_uncheck);
                    page2_iv.setImageResource(R.drawable.guide_selected);
                    page3_iv.setImageResource(R.drawable.guide_uncheck);
                    break;
                // Page 2 shows the dot row again and hides the button, for a swipe back from page
                // 3.
                case 2:
                    page2_iv.setImageResource(R.drawable.guide_uncheck);
                    page3_iv.setImageResource(R.drawable.guide_selected);
                    pageNum_ll.setVisibility(View.VISIBLE);
                    enterBtn_iv.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    enterBtn_iv.setVisibility(View.VISIBLE);
                    pageNum_ll.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // The button is visible only on page 3. REORDER_TO_FRONT brings an existing home screen
        // forward, and this intro is finished after the launch.
        enterBtn_iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideViewActivity.this, MainHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("isFirst", true);
                startActivity(intent);
                finish();
            }
        });
    }
    
    @Override
    public void onResume() {
    	// Reports page start and end for this screen to MobclickAgent, paired with onPause.
    	super.onResume();
    	MobclickAgent.onPageStart("引导页");
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("引导页");
    	MobclickAgent.onPause(this);
    }
}
