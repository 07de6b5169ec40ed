/*
 * A TextView for a hot comment. When the text holds '#', it is shown as HTML with #topic# pairs in
 * orange and its spans tappable through LinkMovementMethodExt with the given handler. Otherwise it
 * is shown as plain text with the movement method unchanged.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.framework.widget.LinkMovementMethodExt;

import java.util.Stack;

public class HotCommentTextView extends TextView{

	public HotCommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public HotCommentTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotCommentTextView(Context context) {
		super(context);
	}
	
	public void set(String comments, Handler handler){
		if(comments.contains("#")){
			// The text is escaped inside parse, so the font tags that parse adds are the only
			// markup.
			setText(Html.fromHtml(parse(comments)));
			// No comment object is passed, only the handler and this view.
			setMovementMethod(LinkMovementMethodExt.getInstance(handler, CharacterStyle.class, null, this));
		}else{
			setText(comments);
		}
	}
	
	// wraps each #topic# pair in a highlight font tag
	private String parse(String text){
		// Every character other than '#' is escaped one at a time, so an escaped entity never
		// holds a '#' that could be mistaken for a marker. Example: "#run# ok" becomes "<font
		// color='#FF5A00'>#run#</font> ok". An odd number of '#' leaves the last font tag unclosed
		// instead of falling back to the raw text.
		Stack<Character> stack = new Stack<Character>();
		char[] bytes = text.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (char b : bytes) {
			if(b == '#'){
				if(stack.isEmpty()){
					stack.push(b);
					sb.append("<font color='#FF5A00'>").append(b);
				}else{
					stack.pop();
					sb.append(b).append("</font>");
				}
			}else{
				sb.append(TextUtils.htmlEncode(String.valueOf(b)));
			}
		}
		return sb.toString();
	}
}
