/*
 * Shows a swipeable full-screen preview of the shared media list from PhotoFragment. It starts at
 * the page given by the "position" extra and titles each page as "index/total". Each page inflates
 * one layout: images get a scaled bitmap, while videos get a poster, a sized texture view, a seek
 * bar and play controls tied to the view's media callbacks. Playing views are registered in
 * ExtraUtil.videos by file path so that starting one can stop the others, and page changes, the
 * finish button and onPause stop all of them. The finish button sends an image to cropping or a
 * video to posting, then closes the preview.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.ui.fragment.PhotoFragment;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.http.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览
 */
public class PreviewImageActivity extends BaseActivity {

	/**
	 * Reads PhotoFragment's static list instead of taking items from the intent, so the pager
	 * shows whatever that list holds when the adapter reads it.
	 */
	ArrayList<PhotoFragment.PhotoEntity> list = PhotoFragment.allList;
	/**
	 * Index of the shown page: it starts from the "position" extra, changes with each page swipe,
	 * and picks the entity the finish button acts on.
	 */
	int currentPosition;
	private ViewPager viewPager;
	TextView titleTv;
	/**
	 * Screen width in pixels, set in setLayout; it is the page width, the bitmap decode bound and
	 * the base for the video height.
	 */
	private int sw;
	private LayoutInflater inflater;

	class ViewPagerAdapter extends PagerAdapter{

