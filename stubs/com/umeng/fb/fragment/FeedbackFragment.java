// Stand-in for Umeng feedback (com.umeng.fb), which cannot be had: the feedback conversation view.
// It shows the conversation's replies, kept in memory for the app's process (there is no feedback
// server), and a box to add one. Its views carry the ids the Umeng layout gives them
// (umeng_fb_contact_title, discard, umeng_fb_send_content), looked up in the app's resources.
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackFragment extends Fragment {
    private static final String ARG_CONVERSATION_ID = "conversation_id";
    /** Replies of each conversation, by conversation id. */
    private static final Map<String, List<String>> REPLIES = new HashMap<String, List<String>>();

    private TextView repliesView;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    private List<String> replies() {
        String id = getArguments() == null ? null : getArguments().getString(ARG_CONVERSATION_ID);
        List<String> list = REPLIES.get(id);
        if (list == null) {
            list = new ArrayList<String>();
            REPLIES.put(id, list);
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        Button discard = new Button(context);
        discard.setId(id(context, "discard"));
        discard.setText("返回");
        titleBar.addView(discard);
        TextView contactTitle = new TextView(context);
        contactTitle.setId(id(context, "umeng_fb_contact_title"));
        contactTitle.setText("联系方式");
        titleBar.addView(contactTitle);
        root.addView(titleBar);

        repliesView = new TextView(context);
        root.addView(repliesView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText content = new EditText(context);
        content.setId(id(context, "umeng_fb_send_content"));
        content.setHint("请输入您的反馈");
        inputBar.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = content.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    replies().add(text);
                    content.setText("");
                    refresh();
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);

        refresh();
        return root;
    }

    /** Shows the conversation's replies again. */
    public void refresh() {
        if (repliesView == null) {
            return;
        }
        repliesView.setText(TextUtils.join("\n", replies()));
    }

    /**
     * Ids are found by name in the app's resources, where Umeng inflates its own layout; a name
     * the app lacks gives 0, so that view gets no id.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
