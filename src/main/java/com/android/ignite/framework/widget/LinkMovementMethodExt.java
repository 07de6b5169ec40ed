/*
 * Sends taps on text spans of a chosen class to a Handler while other touches fall through to
 * normal link handling. getInstance keeps one shared instance and stores the Handler, span class
 * and extra object either on the given TextView's tag or, without a TextView, on that shared
 * instance. onTouchEvent turns the touch point into a character offset and looks for spans of the
 * configured class there. On ACTION_UP over such a span it posts a SpanResult with what 111. The
 * Handler is held weakly, so once it is collected no message is sent.
 */
package com.android.ignite.framework.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.ignite.R;

import java.lang.ref.WeakReference;

public class LinkMovementMethodExt extends LinkMovementMethod {

	/**
	 * Fallback settings for views without a Parameter tag; each getInstance call without a
	 * TextView overwrites them for every such view.
	 */
	private WeakReference<Handler> handlerWeakReference = null;
	private Class spanClass = null;
	private Object object = null;
	private static LinkMovementMethodExt sInstance;

	/**
	 * Per-view settings stored under the link_movement_method_data tag; as a non-static inner
	 * class it must be created through sInstance.new.
	 */
	class Parameter {
		private WeakReference<Handler> handlerWeakReference = null;
		private Class spanClass = null;
		private Object object = null;
	}

	public static MovementMethod getInstance( Handler _handler, 
							Class _spanClass, Object _obj, TextView textView) {

		if (sInstance == null) {
			sInstance = new LinkMovementMethodExt();
		}
		
		// With a TextView the settings stay on that view, so several views can share the one
		// instance with different handlers.
		if(textView != null) {
			Parameter parameter = sInstance.new Parameter();
			parameter.handlerWeakReference = new WeakReference<Handler>(_handler);
			parameter.spanClass = _spanClass;
			parameter.object = _obj;
			textView.setTag(R.id.link_movement_method_data, parameter);
		} else {
			sInstance.handlerWeakReference = new WeakReference<Handler>(_handler);
			sInstance.spanClass = _spanClass;
			sInstance.object = _obj;
		}
		
		return sInstance;
	}
	
	public static MovementMethod getInstance( Handler _handler, 
			  Class _spanClass, Object _obj) {
		return getInstance(_handler, _spanClass, _obj, null);
	}
	
    @Override
    public boolean onTouchEvent( TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
        	if (action == MotionEvent.ACTION_DOWN) {
        		// Reset on each press; it becomes true only when an ACTION_UP is delivered to the
        		// Handler as a span tap.
        		widget.setTag(R.id.link_movement_method_touch_event, false);
        	}
        	
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates, e.g. x 50 with left padding 10 and
            // scrollX 30 gives 50 - 10 + 30 = 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Object tagObj = widget.getTag(R.id.link_movement_method_data);
            Class span_class = spanClass;
            Handler _handler = null;
            if (handlerWeakReference != null) {
	            _handler = handlerWeakReference.get();
            }
            Object _object = object;
            // A Parameter tag on the view takes precedence over the shared fallback fields.
            if (tagObj != null && tagObj instanceof Parameter) {
            	span_class = ((Parameter)tagObj).spanClass;
            	_handler = ((Parameter)tagObj).handlerWeakReference.get();
            	_object = ((Parameter)tagObj).object;
            }
            
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns every span of span_class that covers the touched offset.
            Object[] spans = buffer.getSpans(off, off, span_class);
            if(spans.length != 0) {
            	SpanResult result = new SpanResult(spans, buffer);
            	result.setObj(_object);
	            if(action == MotionEvent.ACTION_UP) {
	                // The event is reported as not handled, without passing it to
	                // LinkMovementMethod.
	                if (_handler == null) {
	                	return false;
	                }
	            	Message message = _handler.obtainMessage();
	            	message.obj = result;
	            	message.what = 111;
	                message.sendToTarget();
	                widget.setTag(R.id.link_movement_method_touch_event, true);
	                return true;
	            }
            }
        }
        
        // Reached for other actions, for touches away from a matching span, and for ACTION_DOWN
        // over one.
        return super.onTouchEvent(widget, buffer, event);
    }

}
