/*
 * Builds an AlertDialog around a single EditText through chained setters on
 * InputDialogBuilderImpl. Title, message, input and confirm button go straight into the
 * AlertDialog.Builder. Colours, cancel text and width ratio wait in fields until create attaches
 * the input and the cancel button, builds the dialog and applies those styles in its show
 * listener. Pressing confirm passes the field's text at that moment to the InputCallback.
 */
package net.branovio.ticket.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Builds a dialog that asks for one line of text and hands it to an InputCallback on confirm.
 */
public class InputDialogBuilder {

    public interface InputCallback {
        void onConfirm(String content);
    }

    public static class InputDialogBuilderImpl {
        private Context context;
        private AlertDialog.Builder builder;
        private EditText input;
        /**
         * A value of zero or less, the default, keeps the dialog's own width.
         */
        private float widthRatio;
        /**
         * A colour of 0, the default, leaves that button in its theme colour; the same holds for
         * cancelTextColor.
         */
        private int confirmTextColor;
        private int cancelTextColor;
        private String cancelText;

        public InputDialogBuilderImpl(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
            input = new EditText(context);
        }

        /**
         * The dialog's width as a share of the screen width, e.g. 0.7F.
         */
        public InputDialogBuilderImpl setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public InputDialogBuilderImpl setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public InputDialogBuilderImpl setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /**
         * inputType is an android.text.InputType value, e.g. 3 for TYPE_CLASS_PHONE.
         */
        public InputDialogBuilderImpl setInput(String hint, String text, int inputType) {
            input.setHint(hint);
            input.setInputType(inputType);
            input.setText(text);
            // Puts the cursor after the preset text, so typing adds to its end.
            input.setSelection(input.getText().length());
            return this;
        }

        public InputDialogBuilderImpl setConfirmTextColor(int color) {
            confirmTextColor = color;
            return this;
        }

        public InputDialogBuilderImpl setCancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        public InputDialogBuilderImpl setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public InputDialogBuilderImpl setConfirmButton(String text, final InputCallback callback) {
            // The text is read when the button is pressed, not when this setter runs, so the
            // callback gets what the user typed.
            builder.setPositiveButton(text, (dialog, which) -> callback.onConfirm(input.getText().toString()));
            return this;
        }

        public Dialog create() {
            // The input and the cancel button are attached only here, so create must come after
            // the setters. Setters called after create do not reach the dialog it returned.
            builder.setView(input);
            builder.setNegativeButton(cancelText, null);
            final AlertDialog dialog = builder.create();
            // The buttons and the window can be styled only once the dialog is shown, which is why
            // this work waits for the show listener.
            dialog.setOnShowListener(d -> {
                if (confirmTextColor != 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(confirmTextColor);
                }
                if (cancelTextColor != 0) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
                }
                if (widthRatio > 0) {
                    // Example: widthPixels 1080 and ratio 0.7F give 756 pixels, while the height
                    // still wraps the content.
                    int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            return dialog;
        }
    }
}
