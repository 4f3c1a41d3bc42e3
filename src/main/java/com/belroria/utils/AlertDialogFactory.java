package com.belroria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;

import belroria.mywifi.R;

/**
 * A Factory Class that serves the needs of creating a certain type of an
 * {@link AlertDialog}
 * 
 */
public class AlertDialogFactory {

	/**
	 * Gets an {@link AlertDialog} which handles the Error and Recommends by the
	 * app to close and exist.
	 * 
	 * @param context
	 *            the context from the invoker
	 * @return an instance of the {@link AlertDialog} used to handle the error
	 */
	public static AlertDialog getInstanceOf_alertDialogFailed(Context context) {

		// Only a title is set here, so the caller adds the message before calling show(). The
		// empty Close listener is enough because an AlertDialog button dismisses the dialog after
		// its listener runs.
		final Resources res = context.getResources();
		// create() builds an empty dialog, and the setters below fill it in. Nothing is shown
		// here: every factory method returns an unshown dialog.
		AlertDialog alertDialogFailed = new AlertDialog.Builder(context).create();
		alertDialogFailed.setTitle(res.getString(R.string.sorry));
		alertDialogFailed.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// With both flags off, neither the Back key nor a tap outside dismisses the dialog, so its
		// button is the only way out. The same pair is set in every method so the button action
		// can't be skipped.
		alertDialogFailed.setCanceledOnTouchOutside(false);
		alertDialogFailed.setCancelable(false);
		return alertDialogFailed;
	}

	/**
	 * Gets an AlertDialog telling the user there is no internet connection. Unlike the failed
	 * dialogs, it carries its own message and uses the positive button slot.
	 */
	public static AlertDialog getInstanceOf_alertDialogNoInternet(Context context) {

		Resources res = context.getResources();
		AlertDialog alertDialogNoInternet = new AlertDialog.Builder(context).create();
		alertDialogNoInternet.setTitle(res.getString(R.string.alert));
		alertDialogNoInternet.setMessage(res.getString(R.string.no_internet));
		alertDialogNoInternet.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialogNoInternet.setCanceledOnTouchOutside(false);
		alertDialogNoInternet.setCancelable(false);

		return alertDialogNoInternet;
	}

