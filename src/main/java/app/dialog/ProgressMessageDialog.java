package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rentevan.rdservice.R;

/**
 * A progress message: a spinner and the text the caller sets.
 */
public class ProgressMessageDialog extends Dialog {
    public final TextView messageText;

    public ProgressMessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message2);
        messageText = findViewById(R.id.messageText);
    }
}
