package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * A fixed message with one button; the subclasses give the text and the button's name.
 */
public class OneButtonDialog extends Dialog {
    protected final Button button;

    public OneButtonDialog(Context context, int textId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_one_button);
        ((TextView) findViewById(R.id.messageText)).setText(textId);
        button = findViewById(R.id.button);
    }
}
