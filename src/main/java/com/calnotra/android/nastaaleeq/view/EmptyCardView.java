/*
 * Fills a card shown when there is nothing to list. Binding sets the empty-message text. It shows
 * a recommendation text and a store button only while the device is offline, and attaches the
 * button's click listener only in that case. Child views are looked up by id and cached.
 */
package com.calnotra.android.nastaaleeq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaaleeq.ViewIds;
import com.calnotra.android.nastaaleeq.util.ConnectivityChecker;

import d.d.b.f;

import java.util.HashMap;

public final class EmptyCardView extends b.d.a.b_2 implements DataBindable {
    private HashMap _$_findViewCache;

    /**
     * The shorter constructors chain to the three-argument one, passing null attributes and a
     * defStyle of 0.
     */
    public EmptyCardView(Context context) {
        this(context, null);
        f.b(context, "context");
    }

    public EmptyCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        f.b(context, "context");
    }

    public EmptyCardView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        f.b(context, "context");
    }

    @Override
    public void bindData(Object data) {
        f.b(data, "data");
        ((TextView) findCachedView(ViewIds.emptyText)).setText(getContext().getString(R.string.empty_text));
        setupStoreButton();
    }

    /**
     * Returns true after hiding both views when connected, and false after showing them when
     * offline.
     */
    public final boolean updateConnectionViews() {
        ConnectivityChecker.Companion companion = ConnectivityChecker.companion;
        Context context = getContext();
        f.a(context, "this.context");
        if (companion.isConnected(context)) {
            TextView textView = (TextView) findCachedView(ViewIds.tvRecommand);
            f.a(textView, "tvRecommand");
            // 8 is View.GONE, so the hidden views also give up their layout space.
            textView.setVisibility(8);
            Button button = (AppCompatButton) findCachedView(ViewIds.btnKeybd_goto_store);
            f.a(button, "btnKeybd_goto_store");
            button.setVisibility(8);
            return true;
        }
        TextView textView2 = (TextView) findCachedView(ViewIds.tvRecommand);
        f.a(textView2, "tvRecommand");
        // 0 is View.VISIBLE.
        textView2.setVisibility(0);
        Button button2 = (AppCompatButton) findCachedView(ViewIds.btnKeybd_goto_store);
        f.a(button2, "btnKeybd_goto_store");
        button2.setVisibility(0);
        return false;
    }

    public final void setupStoreButton() {
        // When connected the button is hidden and no listener is attached; a listener set by an
        // earlier offline call is not removed.
        if (!updateConnectionViews()) {
            ((AppCompatButton) findCachedView(ViewIds.btnKeybd_goto_store)).setOnClickListener(new GotoStoreClickListener());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The map is created on first use, and each id is looked up with findViewById once. A missing
     * view is stored as null, but get also returns null for it, so that id is searched again on
     * every call.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }
}
