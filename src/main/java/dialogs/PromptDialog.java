package dialogs;

import android.content.Context;
import android.widget.Button;

import com.rentevan.rdservice.R;

import app.dialog.OneButtonDialog;

public class PromptDialog extends OneButtonDialog {
    public final Button positiveButton;

    public PromptDialog(Context context) {
        super(context, R.string.prompt_text);
        positiveButton = button;
    }
}
