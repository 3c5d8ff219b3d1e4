package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rentevan.rdservice.R;

/**
 * The user form: name, phone, e-mail and application, with Submit and Cancel.
 */
public class UserInfoDialog extends Dialog {
    public final EditText nameInput;
    public final EditText phoneInput;
    public final EditText emailInput;
    public final EditText applicationInput;
    public final Button submitButton;
    public final Button cancelButton;

    public UserInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_user_info);
        nameInput = findViewById(R.id.nameInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        applicationInput = findViewById(R.id.applicationInput);
        submitButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
    }
}
