/*
 * Asks for a folder name and passes it to a CreateDirListener. setUiBeforShow opens the keyboard
 * on the text field and wires both buttons. The create button rejects a name that is blank after
 * trimming with a toast and keeps the dialog open. Otherwise it calls onCreate, hides the keyboard
 * and dismisses. The dismiss listener set in the constructor calls onClose on every dismissal, so
 * a successful create reports onCreate and then onClose.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.ToastUtils;

public class CreateDirDialog extends BaseDialog<CreateDirDialog> {

    private Context context;
    private CreateDirListener listener;
    private EditText folderNameEdit;
    private TextView createButton;
    private ImageView closeButton;


    public CreateDirDialog(Context context, CreateDirListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // This runs after every dismissal, from the close button, from a successful create, or
        // from a dismiss call made elsewhere.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_create_dir_tip, mLlControlHeight, false);

        folderNameEdit = rootView.findViewById(R.id.folder_name_edit_text);
        createButton = rootView.findViewById(R.id.create_btn);
        closeButton = rootView.findViewById(R.id.close_btn);

        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        // The field is the one found in onCreateView, so that method must have run before this
        // one.
        InputMethodUtils.showKeyboard(folderNameEdit, context);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed. "  docs " passes the check and reaches onCreate
                // with its spaces, while "   " trims to "" and is rejected.
                String folderName = folderNameEdit.getText().toString();
                if (TextUtils.isEmpty(folderName.trim())) {
                    ToastUtils.showToast("Please input folder name!");
                } else {
                    if (listener != null) {
                        listener.onCreate(folderName);
                    }
                    // The keyboard is hidden only on a successful create. The close button
                    // dismisses without this call.
                    InputMethodUtils.hideKeyboard(folderNameEdit, context);
                    dismiss();
                }
            }
        });
    }

    /**
     * After onCreate(name), onClose always follows, because create ends in dismiss().
     */
    public interface CreateDirListener {
        void onCreate(String dirName);

        void onClose();

    }
}
