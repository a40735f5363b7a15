package net.branovio.ticket.view.custom;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A message dialog with a title, a message, a cancel button and a confirm button; both buttons
 * close it, and the confirm button's listener runs first.
 */
public class MessageDialog {
    private Context context;
    private AlertDialog.Builder builder;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public MessageDialog init() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public MessageDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MessageDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MessageDialog setNegativeButton(String text) {
        builder.setNegativeButton(text, null);
        return this;
    }

    public MessageDialog setPositiveButton(String text, final View.OnClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
        return this;
    }

    public void show() {
        builder.show();
    }
}
