/*
 * Builds and shows a themed alert dialog whose optional buttons each call an OnRetryListener. A
 * button is added only when its listener is non-null, so passing two nulls gives a dialog with no
 * buttons.
 */
package com.tools.ringtones.tamilringfeee.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.tools.ringtones.tamilringfeee.R;
import com.tools.ringtones.tamilringfeee.listener.OnRetryListener;

public final class DialogHelper
{
  public static void showDialog(Context context, String message, String title, String positiveLabel, String negativeLabel, final OnRetryListener positiveListener, final OnRetryListener negativeListener, final boolean cancelOnClick)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
    builder.setTitle(title);
    builder.setMessage(message);
    // With cancelable off, back presses and taps outside do not close the dialog.
    builder.setCancelable(false);
    if (positiveListener != null) {
      builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // cancel() runs before the listener is called, so the listener runs with the dialog
          // already cancelled.
          if (cancelOnClick) {
            dialog.cancel();
          }
          positiveListener.onRetry();
        }
      });
    }
    if (negativeListener != null) {
      builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          if (cancelOnClick) {
            dialog.cancel();
          }
          negativeListener.onRetry();
        }
      });
    }
    builder.show();
  }
}
