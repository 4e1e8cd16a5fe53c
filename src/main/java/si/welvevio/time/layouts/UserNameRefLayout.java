package si.welvevio.time.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.welvevio.time.R;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

/**
 * Row with a user's name and reference id.
 */
public class UserNameRefLayout extends LinearLayout {

    private TextView _userName;
    private TextView _userRefId;

    public UserNameRefLayout(Context context) {
        super(context);
    }

    public UserNameRefLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _userName = (TextView) findViewById(R.id.user_name);
        _userRefId = (TextView) findViewById(R.id.user_ref_id);

        // Starts with the stored user, so the signed-in user shows before (or without) a response.
        refreshDisplay();
    }

    /**
     * Shows the signed-in user's name and reference id from stored data.
     */
    public void refreshDisplay() {
        UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(getContext());
        setTexts(userStoredData.userName, userStoredData.userReferenceId);
    }

    public void updateDisplay(String userName, String userReferenceId) {
        setTexts(userName, userReferenceId);
        setVisibility(VISIBLE);
    }

    private void setTexts(String userName, String userReferenceId) {
        _userName.setText(userName);
        _userRefId.setText(CommonHelper.formatUserRefId(userReferenceId));
    }
}
