/*
 * Shows a text field with submit and cancel buttons, sized and centered like the other dialogs,
 * and hands the entered text or a cancel signal to the callback. Neither button dismisses the
 * dialog, so it stays open until something else dismisses it.
 */
package app.dialog;

import app.databinding.InputDialogBinding;

import app.dialog.callback.InputDialogCallback;

import app.support.AppInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Class to handle creation of the custom input dialog popup
 */
public final class InputDialog extends Dialog {
    private Context context;
    private InputDialogBinding binding;
    private InputDialogCallback callback;

    public InputDialog(Context context, InputDialogCallback callback) {
        super(context);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        binding = InputDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getWindow() != null) {
            // The width is the smallest screen side rounded down to a whole hundred, and the
            // height follows the content.
            getWindow().setLayout(AppInfo.instance.getSmallestScreenSide(this.getContext()) / 100 * 100, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }


        binding.submitButton.setOnClickListener(v -> {
            callback.submit(binding.inputText.getText().toString());
        });

        binding.cancelButton.setOnClickListener(v -> {
            callback.cancel();
        });

    }


}
