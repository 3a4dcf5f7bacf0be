/*
 * Edit text that moves focus with the keyboard: Enter goes to the next focusable view below and
 * Escape to the one above, and both strip newlines from the text. Every key-down is reported as
 * handled, so it does not pass on to the activity's onKeyDown.
 */
package it.replica.getdroid;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class MagaEditText extends AppCompatEditText{
    public MagaEditText(Context context) {
        super(context);
    }

    public MagaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // da Android 15 super.onKeyDown toglie il focus su Esc: lo leggo prima
        boolean focused = isFocused();
        super.onKeyDown(keyCode, event);
        // Enter is tested against focus after super runs; setText then removes any newline that
        // super inserted.
        if(KeyEvent.KEYCODE_ENTER == keyCode && isFocused()) {
            // focusSearch returns null at the edge of the layout, and focus then stays in this
            // field.
            if(this.focusSearch(View.FOCUS_DOWN) != null)
                this.focusSearch(View.FOCUS_DOWN).requestFocus();
            this.setText(this.getText().toString().replace("\n", ""));
        }
        if(KeyEvent.KEYCODE_ESCAPE == keyCode && focused) {
            if(this.focusSearch(View.FOCUS_UP) != null)
                this.focusSearch(View.FOCUS_UP).requestFocus();
            this.setText(this.getText().toString().replace("\n", ""));
        }
        return true;
    }
}