		/**
		 * Sets up one video page: controls start hidden and disabled until the media is prepared,
		 * the texture view is sized, the seek bar and media callbacks are bound, and the starting
		 * page auto-plays once.
		 */
		private void initVideoViews(final int position,View v,final PhotoFragment.PhotoEntity entity){
			final VideoPlayTextureView videoView = (VideoPlayTextureView) ViewFinder.findViewCached(v, R.id.textureView);
			final ImageView playImg = (ImageView) ViewFinder.findViewCached(v, R.id.playImg);
			final View controllerLayout = ViewFinder.findViewCached(v, R.id.controllerLayout);
			final ImageView controllerPlayImg = (ImageView) ViewFinder.findViewCached(v, R.id.controllerPlayImg);
			final TextView playTimeTv = (TextView) ViewFinder.findViewCached(v, R.id.playTimeTv);
			TextView totalTimeTv = (TextView) ViewFinder.findViewCached(v, R.id.totalTimeTv);
			final SeekBar seekBar = (SeekBar) ViewFinder.findViewCached(v, R.id.seekBar);
			final PhotoView photoImg = (PhotoView) ViewFinder.findViewCached(v, R.id.photoImg);
			final View videoLayout = ViewFinder.findViewCached(v, R.id.videoLayout);
			// The tap area and seek bar stay disabled until OnPrepareListener enables them, so the
			// controls cannot act on an unprepared player.
			videoLayout.setEnabled(false);
			controllerLayout.setVisibility(View.GONE);
			playTimeTv.setText("00:00");
			seekBar.setEnabled(false);
			videoView.setControllView(controllerLayout);

			// The seek bar counts in the unit of entity.duration, which the posting intent labels
			// seconds; seeks multiply by 1000 to get the player's milliseconds.
			seekBar.setMax(entity.duration);
			ViewGroup.LayoutParams params = videoView.getLayoutParams();
			params.width = sw;
			// Height follows the video's aspect ratio: sw 1080 and a 1920x1080 video give a ratio
			// of about 1.778 and a height of (int)(1080/1.778) = 607. If either side is 0, the
			// view falls back to a square.
			if(entity.width!=0&&entity.height!=0){
			    float ratio = (float)entity.width/entity.height;
			    params.height = (int)(sw/ratio);
			}else{
			    params.height = sw;
			}
			videoView.setLayoutParams(params);

			// Poster from entity.imagePath, shown until OnPlayListener hides it.
			photoImg.setImageBitmap(BitmapUtils.decodeFileScaled(entity.imagePath, sw, sw));
			videoView.setSeekbar(seekBar);
			totalTimeTv.setText(DateUtil.getMinAndSecStr(entity.duration));
			final VideoPlayTextureView videoView1 = videoView;
			final ImageView playImg1 = playImg;
			final ImageView controllerPlayImg1 = controllerPlayImg;
			final View v2 = videoLayout;
			final TextView playTimeTv1 = playTimeTv;
			// progress is one adapter field shared by every page; it is reset each time a page is
			// built and written by whichever seek bar moves.
			progress = 0;
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Applies the last value recorded by onProgressChanged, in milliseconds, and
					// resumes the playback that onStartTrackingTouch paused.
					seekBar.setProgress(progress);
					videoView1.getMediaPlayer().seekTo(progress*1000);
					videoView1.play();
					videoView1.getMediaPlayer().seekTo(progress*1000);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					videoView1.pause();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Qualified because the parameter of the same name would otherwise shadow the
					// adapter field.
					ViewPagerAdapter.this.progress = progress;
					playTimeTv1.setText(DateUtil.getMinAndSecStr(progress));
				}
			});
			videoView.setSeekbar(seekBar);
			videoView.reset();
			videoView.setMediaStateLitenser(new VideoPlayTextureView.MediaStateLitenser() {

				@Override
				public void OnPrepareListener() {
					videoView1.play();
					seekBar.setEnabled(true);
					videoView1.setControllViewVisibility(View.VISIBLE);
					v2.setEnabled(true);
				}

				@Override
				public void OnPlayListener() {
					controllerPlayImg1.setImageResource(R.drawable.video_controller_pause);
					playImg1.setVisibility(View.GONE);
					photoImg.setVisibility(View.GONE);
					videoView1.setVisibility(View.VISIBLE);
					videoView1.setKeepScreenOn(true);
				}

				@Override
				public void OnPauseListener() {
					playImg1.setVisibility(View.VISIBLE);
					controllerPlayImg1.setImageResource(R.drawable.video_controller_play);
					videoView1.setKeepScreenOn(false);
				}

				@Override
				public void OnDownLoadingListener() {
				}

				@Override
				public void OnCompletionListener() {
					videoView1.reset();
					playImg1.setVisibility(View.VISIBLE);
					seekBar.setProgress(0);
					controllerPlayImg1.setImageResource(R.drawable.video_controller_play);
					videoView1.setKeepScreenOn(false);
				}
			});
			// Tapping the video area toggles the controller, based on the controller layout's
			// current visibility.
			videoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(controllerLayout.getVisibility()==View.VISIBLE){
						videoView1.setControllViewVisibility(View.GONE);
					}else{
						videoView1.setControllViewVisibility(View.VISIBLE);
					}
				}
			});

			// Shared by the large play icon and the controller button, so both go through the same
			// state checks.
			class PlayClick implements View.OnClickListener{

				final VideoPlayTextureView videoView;
				final ImageView playImg;
				final PhotoFragment.PhotoEntity entity;
				public PlayClick(VideoPlayTextureView videoView, ImageView playImg,PhotoFragment.PhotoEntity entity) {
					this.videoView = videoView;
					this.playImg = playImg;
					this.entity = entity;
				}
				@Override
				public void onClick(View v) {
					// Taps during preparation are ignored and a playing video is paused. Otherwise
					// this view is registered under its path, the other players are stopped, and
					// the video either resumes from PAUSE or is prepared from the file without
					// looping.
					if(videoView.getMediaState()==VideoPlayTextureView.MediaState.PREPARE){
					}else if(videoView.getMediaPlayer().isPlaying()){
						playImg.setVisibility(View.VISIBLE);
						videoView.pause();
					}else{
						playImg.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						// Either branch leaves the path mapped to this view, replacing any view an
						// earlier instance of the page stored for it.
						if(!ExtraUtil.videos.containsKey(entity.filePath)){
							ExtraUtil.videos.put(entity.filePath, videoView);
						}else{
							ExtraUtil.videos.remove(entity.filePath);
							ExtraUtil.videos.put(entity.filePath, videoView);
						}
						ExtraUtil.stopAllExcept(entity.filePath);
						videoView.playImg = playImg;
						if(videoView.getMediaState()==VideoPlayTextureView.MediaState.PAUSE){
							videoView.play();
						}else{
							videoView.setLooping(false);
							videoView.prepare(entity.filePath);
						}
					}
				}
			}

			PlayClick click = new PlayClick(videoView, playImg, entity);
			playImg.setOnClickListener(click);
			controllerPlayImg.setOnClickListener(click);

			// Only the page at the starting position qualifies; clearing the flag before posting
			// keeps a rebuilt page from scheduling a second start.
			if(currentPosition == position&&isDefaultPlay){
				isDefaultPlay = false;//默认播放当前视频，界面显示后再播放，且只默认播放一次
				videoView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Registers the view so that later page changes and other plays can stop
						// it.
						videoView.prepare(entity.filePath);
						if(!ExtraUtil.videos.containsKey(entity.filePath)){
							ExtraUtil.videos.put(entity.filePath, videoView);
						}else{
							ExtraUtil.videos.remove(entity.filePath);
							ExtraUtil.videos.put(entity.filePath, videoView);
						}
					}
				}, 500);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call builds a fresh page; the returned view itself is the key that
			// isViewFromObject compares.
			View v = inflater.inflate(R.layout.layout_preview, null);
			PhotoView iv = (PhotoView) ViewFinder.findViewCached(v, R.id.photoImg);
			RelativeLayout videoLayout = (RelativeLayout) ViewFinder.findViewCached(v, R.id.videoLayout);
			PhotoFragment.PhotoEntity entity = list.get(position);
			// Anything not tagged as an image is treated as video; the photo view stays visible to
			// serve as the poster.
			if(entity.fileType==MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE){
				iv.setVisibility(View.VISIBLE);
				videoLayout.setVisibility(View.GONE);
				iv.setImageBitmap(BitmapUtils.decodeFileScaled(entity.filePath, sw, sw));
			}else{
				iv.setVisibility(View.VISIBLE);
				videoLayout.setVisibility(View.VISIBLE);
				initVideoViews(position,v, list.get(position));
			}
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		int progress = 0;
	}
	/**
	 * True until the starting page's video has been scheduled to auto-play.
	 */
	private boolean isDefaultPlay = true;

	@Override
	protected void setEvents() {
		findView(R.id.backLayout).setOnClickListener(this);
		findView(R.id.commitTv).setOnClickListener(this);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stops the registered players on each swipe by passing "-1" instead of a file
				// path, then updates the title; for example, position 2 of 5 items shows "3/5".
				ExtraUtil.stopAllExcept("-1");
				currentPosition = position;
				titleTv.setText(currentPosition + 1 + "/" + list.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void findViews() {
		viewPager = (ViewPager) findView(R.id.viewPager);
		titleTv = (TextView)findView(R.id.titleTv);
		// Relies on setLayout having already set currentPosition.
		titleTv.setText(currentPosition + 1 + "/" + list.size());
	}

	@Override
	protected void initDatas() {
		viewPager.setAdapter(new ViewPagerAdapter());
		// Jumps to the starting page; currentPosition was already set to 0 if no position extra
		// was given.
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commitTv:// 完成
			PhotoFragment.PhotoEntity entity = list.get(currentPosition);
			if(entity.fileType==MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE){
				// Reuses the incoming intent, so its extras travel on to the crop screen together
				// with the new one.
				Intent in = getIntent();
				in.setClass(baseAct, CropImageActivity.class);
				in.putExtra("image-path", entity.filePath);
				startActivity(in);
			}else{
			    // 52428800 bytes is 50 x 1024 x 1024. An oversized video only shows a toast and
			    // leaves the preview open, because break skips finish().
			    if(entity.size>52428800L){
			        showToast("Sorry，视频太大，无法上传，请压缩至50M以下~");
			        break;
			    }else{
			        // Stops playback before handing the file to the posting screen.
			        ExtraUtil.stopAllExcept("-1");
			        Intent intent = getIntent();
			        intent.setClass(baseAct, PostVideoActivity.class);
			        intent.putExtra("path", entity.filePath);
			        intent.putExtra("totalTime", entity.duration);//单位：秒
			        intent.putExtra("width", entity.width);
			        intent.putExtra("height", entity.height);
			        startActivity(intent);
			    }
			}
			// Closes the preview after either hand-off.
			finish();
			break;
		case R.id.backLayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_preview_image);
		// A missing extra yields -1, which maps to the first page.
		currentPosition = getIntent().getIntExtra("position", -1);
		if(currentPosition==-1){
		    currentPosition = 0;
		}
		// Both inflater and sw are needed by the adapter when it builds pages.
		inflater = LayoutInflater.from(baseAct);
		sw = DensityUtils.getScreenWidth(baseAct);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by starting the crop or posting screen, stops the
		// players and finishes this activity.
		ExtraUtil.stopAllExcept("-1");
		baseAct.finish();
	}
}
