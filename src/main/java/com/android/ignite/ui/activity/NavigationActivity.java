/*
 * Runs a one-time guide: a ViewPager shows one page per PAGE_IMAGES entry, each with an image and
 * a caption from the navigation_texts array, and the start button appears only on the last page.
 * Tapping the button stores hasShowNav, opens FragmentMainActivity and finishes this activity. The
 * page count comes from PAGE_IMAGES alone; captions are matched by index and may be fewer than the
 * pages.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.http.BaseActivity;

/**
 * 引导页：第一次启动时显示，翻到最后一页点“立即体验”进入主界面
 * <p>
 * Once done, the pref "hasShowNav" is true, so the splash goes straight to
 * {@link FragmentMainActivity} from then on.
 */
public class NavigationActivity extends BaseActivity {

    /**
     * 每页的图片
     */
    private static final int[] PAGE_IMAGES = new int[]{R.drawable.navigation_page1,
            R.drawable.navigation_page2, R.drawable.navigation_page3};

    ViewPager viewPager;
    View startView;
    /**
     * Captions are loaded in findViews; instantiateItem reads them by page index.
     */
    String[] pageTexts;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_navigation);
    }

    @Override
    protected void findViews() {
        viewPager = findView(R.id.viewPager);
        startView = findView(R.id.start);
        pageTexts = getResources().getStringArray(R.array.navigation_texts);
    }

    @Override
    protected void setEvents() {
        startView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Runs on each page change; with three images, only position 2 shows the start button.
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示进入按钮
                startView.setVisibility(position == PAGE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initDatas() {
        viewPager.setAdapter(new GuidePagerAdapter());
        // The start button's initial state is set here rather than waiting for a page change, and
        // it shows at once only when there is a single page.
        startView.setVisibility(PAGE_IMAGES.length == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            toMainPage();
        }
    }

    /**
     * 记录引导页已看过，进入主界面
     */
    private void toMainPage() {
        ConfigPrefs.put(this, "hasShowNav", true);
        Intent intent = new Intent(this, FragmentMainActivity.class);
        // CLEAR_TOP closes activities above an existing FragmentMainActivity in the task, and
        // finish takes the guide off the back stack so that Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so a view matches its key object by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.navigation_page_item, container, false);
            ImageView imageView = (ImageView) page.findViewById(R.id.nav_image);
            TextView textView = (TextView) page.findViewById(R.id.nav_text);
            imageView.setImageResource(PAGE_IMAGES[position]);
            // A missing caption shows as empty text instead of causing an index error.
            textView.setText(position < pageTexts.length ? pageTexts[position] : "");
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
