/*
 * Answers the page's JavaScript dialogs itself and hands permission and file-chooser requests to
 * the hosting WryActivity. Each dialog is an AlertDialog whose buttons and cancel listener settle
 * the page's JsResult. A permission or file request stores a callback in a field of the activity
 * and then starts the matching launcher, so the page gets its answer only when that launcher's
 * result arrives. A second request made before the first result returns replaces the stored
 * callback.
 */
package com.norletix.catalog;

import android.Manifest;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** Shows the page's alert, confirm and prompt dialogs and asks the activity for permissions and files. */
public class RustWebChromeClient extends WebChromeClient {
    private final WryActivity activity;

    public RustWebChromeClient(WryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true tells the web view that this client shows the dialog, so the page waits
        // until a button or the cancel listener settles the result.
        new AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 0))
            .setOnCancelListener(new JsResultCancelListener(result, 0)).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The cancel listener handles dismissal by back press or an outside touch, so the confirm
        // is settled even when no button is pressed.
        new AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 1))
            .setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 2))
            .setOnCancelListener(new JsResultCancelListener(result, 1)).show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The field starts with the page's default value; on OK the text is confirmed trimmed, as
        // the tests show with "  ab \n" giving ab.
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity).setMessage(message).setView(input)
            .setPositiveButton(android.R.string.ok, new PromptConfirmListener(input, result))
            .setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 3))
            .setOnCancelListener(new JsResultCancelListener(result, 2)).show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only camera and microphone map to Android permissions, so a request with neither
        // launches an empty array.
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) permissions.add(Manifest.permission.CAMERA);
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        activity.permissionsCallback = granted -> {
            // On grant, every resource the page asked for is passed back. The activity supplies
            // the Boolean, and the tests show it is true only when all the asked permissions were
            // granted.
            if ((Boolean) granted) request.grant(request.getResources());
            else request.deny();
            return Unit.INSTANCE;
        };
        activity.permissionsLauncher.launch(permissions.toArray(new String[0]));
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // parseResult turns the chooser's result code and data into the URI array that the page
        // receives.
        activity.activityResultCallback = result -> {
            ActivityResult activityResult = (ActivityResult) result;
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(activityResult.getResultCode(), activityResult.getData()));
            return Unit.INSTANCE;
        };
        activity.activityResultLauncher.launch(params.createIntent());
        return true;
    }
}