	/**
	 * Gets an {@link AlertDialog} which handles the Error and Recommends by the
	 * app to close and exist. When user press close the application is
	 * destroyed.
	 * 
	 * @param activity
	 *            the activity from to be closed at the close button click
	 * @return an instance of the {@link AlertDialog} used to handle the error
	 */
	public static AlertDialog getInstanceOf_alertDialogFailedWithExit(final Activity activity) {
		final Resources res = activity.getResources();
		AlertDialog alertDialogFailedWithExit = new AlertDialog.Builder(activity).create();
		alertDialogFailedWithExit.setTitle(res.getString(R.string.sorry));
		alertDialogFailedWithExit.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// closeApp works asynchronously, so the dialog is already dismissed before
						// the app closes.
						AppHandlingUtility.closeApp(activity);
					}
				});

		alertDialogFailedWithExit.setCanceledOnTouchOutside(false);
		alertDialogFailedWithExit.setCancelable(false);
		return alertDialogFailedWithExit;
	}

	/**
	 * Gets an {@link AlertDialog} which handles the Error and Recommends by the
	 * app to close and re-login. When user press close the application is
	 * re-login again to the router
	 * 
	 * @param activity
	 *            the activity from to be closed at the close button click
	 * @return an instance of the {@link AlertDialog} used to handle the error,
	 *         or null if the activity is null
	 */
	public static AlertDialog getInstanceOf_alertDialogFailedWithRelogin(final Activity activity) {

		// Stays null when activity is null, so callers must check the result before calling
		// show().
		AlertDialog alertDialogFailedWithRelogin = null;

		if (activity != null) {
			Resources res = activity.getResources();
			alertDialogFailedWithRelogin = new AlertDialog.Builder(activity).create();
			alertDialogFailedWithRelogin.setTitle(res.getString(R.string.sorry));
			alertDialogFailedWithRelogin.setButton(AlertDialog.BUTTON_NEUTRAL,
					res.getString(R.string.close), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppHandlingUtility.restartApp(activity);
						}
					});

			alertDialogFailedWithRelogin.setCanceledOnTouchOutside(false);
			alertDialogFailedWithRelogin.setCancelable(false);
		}
		return alertDialogFailedWithRelogin;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user that the
	 * setting were saved OK
	 * 
	 * @param context
	 *            the context from the invoker
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_alertSaveOK(Context context, final Button refreshButton) {

		// refreshButton may be null, and then OK only dismisses the dialog. Otherwise OK runs the
		// button's own click listener as if the user had tapped it.
		final Resources res = context.getResources();
		AlertDialog alertDialogSaveOK = new AlertDialog.Builder(context).create();
		alertDialogSaveOK.setTitle(res.getString(R.string.success));
		alertDialogSaveOK.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (refreshButton != null) {
							refreshButton.callOnClick();
						}
					}
				});
		alertDialogSaveOK.setCanceledOnTouchOutside(false);
		alertDialogSaveOK.setCancelable(false);
		return alertDialogSaveOK;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user that the
	 * setting were saved OK and restarts the app on OK
	 * 
	 * @param activity
	 *            the activity to be restarted at the OK button click
	 * @return an instance of the {@link AlertDialog}, or null if the activity
	 *         is null
	 */
	public static AlertDialog getInstanceOf_alertSaveOKWithExit(final Activity activity) {

		// Returned as null when activity is null.
		AlertDialog ret = null;

		if (activity != null) {
			final Resources res = activity.getResources();
			AlertDialog alertDialogSaveOKWithExit = new AlertDialog.Builder(activity).create();
			alertDialogSaveOKWithExit.setTitle(res.getString(R.string.success));
			alertDialogSaveOKWithExit.setMessage(res.getString(R.string.reconnect));
			alertDialogSaveOKWithExit.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppHandlingUtility.restartApp(activity);
						}
					});

			alertDialogSaveOKWithExit.setCanceledOnTouchOutside(false);
			alertDialogSaveOKWithExit.setCancelable(false);
			ret = alertDialogSaveOKWithExit;
		}

		return ret;

	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user that the
	 * setting were saved OK and restarts the app with a new Http client on OK
	 * 
	 * @param activity
	 *            the activity to be restarted at the OK button click
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_alertSaveOKWithExitPWChanged(final Activity activity) {

		// The activity must not be null, because there is no null check before getResources().
		final Resources res = activity.getResources();
		AlertDialog alertDialogSaveOKWithExitPWChanged = new AlertDialog.Builder(activity).create();
		alertDialogSaveOKWithExitPWChanged.setTitle(res.getString(R.string.success));
		alertDialogSaveOKWithExitPWChanged.setMessage(res.getString(R.string.reconnect));
		alertDialogSaveOKWithExitPWChanged.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Destroys the shared Http client before restarting, so the restarted app
						// does not reuse the old one.
						AppHandlingUtility.restartAppAndDestryClient(activity);
					}
				});

		alertDialogSaveOKWithExitPWChanged.setCanceledOnTouchOutside(false);
		alertDialogSaveOKWithExitPWChanged.setCancelable(false);
		return alertDialogSaveOKWithExitPWChanged;

	}

	/**
	 * Gets an {@link AlertDialog} which shows the edit instructions
	 * 
	 * @param context
	 *            the context from the invoker
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_editInstructions(Context context) {
		final Resources res = context.getResources();
		AlertDialog editInstructionsdialog = new AlertDialog.Builder(context).create();
		editInstructionsdialog.setTitle(res.getString(R.string.edit_instructions_title));
		editInstructionsdialog.setMessage(res.getString(R.string.edit_instructions_msg));
		editInstructionsdialog.setButton(AlertDialog.BUTTON_POSITIVE,
				res.getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		editInstructionsdialog.setCanceledOnTouchOutside(false);
		editInstructionsdialog.setCancelable(false);
		return editInstructionsdialog;

	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user that the
	 * setting were not saved OK
	 * 
	 * @param context
	 *            the context from the invoker
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_alertSavePwFailed(Context context) {
		Resources res = context.getResources();
		AlertDialog alertSavePwFailed = new AlertDialog.Builder(context).create();
		alertSavePwFailed.setTitle(res.getString(R.string.sorry));
		alertSavePwFailed.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertSavePwFailed.setCanceledOnTouchOutside(false);
		alertSavePwFailed.setCancelable(false);
		return alertSavePwFailed;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user that the
	 * upgrade failed
	 * 
	 * @param context
	 *            the context from the invoker
	 * 
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_alertUpgradeFailed(Context context) {
		Resources res = context.getResources();
		AlertDialog upgradeFailedDialog = new AlertDialog.Builder(context).create();
		upgradeFailedDialog.setTitle(res.getString(R.string.sorry));
		upgradeFailedDialog.setMessage(res.getString(R.string.upgrade_failed));
		upgradeFailedDialog.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		upgradeFailedDialog.setCanceledOnTouchOutside(false);
		upgradeFailedDialog.setCancelable(false);

		return upgradeFailedDialog;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to handle the What's new menu
	 * item click
	 * 
	 * @param context
	 *            the context from the invoker
	 * @param alertDialogNewFW
	 *            the dialog shown again when the back button is clicked
	 * 
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_whatsNewDialog(Context context,
			final AlertDialog alertDialogNewFW) {

		// alertDialogNewFW must not be null: Back calls show() on it. No message is set, so the
		// caller supplies the content.
		Resources res = context.getResources();

		AlertDialog whatsNewDialog = new AlertDialog.Builder(context).create();
		whatsNewDialog.setTitle(res.getString(R.string.whatsnew));
		whatsNewDialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(R.string.back),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Back first dismisses this dialog and then shows the passed dialog again,
						// which works as a step back between the two.
						alertDialogNewFW.show();
					}
				});
		whatsNewDialog.setCanceledOnTouchOutside(false);
		whatsNewDialog.setCancelable(false);
		return whatsNewDialog;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to handle the <b>Sorry</b>
	 * dialog in case that upgrade is not possible
	 * 
	 * @param context
	 *            the context from the invoker
	 * 
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_stopDialog(Context context) {
		Resources res = context.getResources();
		AlertDialog stopDialog = new AlertDialog.Builder(context).create();
		stopDialog.setTitle(res.getString(R.string.sorry));
		// Unlike the other Sorry dialogs, this one carries a fixed message.
		stopDialog.setMessage(res.getString(R.string.enable_scs));
		stopDialog.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		stopDialog.setCanceledOnTouchOutside(false);
		stopDialog.setCancelable(false);
		return stopDialog;
	}

	/**
	 * Gets an {@link AlertDialog} which is used to inform the user about
	 * invalid arguments
	 * 
	 * @param context
	 *            the context from the invoker
	 * 
	 * @return an instance of the {@link AlertDialog}
	 */
	public static AlertDialog getInstanceOf_invalidArgsDialog(Context context) {
		Resources res = context.getResources();
		AlertDialog alertDialogInvalidArgs = new AlertDialog.Builder(context).create();
		alertDialogInvalidArgs.setTitle(res.getString(R.string.invalid_args));
		alertDialogInvalidArgs.setButton(AlertDialog.BUTTON_NEUTRAL, res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialogInvalidArgs.setCanceledOnTouchOutside(false);
		alertDialogInvalidArgs.setCancelable(false);
		return alertDialogInvalidArgs;
	}

	/**
	 * Gets an AlertDialog offering to restart or quit after a Wi-Fi change, or null if activity is
	 * null.
	 */
	public static AlertDialog getInstanceOf_ConnectionChangedDialog(final Activity activity) {

		AlertDialog ret = null;

		if (activity != null) {
			final Resources res = activity.getResources();
			// Uses the Builder setters instead of the dialog setters. setCancelable(false) also
			// blocks cancelling by an outside tap, so the user must pick restart or quit.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(res.getString(R.string.wifi_change_detected))
					.setTitle(res.getString(R.string.alert))
					.setCancelable(false)
					.setPositiveButton(res.getString(R.string.restart_the_app),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// Restarts through the SplashScreen with EXIT false.
									AppHandlingUtility.restartApp(activity);
								}
							})
					.setNegativeButton(res.getString(R.string.quit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Quits, and destroys the Http client on the way.
									AppHandlingUtility.closeApp(activity);
								}
							});

			ret = builder.create();
		}

		return ret;
	}
}
