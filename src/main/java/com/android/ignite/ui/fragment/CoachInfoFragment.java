/*
 * Shows a coach's profile: a tag grid, intro text, a five-star average score and a short preview
 * of recent reviews fetched from the server. onCreateView reads the User from the fragment
 * arguments, binds every view, wires the "see all" row, then calls initCoachInfo, which starts the
 * review request and fills the other sections at once. The review section starts hidden, and the
 * network callback fills commentLayout and reveals it only when at least one review comes back.
 * Both a review row and the "see all" row open CourseCommentsListActivity with the coach uid and
 * "coach" as the source.
 */
package com.android.ignite.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.CoachTagAdapter;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.DianPingResponseEntity;
import com.android.ignite.ui.activity.course.CourseCommentsListActivity;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CoachInfoFragment extends BaseFragment {

    NoScrollGridView tagGridView;
    private TextView coachInfoTv;
    private TextView scoreView;
    private TextView star1View;
    private TextView star2View;
    private TextView star3View;
    private TextView star4View;
    private TextView star5View;
    private TextView tagTv;
    private ArrayList<TextView> stars = new ArrayList<TextView>();
    TextView commentsView ;
    LinearLayout commentLayout;
    View lookAllCommentLayout;
    View hasCommentLayout;
    /**
     * Set by the one-argument constructor and again from the arguments in onCreateView, so a
     * fragment the framework rebuilds through the no-argument constructor still gets its user.
     */
    User user;
    public CoachInfoFragment() {
    }

    /**
     * Stores the user both in the field and as a Serializable argument under User.USER;
     * onCreateView relies on that argument being present.
     */
    public CoachInfoFragment(User user){
        this.user = user;
        Bundle args = new Bundle();
        args.putSerializable(User.USER, user);
        setArguments(args);
    }
    /**
     * Asks for page 1 with a count of 2 reviews for this coach's uid, so only a short preview is
     * built here; the full list is left to CourseCommentsListActivity.
     */
    private void getCommentData() {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("coach_uid", user.getUid());
        reqMap.put("page", 1);
        reqMap.put("count", 2);
        SignedHttpClient.requestGetWithParamsDefault("trade/dianping/query", reqMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // Returns without touching any views while the section field is unset or the
                // fragment has left its screen.
                if (hasCommentLayout == null || !isAdded())
                    return;
                DianPingResponseEntity response = gson.fromJson(result, DianPingResponseEntity.class);
                if (response != null) {
                    // An empty review list hides the whole section, which also keeps the "see all"
                    // row hidden.
                    if (response.data.data.size() == 0) {
                        hasCommentLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        int size = 0;
                        // Clears earlier rows so a second response does not stack rows on top of
                        // old ones.
                        commentLayout.removeAllViews();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // One LayoutParams object, sized from the star dimension, is shared by
                        // every star ImageView in every row; its right margin of 10 pixels is set
                        // inside the loop below.
                        size = (int) getResources().getDimension(R.dimen.course_list_star_width);
                        LinearLayout.LayoutParams sizeLayout = new LinearLayout.LayoutParams(size, size);
                        for (int i = 0; i < response.data.data.size(); i++) {
                            DianPingResponseEntity.CommentEntity comment = response.data.data.get(i);
                            // Inflated with no parent; the row gets its width and height from
                            // params when it is added to commentLayout.
                            View itemView = getActivity().getLayoutInflater().inflate(R.layout.course_comment_item, null);
                            CircularImageView photoImg = ViewFinder.findViewCached(itemView, R.id.photoImg);
                            TextView nameTv = ViewFinder.findViewCached(itemView, R.id.nameTv);
                            TextView dateTv = ViewFinder.findViewCached(itemView, R.id.dateTv);
                            TextView contentTv = ViewFinder.findViewCached(itemView, R.id.contentTv);
                            LinearLayout starLayout = ViewFinder.findViewCached(itemView, R.id.starLayout);
                            // The avatar is requested at 40dp in pixels for both sides, for
                            // example 120 by 120 on a screen with density 3.
                            int imgSize = DensityUtils.dpToPx(getContext(), 40);
                            final String avatarUrl = ApiUrls.getImageUrl(comment.avatar, imgSize, imgSize);
                            // The default portrait covers both loading and failure, and tagging
                            // the request with the activity groups it with that activity's other
                            // Picasso loads.
                            MyPicasso.getInstance(getContext()).load(avatarUrl).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(getActivity()).into(photoImg);

                            View authImg = ViewFinder.findViewCached(itemView, R.id.authImg);
                            // The coach badge wins when both flags are 1; with neither flag the
                            // badge view is removed from the layout.
                            if (comment.is_coach == 1) {
                                authImg.setVisibility(View.VISIBLE);
                                authImg.setBackgroundResource(R.drawable.icon_auth_coach);
                            } else if (comment.is_expert == 1) {
                                authImg.setVisibility(View.VISIBLE);
                                authImg.setBackgroundResource(R.drawable.daren);
                            } else {
                                authImg.setVisibility(View.GONE);
                            }
                            nameTv.setText(comment.nickname);
                            contentTv.setText(comment.content);
                            contentTv.setMaxLines(2);
                            sizeLayout.rightMargin = 10;
                            dateTv.setText(DateUtil.formateDate(comment.created_time, "yyyy-MM-dd"));
                            // A score of exactly zero is treated as no rating and hides the star
                            // row instead of drawing five empty stars.
                            if (comment.score == 0.0) {
                                starLayout.setVisibility(View.GONE);
                            } else {
                                starLayout.removeAllViews();
                                starLayout.setVisibility(View.VISIBLE);
                                double score = comment.score;
                                // full stars, then one half star for any fraction, then empty stars up to five
                                int star = (int) Math.floor(score);
                                // Worked example: a score of 3.5 gives 3 full, ceil(0.5) = 1 half
                                // and 1 empty star; 3.2 also gives a half star; 4.0 gives 4 full,
                                // 0 half, 1 empty. A score above 5 makes emptyStar negative, so
                                // that loop adds nothing.
                                int halfStar = (int) Math.ceil(score - star);
                                int emptyStar = 5 - star - halfStar;
                                for (int j = 0; j < star; j++) {
                                    ImageView img = new ImageView(getActivity());
                                    img.setBackgroundResource(R.drawable.courselist_star_full);
                                    starLayout.addView(img, sizeLayout);
                                }
                                for (int j = 0; j < halfStar; j++) {
                                    ImageView img = new ImageView(getActivity());
                                    img.setBackgroundResource(R.drawable.courselist_star_half);
                                    starLayout.addView(img, sizeLayout);
                                }
                                for (int j = 0; j < emptyStar; j++) {
                                    ImageView img = new ImageView(getActivity());
                                    img.setBackgroundResource(R.drawable.courselist_star_empty);
                                    starLayout.addView(img, sizeLayout);
                                }
                            }
                            // Tapping any preview row opens the same full comment list as the "see
                            // all" row.
                            itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), CourseCommentsListActivity.class);
                                    // The uid is turned into a String by concatenation, matching
                                    // the extra sent from onClick.
                                    intent.putExtra("coach_id", user.getUid() + "");
                                    intent.putExtra("from", "coach");
                                    startActivity(intent);
                                }
                            });
                            commentLayout.addView(itemView, params);
                        }
                        hasCommentLayout.setVisibility(View.VISIBLE);
                        lookAllCommentLayout.setVisibility(View.VISIBLE);
                        // The label uses the total count reported by the server, not the number of
                        // rows shown here.
                        commentsView.setText("查看全部" + response.data.count + "条");
                    }
                }
            }
        });
    }

    /**
     * The review request is started first and finishes later on its own; the tag, intro and score
     * sections below are filled at once.
     */
    private void initCoachInfo() {
        getCommentData();
        // The tag label is shown or hidden together with the grid, so a coach without tags shows
        // neither.
        if (user.coach_info.tags != null && user.coach_info.tags.size() > 0) {
            tagGridView.setVisibility(View.VISIBLE);
            tagTv.setVisibility(View.VISIBLE);
            tagGridView.setAdapter(new CoachTagAdapter(getActivity(), user.coach_info.tags));
        } else {
            tagGridView.setVisibility(View.GONE);
            tagTv.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(user.coach_info.intro)) {
            coachInfoTv.setVisibility(View.GONE);
        } else {
            coachInfoTv.setVisibility(View.VISIBLE);
            coachInfoTv.setText(user.coach_info.intro);
        }

        // The coach score arrives as a String; Double.parseDouble throws NumberFormatException on
        // non-numeric text and NullPointerException on null.
        initStarView(Double.parseDouble(user.coach_info.score));
    }

    /**
     * Draws the coach's average on the five fixed star views and the score label.
     */
    private void initStarView(double score) {
        if (score > 0) {
            // The pattern keeps one decimal place, for example 3.67 shows as 3.7; zero or a
            // negative score clears the label.
            DecimalFormat formater = new DecimalFormat("##0.0");
            String ScoreStr = getString(R.string.score_argument, formater.format(score));
            scoreView.setText(ScoreStr);
        } else {
            scoreView.setText("");
        }

        // Each branch handles one whole-number band: stars below the band are full, the star for
        // the band is half when the fraction is at least .5 and empty otherwise, and the rest are
        // empty. For 3.6 the score < 4 branch gives three full, a half fourth and an empty fifth
        // star, while 3.2 leaves the fourth empty, unlike the comment rows, which show a half star
        // for any fraction. Any score of 5 or more lights all five.
        if (score < 1) {
            if (score < 0.5) {
                star1View.setBackgroundResource(R.drawable.ic_star_normal);
            }else{
                star1View.setBackgroundResource(R.drawable.ic_star_highhighted2);
            }
            star2View.setBackgroundResource(R.drawable.ic_star_normal);
            star3View.setBackgroundResource(R.drawable.ic_star_normal);
            star4View.setBackgroundResource(R.drawable.ic_star_normal);
            star5View.setBackgroundResource(R.drawable.ic_star_normal);
        } else if (score < 2) {
            star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
           if(score<1.5){
               star2View.setBackgroundResource(R.drawable.ic_star_normal);
           }else{
               star2View.setBackgroundResource(R.drawable.ic_star_highhighted2);
           }
            star3View.setBackgroundResource(R.drawable.ic_star_normal);
            star4View.setBackgroundResource(R.drawable.ic_star_normal);
            star5View.setBackgroundResource(R.drawable.ic_star_normal);
        } else if (score < 3) {
            star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
            if(score<2.5){
                star3View.setBackgroundResource(R.drawable.ic_star_normal);
            }else{
                star3View.setBackgroundResource(R.drawable.ic_star_highhighted2);
            }
            star4View.setBackgroundResource(R.drawable.ic_star_normal);
            star5View.setBackgroundResource(R.drawable.ic_star_normal);
        } else if (score < 4) {
            star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
            if(score<3.5){
                star4View.setBackgroundResource(R.drawable.ic_star_normal);
            }else{
                star4View.setBackgroundResource(R.drawable.ic_star_highhighted2);
            }
            star5View.setBackgroundResource(R.drawable.ic_star_normal);
        } else if (score < 5) {
            star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
            if(score<4.5){
                star5View.setBackgroundResource(R.drawable.ic_star_normal);
            }else{
                star5View.setBackgroundResource(R.drawable.ic_star_highhighted2);
            }
        } else {
            star1View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star2View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star3View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star4View.setBackgroundResource(R.drawable.ic_star_highhighted);
            star5View.setBackgroundResource(R.drawable.ic_star_highhighted);
        }

    }


    /**
     * Routes taps on the "see all" row to this fragment's onClick, which sorts them by view id.
     */
    private void setEnevnt(){
        lookAllCommentLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        // Only lookAllCommentLayout is handled; taps from any other view id fall through and do
        // nothing.
        switch(v.getId()){
            case R.id.lookAllCommentLayout:
                Intent intent = new Intent(getActivity(), CourseCommentsListActivity.class);
                intent.putExtra("coach_id",user.getUid()+"");
                intent.putExtra("from","coach");
                startActivity(intent);
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the user from the arguments rather than trusting the field, because a rebuilt
        // fragment only has what was saved in its arguments.
        user = (User) getArguments().getSerializable(User.USER);
        // Inflated with a null root, so layout parameters on the layout's root element are not
        // applied from here.
        View view = inflater.inflate(R.layout.layout_coach_info, null);
        tagGridView = ViewFinder.findViewCached(view, R.id.tagGridView);
        coachInfoTv = ViewFinder.findViewCached(view, R.id.coachInfoTv);

        scoreView = ViewFinder.findViewCached(view, R.id.score);
        star1View = ViewFinder.findViewCached(view, R.id.star1);
        star2View = ViewFinder.findViewCached(view, R.id.star2);
        star3View = ViewFinder.findViewCached(view, R.id.star3);
        star4View = ViewFinder.findViewCached(view, R.id.star4);
        star5View = ViewFinder.findViewCached(view, R.id.star5);
        tagTv = ViewFinder.findViewCached(view, R.id.tagTv);
        stars.add(star1View);
        stars.add(star2View);
        stars.add(star3View);
        stars.add(star4View);
        stars.add(star5View);

        commentsView = (TextView) view.findViewById(R.id.comments);
        commentLayout = ViewFinder.findViewCached(view, R.id.commentLayout);
        lookAllCommentLayout = ViewFinder.findViewCached(view, R.id.lookAllCommentLayout);
        hasCommentLayout = ViewFinder.findViewCached(view,R.id.hasCommentLayout);
        // Kept hidden until the review callback finds at least one review, so the section never
        // appears empty.
        hasCommentLayout.setVisibility(View.GONE);
        // Views must be bound before initCoachInfo runs, because it writes to them at once and its
        // network callback writes to the review views later.
        setEnevnt();
        initCoachInfo();
        return view;
    }

}
