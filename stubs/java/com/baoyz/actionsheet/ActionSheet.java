// Stand-in for the ActionSheet library (com.baoyz.actionsheet): a sheet of buttons over the screen.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Built as a DialogFragment with plain Buttons, whereas the real library is a Fragment that draws
 * its own animated panel over the activity.
 */
public class ActionSheet extends DialogFragment {

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    /**
     * The context is ignored here, while the real builder uses it to create the fragment.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet restored by the fragment manager has lost its buttons and listener, so it goes away.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < otherButtonTitles.length; i++) {
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(otherButtonTitles[i]);
            button.setOnClickListener(v -> {
                isCancel = false;
                if (listener != null) listener.onOtherButtonClick(this, index);
                dismiss();
            });
            panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button cancel = new Button(getActivity());
        cancel.setText(cancelButtonTitle);
        cancel.setOnClickListener(v -> dismiss());
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(this, isCancel);
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // The settings go straight into fields rather than into fragment arguments as in the
            // real library, so they do not survive re-creation.
            ActionSheet sheet = new ActionSheet();
            sheet.cancelButtonTitle = cancelButtonTitle;
            sheet.otherButtonTitles = otherButtonTitles;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
