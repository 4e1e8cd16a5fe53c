/*
 * Base dialog fragment that must be hosted by WelvevioMainActivity. onCreate casts the host and
 * fails with ClassCastException otherwise. onCreateDialog removes the title bar, and onStart wires
 * the close image to dismissDialog. dismissDialog notifies the optional closed listener before
 * dismissing.
 */
package si.welvevio.time;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base dialog that must be hosted by WelvevioMainActivity. Its layout must contain close_dialog_img.
 */
public abstract class AbstractWelvevioDialogFragment extends DialogFragment implements AbstractWelvevioActivity.GetWelvevioMainActivity {
    private WelvevioMainActivity _mainActivity;
    private OnDialogFragmentClosedListener _onDialogFragmentClosedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verify that the host activity is a WelvevioMainActivity
        FragmentActivity activity = getActivity();
        try {
            // The rethrown exception names the host in its message.
            _mainActivity = (WelvevioMainActivity) activity;
        } catch (ClassCastException e) {
            // The activity isn't a WelvevioMainActivity, throw exception
            throw new ClassCastException(activity.toString()
                    + " must be WelvevioMainActivity");
        }
    }

    @Override
    public WelvevioMainActivity getMainActivity() {
        return _mainActivity;
    }

    @Override
    public void onStart() {
        super.onStart();

        View rootView = getView();
        // getView must be non-null here, so the subclass has to inflate a layout in onCreateView.
        View closeDialogImg = rootView.findViewById(R.id.close_dialog_img);
        closeDialogImg.setOnClickListener(this.onCloseBtnClickListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before content is set, which DialogFragment does after
        // this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private View.OnClickListener onCloseBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    };

    public void setOnDialogFragmentClosedListener(OnDialogFragmentClosedListener onDialogFragmentClosedListener) {
        _onDialogFragmentClosedListener = onDialogFragmentClosedListener;
    }

    public void dismissDialog() {
        if (_onDialogFragmentClosedListener != null) {
            // Called before dismiss. Only the close image or a direct call to dismissDialog
            // notifies it; other paths that call dismiss alone do not.
            _onDialogFragmentClosedListener.onDialogClosed();
        }

        dismiss();
    }

    public interface OnDialogFragmentClosedListener {
        void onDialogClosed();
    }
}
