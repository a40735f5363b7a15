/*
 * Wires SipCallActivity to its layout by attaching click listeners to seventeen required views.
 * Five are call controls: call keep, hang up, speaker, dial board and board hide. Twelve are
 * keypad keys: num_1 to num_9, num_mi, num_0 and num_jing. Every listener forwards to the same
 * target.onClick(View), so the activity must tell the buttons apart by the view it is passed. No
 * view is stored into the activity. The views are held here only so that unbind can detach their
 * listeners and release the activity each listener captured.
 */
package net.branovio.ticket.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public final class SipCallActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; it also serves as the flag that rejects a
     * second unbind.
     */
    private SipCallActivity target;

    /**
     * Call control buttons, kept only so that unbind can remove their listeners.
     */
    private View viewCallKeep;
    private View viewHangUp;
    private View viewSpeak;
    private View viewDialBoard;
    private View viewBoardHide;
    /**
     * Keypad keys, bound in the order 1 to 9, mi, 0, jing; unbind clears them in that same order.
     */
    private View viewNum1;
    private View viewNum2;
    private View viewNum3;
    private View viewNum4;
    private View viewNum5;
    private View viewNum6;
    private View viewNum7;
    private View viewNum8;
    private View viewNum9;
    private View viewNumMi;
    private View viewNum0;
    private View viewNumJing;

    @UiThread
    public SipCallActivity_ViewBinding(SipCallActivity target) {
        // Binds against the decor view, so it must run after the content view is set, or the first
        // required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SipCallActivity_ViewBinding(final SipCallActivity target, View source) {
        this.target = target;

        // If an id is missing, the lookup throws partway through the constructor, and listeners
        // stay set on the views found before it.
        viewCallKeep = Utils.findRequiredView(source, R.id.btnCallKeep, "method 'onClick'");
        // The debouncing listener drops a click that arrives before it re-enables, so a double tap
        // on any of these buttons produces one onClick.
        viewCallKeep.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewHangUp = Utils.findRequiredView(source, R.id.btnHangUp, "method 'onClick'");
        viewHangUp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewSpeak = Utils.findRequiredView(source, R.id.btnSpeaker, "method 'onClick'");
        viewSpeak.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewDialBoard = Utils.findRequiredView(source, R.id.btnDialBoard, "method 'onClick'");
        viewDialBoard.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewBoardHide = Utils.findRequiredView(source, R.id.boardHideBtn, "method 'onClick'");
        viewBoardHide.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The debounce flag in DebouncingOnClickListener is shared by all its instances. If two
        // different keys are tapped before it re-enables, only the first one reaches onClick.
        viewNum1 = Utils.findRequiredView(source, R.id.num_1, "method 'onClick'");
        viewNum1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum2 = Utils.findRequiredView(source, R.id.num_2, "method 'onClick'");
        viewNum2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum3 = Utils.findRequiredView(source, R.id.num_3, "method 'onClick'");
        viewNum3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum4 = Utils.findRequiredView(source, R.id.num_4, "method 'onClick'");
        viewNum4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum5 = Utils.findRequiredView(source, R.id.num_5, "method 'onClick'");
        viewNum5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum6 = Utils.findRequiredView(source, R.id.num_6, "method 'onClick'");
        viewNum6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum7 = Utils.findRequiredView(source, R.id.num_7, "method 'onClick'");
        viewNum7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum8 = Utils.findRequiredView(source, R.id.num_8, "method 'onClick'");
        viewNum8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum9 = Utils.findRequiredView(source, R.id.num_9, "method 'onClick'");
        viewNum9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // num_mi and num_jing go through the same onClick as the digit keys; only the handler
        // decides what each one does.
        viewNumMi = Utils.findRequiredView(source, R.id.num_mi, "method 'onClick'");
        viewNumMi.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNum0 = Utils.findRequiredView(source, R.id.num_0, "method 'onClick'");
        viewNum0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNumJing = Utils.findRequiredView(source, R.id.num_jing, "method 'onClick'");
        viewNumJing.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Undoes the constructor in the same order. No activity fields need clearing because none were
     * bound.
     */
    @Override
    public void unbind() {
        SipCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Because target is nulled first, a repeat call stops at the check above with
        // IllegalStateException instead of calling setOnClickListener on view fields that are
        // already null.
        this.target = null;

        // Detaching the listener releases the captured activity; nulling the field alone would
        // leave the view still holding it.
        viewCallKeep.setOnClickListener(null);
        viewCallKeep = null;
        viewHangUp.setOnClickListener(null);
        viewHangUp = null;
        viewSpeak.setOnClickListener(null);
        viewSpeak = null;
        viewDialBoard.setOnClickListener(null);
        viewDialBoard = null;
        viewBoardHide.setOnClickListener(null);
        viewBoardHide = null;
        viewNum1.setOnClickListener(null);
        viewNum1 = null;
        viewNum2.setOnClickListener(null);
        viewNum2 = null;
        viewNum3.setOnClickListener(null);
        viewNum3 = null;
        viewNum4.setOnClickListener(null);
        viewNum4 = null;
        viewNum5.setOnClickListener(null);
        viewNum5 = null;
        viewNum6.setOnClickListener(null);
        viewNum6 = null;
        viewNum7.setOnClickListener(null);
        viewNum7 = null;
        viewNum8.setOnClickListener(null);
        viewNum8 = null;
        viewNum9.setOnClickListener(null);
        viewNum9 = null;
        // The two non-digit keys are released exactly like the digits, so adding a key means
        // adding a field, a lookup and a release here.
        viewNumMi.setOnClickListener(null);
        viewNumMi = null;
        viewNum0.setOnClickListener(null);
        viewNum0 = null;
        viewNumJing.setOnClickListener(null);
        viewNumJing = null;
    }
}
