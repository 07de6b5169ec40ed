/*
 * Collects a one-to-five star score and an optional text review for the appointment whose id
 * arrives in the APPOINT_ID extra, and submits them in the background. Preset phrase chips are
 * fetched from the server into the flow layout; tapping one appends its text to or removes it from
 * the comment box, and clickFlow records each chip's selected state in its R.id.flag tag. The post
 * button goes through baseHandler as SUBMIT_COMMENT, where the length is checked before an
 * AsyncTask calls AppointApi.submitScore and, on success, returns the score to the caller.
 * doCreate must call init before requesting phrases, because the response handler uses flowLayout
 * and contentText.
 */
package com.android.ignite.ui.activity.appoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.api.AppointApi;
import com.android.ignite.ui.customView.FlowLayout;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AppointCommentActivity extends BaseActivity {

    /**
     * Intent extra key for the appointment id; when the extra is missing, appoint_id becomes -1.
     */
    public static final String APPOINT_ID = "APPOINT_ID";

    /**
     * Sent to baseHandler by the post button and handled in handleMessage.
     */
    private static final int SUBMIT_COMMENT = 100;

    /**
     * Stars in display order; a star's list index plus one is the score it sets.
     */
    private ArrayList<TextView> stars = new ArrayList<>();
    private TextView star1View, star2View, star3View, star4View, star5View;
    /**
     * Current rating, set only by initStar; it starts at 5 because init selects star5View.
     */
    int score;
    int appoint_id;
    EditText contentText;
    FlowLayout flowLayout;

    /**
     * Toggles only the tapped chip: the loop visits every child but changes just the one equal to
     * v. A null flag counts as unselected, and the negated flag is written to both the inner text
     * view and the container, so the container's click listener reads the new state on the next
     * tap. A newly selected chip turns orange; a deselected one returns to the dark stroke and
     * light gray text.
     */
    final void clickFlow(View v) {
        int count = flowLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) flowLayout.getChildAt(i).findViewById(R.id.text);
            Object flag = textView.getTag(R.id.flag);
            boolean hasChose = flag == null ? false : (Boolean) flag;
            if (v == flowLayout.getChildAt(i)) {

                textView.setTag(R.id.flag, !hasChose);
                v.setTag(R.id.flag, !hasChose);

                if (!hasChose) {
                    textView.setBackgroundResource(R.drawable.oval_orange_stroke);
                    textView.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    textView.setBackgroundResource(R.drawable.oval_dark_stroke);
                    textView.setTextColor(getResources().getColor(R.color.main_light_gray));
                }
            }
        }

    }

    private void getTradeDianpingCommonText() {

        // Expects data.texts to be an array of objects with a "text" field; each becomes a chip
        // carrying its JSON object in the R.id.data tag. If data or texts is missing, the
        // resulting exception is caught below and no chips are added.
        SignedHttpClient.requestGet("trade/dianping/common_text", new JsonResponseHandler() {
            @Override
            public void onSuccess(String str) {
                try {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    JSONObject obj = new JSONObject(str);
                    obj = obj.optJSONObject("data");
                    JSONArray array = obj.optJSONArray("texts");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject textJson = array.getJSONObject(i);
                        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.text, flowLayout, false);
                        TextView textView = (TextView) layout.findViewById(R.id.text);
                        textView.setText(textJson.optString("text"));
                        layout.setTag(R.id.data, textJson);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject jsonObject = (JSONObject) v.getTag(R.id.data);

                                String text = contentText.getText().toString();
                                if (TextUtils.isEmpty(text)) {
                                    text = "";
                                }
                                // If the box lacks the phrase, it is appended only when the chip
                                // is not already selected, comma-separated: box "Great" plus
                                // phrase "On time" becomes "Great,On time".
                                if (!text.contains(jsonObject.optString("text"))) {
                                    Object flag = v.getTag(R.id.flag);
                                    if ((flag == null ? true : !(Boolean) flag)) {
                                        if (TextUtils.isEmpty(text)) {
                                            text = jsonObject.optString("text");
                                        } else {
                                            text = text + "," + jsonObject.optString("text");
                                        }
                                    }
                                } else {
                                    // Removes the phrase when it starts the text or follows a
                                    // comma, and ends the text or precedes a comma, then strips a
                                    // leading comma. Removing "B" from "A,B,C" matches ",B" and
                                    // gives "A,C"; removing "A" gives ",B,C", then "B,C".
                                    // Pattern.quote makes regex characters in the phrase match
                                    // literally.
                                    text = text.replaceAll("(,|^)" + Pattern.quote(jsonObject.optString("text"))
                                            + "((?=,)|$)", "").replaceAll("^,", "");
                                }
                                // Text containing "<" is parsed as HTML before being shown.
                                if (text.contains("<")) {
                                    contentText.setText(Html.fromHtml(text));
                                } else {
                                    contentText.setText(text);
                                }
                                // Moves the cursor to the end so further typing continues after
                                // the inserted phrase.
                                contentText.setSelection(contentText.getText().length());

                                // Runs after the text update, because the branch above read the
                                // chip's flag as it was before this tap.
                                clickFlow(v);
                            }
                        });
                        flowLayout.addView(layout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void init() {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(this);

        star1View = (TextView) findViewById(R.id.start1);
        star2View = (TextView) findViewById(R.id.start2);
        star3View = (TextView) findViewById(R.id.start3);
        star4View = (TextView) findViewById(R.id.start4);
        star5View = (TextView) findViewById(R.id.start5);

        star1View.setOnClickListener(this);
        star2View.setOnClickListener(this);
        star3View.setOnClickListener(this);
        star4View.setOnClickListener(this);
        star5View.setOnClickListener(this);

        stars.add(star1View);
        stars.add(star2View);
        stars.add(star3View);
        stars.add(star4View);
        stars.add(star5View);

        contentText = (EditText) findViewById(R.id.content);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);

        // Default rating is five, with all stars highlighted.
        initStar(star5View);
    }

    private void initStar(View tapStar) {
        // Tapping star3View gives flagIndex 2 and score 3; the post-increment compares before
        // adding, so stars 0 to 2 are highlighted and 3 to 4 are plain.
        int flagIndex = stars.indexOf(tapStar);
        score = flagIndex + 1;
        int index = 0;
        for (TextView star : stars) {
            if (index++ <= flagIndex) {
                star.setBackgroundResource(R.drawable.ic_star_highhighted);
            } else {
                star.setBackgroundResource(R.drawable.ic_star_normal);
            }
        }
    }


    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_appoint_comment);
        // -1 if the extra is absent; it is passed unchanged to submitScore.
        appoint_id = getIntent().getIntExtra(APPOINT_ID, -1);
        init();

        getTradeDianpingCommonText();

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == SUBMIT_COMMENT) {
            final String content = contentText.getText().toString();

            //字数检测
            if (!TextUtils.isEmpty(content) && content.length() < 10) {
                String showToast = getString(R.string.appoint_comment_min_length);
                baseHandler.obtainMessage(TOAST, showToast).sendToTarget();
                return;
            } else if (content.length() > 150) {
                String showToast = getString(R.string.appoint_comment_max_length);
                baseHandler.obtainMessage(TOAST, showToast).sendToTarget();
                return;
            }

            // Paired with dismissDialog in onPostExecute, which runs on both outcomes.
            showDialog();

            new AsyncTask<Void, Void, Result>() {
                @Override
                protected Result doInBackground(Void... params) {
                    // Only the catch block changes this result; when submitScore returns normally,
                    // the result is returned as constructed.
                    Result result = new Result();
                    try {
                        String message = TextUtils.isEmpty(content) ? "" : content;
                        AppointApi.submitScore(score, appoint_id, message);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        // Any IOException maps to the network-error string; other exceptions have
                        // their message resolved through TextViewUtil.getString.
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else {
                            result.setResult(TextViewUtil.getString(AppointCommentActivity.this, e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    dismissDialog();
                    if (result.isSuccess()) {
                        String showToast = getString(R.string.comment_success);
                        baseHandler.obtainMessage(TOAST, showToast).sendToTarget();
                        // Reuses the launching intent as the result and adds the chosen rating
                        // under "score".
                        Intent intent = getIntent();
                        intent.putExtra("score", score);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        String errorMessage = (String) result.getResult();
                        baseHandler.obtainMessage(TOAST, errorMessage).sendToTarget();
                    }
                }
            }.execute();

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.start1:
            case R.id.start2:
            case R.id.start3:
            case R.id.start4:
            case R.id.start5:
                initStar(v);
                break;
            case R.id.post:
                // Submission goes through baseHandler, so validation and the network call start in
                // handleMessage.
                baseHandler.sendEmptyMessage(SUBMIT_COMMENT);
                break;

        }
    }
}
