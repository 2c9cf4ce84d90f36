/*
 * Builds a plain dialog entirely in code. The Builder collects texts and listeners, and create()
 * assembles a vertical layout of title, message and a button row inside a CustomDialog that uses
 * the app's dialog style. Setters return the Builder so calls chain, and nothing is built until
 * create(), which reads the values as they are at that moment.
 */
package com.soltera.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltera.R;

/**
 * A confirm dialog built with CustomDialog.Builder: title, message and up to two buttons. A
 * button passes the dialog and DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE to its listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        private Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // pad is 16 dp in pixels, so density 2 gives 32 px. The minimum width of sixteen pads
            // is 256 dp, which is 512 px at density 2.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            root.setMinimumWidth(pad * 16);
            // The title and message views are added even when they were never set.
            root.addView(text(title, 18, Gravity.CENTER));
            root.addView(text(message, 15, Gravity.CENTER));
            LinearLayout buttons = new LinearLayout(context);
            root.addView(buttons);
            // The negative button is added first, so it sits on the left. A button whose text was
            // never set is skipped.
            button(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            button(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(root);
            return dialog;
        }

        private TextView text(String s, int sp, int gravity) {
            TextView tv = new TextView(context);
            tv.setText(s);
            // setTextSize takes the size in sp.
            tv.setTextSize(sp);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setGravity(gravity);
            // This padding is in plain pixels, not dp.
            tv.setPadding(0, 10, 0, 10);
            return tv;
        }

        private void button(LinearLayout parent, final CustomDialog dialog, String s,
                            final DialogInterface.OnClickListener listener, final int which) {
            // With no text there is no button. A builder given only a positive button therefore
            // gets one button spanning the row.
            if (s == null) {
                return;
            }
            TextView tv = text(s, 16, Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, this code does not dismiss the dialog, so the
                    // listener must do it. Without a listener, the tap just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Zero width with weight 1 splits the row equally among the buttons present.
            parent.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
