package com.tools.ringtones.tamilringfeee.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.listener.OnRetryListener;

/**
 * Builds the app's standard modal alert whose buttons each run an OnRetryListener.
 */
public final class DialogHelper
{
  /**
   * Argument order: message, title, positive label, negative label, positive action, negative
   * action, dismiss flag. A null listener leaves that button out; with both null the dialog has no
   * button.
   */
  public static void showDialog(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, final OnRetryListener paramOnRetryListener1, final OnRetryListener paramOnRetryListener2, final boolean paramBoolean)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(new ContextThemeWrapper(paramContext, R.style.DialogTheme));
    localBuilder.setTitle(paramString2);
    localBuilder.setMessage(paramString1);
    // Back and outside taps cannot close the dialog, so a non-null listener gives the only way
    // out.
    localBuilder.setCancelable(false);
    if (paramOnRetryListener1 != null) {
      localBuilder.setPositiveButton(paramString3, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          // When the flag is true the dialog is cancelled before the callback runs.
          if (paramBoolean) {
            paramAnonymousDialogInterface.cancel();
          }
          paramOnRetryListener1.onRetry();
        }
      });
    }
    if (paramOnRetryListener2 != null) {
      localBuilder.setNegativeButton(paramString4, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          if (paramBoolean) {
            paramAnonymousDialogInterface.cancel();
          }
          paramOnRetryListener2.onRetry();
        }
      });
    }
    localBuilder.show();
  }
}
