/*
 * Fragment page that shows a text for the chosen capture mode, picture or video, and does no
 * camera work of its own. The host switches modes with changeToTakePhoto and changeToRecordVideo,
 * which update isTakePhoto and the text. The host is told through the callback once the view
 * exists.
 */
package com.android.ignite.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.R;

/**
 * 拍照/录视频页（PhotoAndVideoActivity 的第二页）
 * <p>
 * Taking a picture or recording needs the device's camera, which this build does not drive: the
 * page is a plain view that says so, for the mode chosen (picture or video).
 * The argument "photo" (crop after taking a picture) is kept as given.
 */
public class RecordVideoAndPicFragment extends BaseFragment {

    /**
     * true 拍照模式，false 录视频模式
     */
    public boolean isTakePhoto = true;

    /**
     * Read from the "photo" argument, true when that key is missing; stays false when there are no
     * arguments at all.
     */
    boolean isCrop;
    TextView modeTv;
    VideoRegisterCallback callback;

    /**
     * 页面建好后通知宿主
     */
    public interface VideoRegisterCallback {
        void register();
    }

    public void setCallback(VideoRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_record_video_pic, container, false);
        modeTv = findView(R.id.modeTv);
        if (getArguments() != null) {
            isCrop = getArguments().getBoolean("photo", true);
        }
        showMode();
        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the page's views exist when register is called; a callback
        // set later is never called.
        if (callback != null) {
            callback.register();
        }
    }

    public void changeToTakePhoto() {
        isTakePhoto = true;
        showMode();
    }

    public void changeToRecordVideo() {
        isTakePhoto = false;
        showMode();
    }

    /**
     * 返回键：没有正在进行的拍摄，不需要处理
     */
    public void onBackPressed() {
    }

    private void showMode() {
        // Guards mode changes made before onCreateView; the current mode is still shown when the
        // view is built.
        if (modeTv != null) {
            modeTv.setText(isTakePhoto ? R.string.take_photo_no_camera : R.string.record_video_no_camera);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
