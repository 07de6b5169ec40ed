/*
 * Hosts a two-page ViewPager with three tabs: choosing a photo, taking a picture and recording
 * video. Page 0 is PhotoFragment. Page 1 is one RecordVideoAndPicFragment that switches between
 * photo and video mode, so the second and third tabs both map to page 1. The tab colors and
 * dividers are rewritten on every page change and tab click to match the page and the fragment's
 * mode. An isToVideo extra asks to open in video mode: the fragment's register callback moves the
 * pager to page 1, and onPageSelected then forces the video tab once and clears the flag.
 */
package com.android.ignite.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.ui.fragment.PhotoFragment;
import com.android.ignite.ui.fragment.RecordVideoAndPicFragment;
import com.android.ignite.utils.http.BaseFragmentActivity;

public class PhotoAndVideoActivity extends BaseFragmentActivity {

    private View photoLayout;
    private View takePicLayout;
    private View videoLayout;
    ViewPager viewPager;
    TextView photoTv;
    TextView takePicTv;
    TextView videoTv;
    View photoDivider;
    View takePicDivider;
    View videoDivider;
    int normalColor;
    int selectColor;
    private PhotoFragment photoFragment;
    RecordVideoAndPicFragment recordVideoAndPicFragment;
    /**
     * Read from the Intent in setLayout and cleared the first time page 1 is selected, so later
     * visits follow the fragment's own mode.
     */
    boolean isToVideo;
    /**
     * Moves the pager to page 1 only while isToVideo is still set. It is attached in initDatas and
     * again in onAttachFragment, so a fragment the manager restores after recreation also gets it.
     */
    private final RecordVideoAndPicFragment.VideoRegisterCallback videoRegisterCallback =
            new RecordVideoAndPicFragment.VideoRegisterCallback() {
                @Override
                public void register() {
                    if(isToVideo){
                        viewPager.setCurrentItem(1);
                    }
                }
            };

