package app.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import dialogs.MessageDialog;
import dialogs.NoticeDialog;
import dialogs.PromptDialog;
import dialogs.UpdateDialog;
import ui.UserInfoDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void everyDialogHasItsViewsBoundOnceShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog[] dialogs = {new ProgressMessageDialog(activity), new StatusDialog(activity), new TwoButtonDialog(activity),
                new ConfirmDialog(activity), new SystemDialog(activity), new MessageDialog(activity),
                new NoticeDialog(activity), new PromptDialog(activity), new UpdateDialog(activity),
                new EnvDialog(activity), new ProxyDialog(activity), new UsbDialog(activity), new UserInfoDialog(activity)};
        for (Dialog dialog : dialogs) {
            dialog.show();
            assertTrue(dialog.isShowing());
            for (Field field : dialog.getClass().getFields()) {
                if (field.getDeclaringClass() == dialog.getClass() && !Modifier.isStatic(field.getModifiers())) {
                    assertNotNull(dialog.getClass().getSimpleName() + "." + field.getName(), field.get(dialog));
                }
            }
            dialog.dismiss();
        }
    }
}
