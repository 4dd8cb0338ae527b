/*
 * Builds a scrollable vertical list inside a focusable PopupWindow, adds one text entry per action
 * item, and shows the window below an anchor. Each entry's click handler closes the window and
 * then reports the item's id to whatever listener is set at that moment.
 */
package com.lorsanix.android.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A pop-up at an anchor view that lists its action items, icon and title, in the order added.
 * A tap on an item closes the pop-up and hands the item's id to the listener.
 */
public class QuickAction {

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(track);
        // The last argument makes the window focusable, so it takes key events such as back while
        // it is open.
        window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with outside-touchable, so that a touch outside the window
        // dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem item) {
        // This is 12 dp in pixels, so at density 2.0 it is 24 px. It is used for the padding on
        // all sides and for the gap between icon and title.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView entry = new TextView(context);
        entry.setText(item.title);
        entry.setTextColor(Color.BLACK);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setPadding(padding, padding, padding, padding);
        entry.setCompoundDrawablePadding(padding);
        entry.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // The listener is read at tap time, so it may be set after the items are added;
                // with none set, a tap only closes the window.
                if (listener != null) {
                    listener.onMenuAction(item.id);
                }
            }
        });
        track.addView(entry);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public interface OnActionItemClickListener {
        void onMenuAction(int id);
    }
}
