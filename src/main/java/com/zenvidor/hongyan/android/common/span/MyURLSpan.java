/*
 * A link span that takes its colours from app resources and, when tapped, opens a helper or
 * activity chosen by the URL's prefix, or a web view of one fixed page at a chosen fragment.
 * onSpanTouch tracks a pressed flag, fires onClick on release and invalidates the TextView so
 * updateDrawState repaints with the pressed or normal colour. The span is Parcelable: URLSpan
 * writes the URL first, then this class writes its colours and flags.
 */
package com.zenvidor.hongyan.android.common.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditinfoActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.AccountSafeActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;

public class MyURLSpan extends URLSpan implements View.OnLongClickListener, SpanTouchListener {

    /**
     * Rebuilds spans through the Parcel constructor, which restores colours without needing a
     * Context.
     */
    public static final Parcelable.Creator<MyURLSpan> CREATOR = new Parcelable.Creator<MyURLSpan>() {
        public MyURLSpan createFromParcel(Parcel in) {
            return new MyURLSpan(in);
        }

        public MyURLSpan[] newArray(int size) {
            return new MyURLSpan[size];
        }
    };

    private int linkColor;
    private int linkColorPressed;
    private boolean pressed = false;
    private boolean clickable = true;

    public MyURLSpan(Context context, String url) {
        super(url);

        // Colours are resolved once here and then travel with the span through the parcel.
        linkColor = ContextCompat.getColor(context, R.color.link_color);
        linkColorPressed = ContextCompat.getColor(context, R.color.link_color_light);
    }

    public int getSpanTypeId() {
        return super.getSpanTypeId();
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        Context context = widget.getContext();

        // Prefixes are checked in order with startsWith; a URL that matches none does nothing.
        if (url.startsWith("com.zenvidor.fate.android.opa://")) {
            CustomerServiceHelper.open(context);
        } else if (url.startsWith("com.zenvidor.fate.android.opb://")) {
            EditinfoActivity.launchWithOptions(context, null, false, true);
        } else if (url.startsWith("com.zenvidor.fate.android.opc://")) {
            EditinfoActivity.launch(context, null);
        } else if (url.startsWith("com.zenvidor.fate.android.opd://")) {
            AccountSafeActivity.launch(context);
        } else if (url.startsWith("com.zenvidor.fate.android.pba://")) {
            // The four web-view cases differ only in the fragment appended after buildUrl: #1, #2,
            // #3 and #5.
            String content = WebviewActivity.buildUrl("http://app.example/bangzhushuoming") + "#1";
            WebviewActivity.launch(context, content);
        } else if (url.startsWith("com.zenvidor.fate.android.pbb://")) {
            String content = WebviewActivity.buildUrl("http://app.example/bangzhushuoming") + "#2";
            WebviewActivity.launch(context, content);
        } else if (url.startsWith("com.zenvidor.fate.android.pbc://")) {
            String content = WebviewActivity.buildUrl("http://app.example/bangzhushuoming") + "#3";
            WebviewActivity.launch(context, content);
        } else if (url.startsWith("com.zenvidor.fate.android.pbd://")) {
            String content = WebviewActivity.buildUrl("http://app.example/bangzhushuoming") + "#5";
            WebviewActivity.launch(context, content);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (pressed) {
            ds.setColor(linkColorPressed);
        } else {
            ds.setColor(linkColor);
        }

        // Underlining is turned off in both states; only the colour shows the link.
        ds.setUnderlineText(false);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the URL via super, two ints, then two flag
     * bytes.
     */
    protected MyURLSpan(Parcel in) {
        super(in);
        this.linkColor = in.readInt();
        this.linkColorPressed = in.readInt();
        this.pressed = in.readByte() != 0;
        this.clickable = in.readByte() != 0;
    }

    /**
     * While clickable, every action is consumed, including moves. DOWN sets pressed, UP clears it
     * and clicks, and CANCEL clears it without clicking. The invalidate makes updateDrawState run
     * again with the new colour.
     */
    @Override
    public boolean onSpanTouch(MotionEvent event, TextView widget) {
        boolean handled = false;

        if (clickable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                pressed = false;
                performClick(widget);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            handled = true;
            widget.invalidate();
        }
        return handled;
    }

    /**
     * Routes straight to onClick, so it follows the same prefix checks.
     */
    public void performClick(TextView view) {
        onClick(view);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.linkColor);
        dest.writeInt(this.linkColorPressed);
        dest.writeByte(this.pressed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
    }
}