    @Override
    protected void setLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photoandvideo);
        // findViews uses these colors for the initial tab state, so they must be resolved before
        // it runs.
        selectColor=getResourceColor(R.color.orange);
        normalColor=getResourceColor(R.color.light_gray);

        isToVideo=getIntent().getBooleanExtra("isToVideo",false);
    }

    @Override
    protected void findViews() {
        viewPager = (ViewPager) findView(R.id.viewPager);
        photoLayout = findView(R.id.photoLayout);
        takePicLayout = findView(R.id.takePicLayout);
        videoLayout = findView(R.id.videoLayout);
        photoTv = (TextView) findView(R.id.photoTv);
        takePicTv = (TextView) findView(R.id.takePicTv);
        videoTv = (TextView) findView(R.id.videoTv);
        photoDivider = findView(R.id.photoDivider);
        takePicDivider = findView(R.id.takePicDivider);
        videoDivider = findView(R.id.videoDivider);
        // Starts with the photo tab selected, which matches page 0.
        photoTv.setTextColor(selectColor);
        takePicTv.setTextColor(normalColor);
        videoTv.setTextColor(normalColor);
        photoDivider.setVisibility(View.VISIBLE);
        takePicDivider.setVisibility(View.INVISIBLE);
        videoDivider.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setEvents() {
        photoLayout.setOnClickListener(this);
        takePicLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position==0) {
                    photoTv.setTextColor(selectColor);
                    takePicTv.setTextColor(normalColor);
                    videoTv.setTextColor(normalColor);
                    photoDivider.setVisibility(View.VISIBLE);
                    takePicDivider.setVisibility(View.INVISIBLE);
                    videoDivider.setVisibility(View.INVISIBLE);
                }else{
                    // On page 1 the highlighted tab follows the fragment's isTakePhoto. In video
                    // mode the fragment is also told to switch, so the mode and the tab agree.
                    if(recordVideoAndPicFragment.isTakePhoto) {
                        photoTv.setTextColor(normalColor);
                        takePicTv.setTextColor(selectColor);
                        videoTv.setTextColor(normalColor);
                        photoDivider.setVisibility(View.INVISIBLE);
                        takePicDivider.setVisibility(View.VISIBLE);
                        videoDivider.setVisibility(View.INVISIBLE);
                    }else {
                        photoTv.setTextColor(normalColor);
                        takePicTv.setTextColor(normalColor);
                        videoTv.setTextColor(selectColor);
                        photoDivider.setVisibility(View.INVISIBLE);
                        takePicDivider.setVisibility(View.INVISIBLE);
                        videoDivider.setVisibility(View.VISIBLE);
                        recordVideoAndPicFragment.changeToRecordVideo();
                    }
                    // A pending isToVideo request overrides the choice above whatever isTakePhoto
                    // says, and is consumed here.
                    if(isToVideo){
                        isToVideo=false;
                        photoTv.setTextColor(normalColor);
                        takePicTv.setTextColor(normalColor);
                        videoTv.setTextColor(selectColor);
                        photoDivider.setVisibility(View.INVISIBLE);
                        takePicDivider.setVisibility(View.INVISIBLE);
                        videoDivider.setVisibility(View.VISIBLE);
                        recordVideoAndPicFragment.changeToRecordVideo();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initDatas() {
        photoFragment = new PhotoFragment();
        // Both fragments are created before the adapter is set, because getItem returns these
        // instances rather than creating new ones.
        recordVideoAndPicFragment = new RecordVideoAndPicFragment();
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        recordVideoAndPicFragment.setCallback(videoRegisterCallback);


        // Defaults to true when the extra is absent. The same Bundle is given to both fragments
        // under "photo".
        boolean isCrop=getIntent().getBooleanExtra("isCrop",true);

        Bundle arguments = new Bundle();
        arguments.putBoolean("photo", isCrop);
        photoFragment.setArguments(arguments);
        recordVideoAndPicFragment.setArguments(arguments);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RecordVideoAndPicFragment) {
            ((RecordVideoAndPicFragment) fragment).setCallback(videoRegisterCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photoLayout:
                viewPager.setCurrentItem(0);
                break;
            // setCurrentItem does not fire onPageSelected when page 1 is already showing, so the
            // tab state is set here directly. When the pager does move, these lines run after
            // onPageSelected and have the last word.
            case R.id.takePicLayout:
                viewPager.setCurrentItem(1);
                photoTv.setTextColor(normalColor);
                takePicTv.setTextColor(selectColor);
                videoTv.setTextColor(normalColor);
                photoDivider.setVisibility(View.INVISIBLE);
                takePicDivider.setVisibility(View.VISIBLE);
                videoDivider.setVisibility(View.INVISIBLE);
                recordVideoAndPicFragment.changeToTakePhoto();
                break;
            // Mirrors the take-picture case but selects the video tab and switches the fragment to
            // recording.
            case R.id.videoLayout:
                viewPager.setCurrentItem(1);
                photoTv.setTextColor(normalColor);
                takePicTv.setTextColor(normalColor);
                videoTv.setTextColor(selectColor);
                photoDivider.setVisibility(View.INVISIBLE);
                takePicDivider.setVisibility(View.INVISIBLE);
                videoDivider.setVisibility(View.VISIBLE);
                recordVideoAndPicFragment.changeToRecordVideo();
                break;
        }
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: the photo picker and the shared camera fragment.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? photoFragment : recordVideoAndPicFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as changed when the adapter
            // is notified, so the fragments are instantiated again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After recreation the manager returns the restored fragments, so the fields follow them.
            if (position == 0) {
                photoFragment = (PhotoFragment) item;
            } else {
                recordVideoAndPicFragment = (RecordVideoAndPicFragment) item;
            }
            return item;
        }
    }

    @Override
    public void onBackPressed() {

        // On the camera page, the fragment's onBackPressed runs first. The default back handling
        // still runs afterwards in either case.
        if(viewPager.getCurrentItem()==1){
            recordVideoAndPicFragment.onBackPressed();
        }
        super.onBackPressed();

    }

    /**
     * Request codes kept as public static fields: 1 for the gallery and 2 for video.
     */
    public static int GALLERY_REQUESTCODE=1;
    public static int VIDEO_REQUESTCODE=2;
}
