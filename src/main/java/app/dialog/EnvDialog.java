package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import com.rentevan.rdservice.R;

/**
 * The environment selector: a spinner with OK and Cancel.
 */
public class EnvDialog extends Dialog {
    public final Spinner spEnvironment;
    public final Button btnOk;
    public final Button btnCancel;

    public EnvDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_env);
        spEnvironment = findViewById(R.id.spEnvironment);
        btnOk = findViewById(R.id.btnOk);
        btnCancel = findViewById(R.id.btnCancel);
    }
}
