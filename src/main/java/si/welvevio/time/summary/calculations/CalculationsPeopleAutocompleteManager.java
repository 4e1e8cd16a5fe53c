/*
 * Lets the user pick a team member for the calculations screen. A tap on the search text opens a
 * full-screen-width popup holding an edit field and a filtered list of the members from stored
 * user data. Typing filters the list, and tapping a row stores that person and dismisses the
 * popup. Every dismissal reports the current selection to the owning fragment and rewrites the
 * search text. The selection is static, so it is shared by all instances and outlives any one
 * fragment.
 */
package si.welvevio.time.summary.calculations;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.api.common.OtherUserData;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class CalculationsPeopleAutocompleteManager {

    public interface OnSelectedAutocompletePersonListener {
        void onSelectedPerson();

        void onDeselectedPerson();
    }

    private final OnSelectedAutocompletePersonListener _onSelectedAutocompletePersonListener;

    private final Activity _context;
    private final List<OtherUserData> _teamMembersData;

    private final InputMethodManager _inputMethodManager;

    private PopupWindow _popupWindow;

    private CalculationsPeopleAutocompleteListAdapter _listAdapter;

    /**
     * It is cleared only when the popup's search text becomes blank. Otherwise it survives the
     * manager being recreated with its fragment.
     */
    private static OtherUserData _selectedPerson;

    private TextView _textUserSearch;
    private View _textUserSearchAnchor;
    private EditText _textUserActualSearch;

    private final Handler _handler = new Handler();

    /**
     * The fragment's view must already exist, because the search views are looked up in getView().
     * The fragment also acts as the selection listener.
     */
    public CalculationsPeopleAutocompleteManager(AbstractCalculationsFragment fragment) {

        _onSelectedAutocompletePersonListener = fragment;

        _context = fragment.getActivity();

        _inputMethodManager = (InputMethodManager) _context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = fragment.getView();

        _textUserSearch = (TextView) view.findViewById(R.id.calc_user_search);

        _textUserSearch.setOnClickListener(onEditTextClickListener);

        _textUserSearchAnchor = view.findViewById(R.id.calc_user_search_anchor);

        _teamMembersData = CommonHelper.arrayToList(UserStoredDataHelper.getUserStoredData(_context).groupPresenceData);
    }

    public void onUserModeChanged(boolean isMyMode) {

        // INVISIBLE rather than GONE keeps the field's layout space, so switching modes does not
        // shift the screen.
        _textUserSearch.setVisibility(isMyMode ? View.INVISIBLE : View.VISIBLE);

        if (!isMyMode)
            updateTextUserSearch();

    }

    private View.OnClickListener onEditTextClickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {

            // A new popup and layout are built on every tap; nothing from the previous popup is
            // reused.
            View dropdownView = _context.getLayoutInflater().inflate(
                    R.layout.calculations_people_autocomplete_layout, null);

            _textUserActualSearch = (EditText) dropdownView
                    .findViewById(R.id.calc_autocomplete_user_search);

            // The watcher is attached before setText below, so the pre-filled name immediately
            // filters the list.
            _textUserActualSearch.addTextChangedListener(onSearchKeyListener);

            ListView listView = (ListView) dropdownView.findViewById(R.id.list_people_autocomplete);

            // Without team data no adapter is set, and the popup shows an empty list.
            if (_teamMembersData != null) {

                _listAdapter = new CalculationsPeopleAutocompleteListAdapter(_context,
                        R.layout.calculations_people_autocomplete_list_item, _teamMembersData);

                listView.setAdapter(_listAdapter);
                listView.setOnItemClickListener(listItemClickListener);

                _textUserActualSearch.setText(_selectedPerson != null ? _selectedPerson.UserFullName
                        : "");

                // Moves the cursor to the end of the pre-filled name, so typing continues after
                // it.
                _textUserActualSearch.setSelection(_textUserActualSearch.getText().length());
            }

            DisplayMetrics dm = _context.getResources().getDisplayMetrics();

            // The popup spans the full screen width and wraps its content's height. The final true
            // makes it focusable, so the edit field can receive typing.
            _popupWindow = new PopupWindow(dropdownView,
                    dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT, true);

            _popupWindow.setOutsideTouchable(true);
            _popupWindow.setBackgroundDrawable(new ColorDrawable(_context.getResources().getColor(
                    android.R.color.transparent)));

            _popupWindow.setFocusable(true);

            // Touches outside the popup dismiss it and are consumed, so they do not reach the
            // screen behind.
            _popupWindow.setTouchInterceptor(onPopupWindowTouchListener);

            _popupWindow.setOnDismissListener(onPopupDismissListener);

            _popupWindow.showAsDropDown(_textUserSearchAnchor);

            // Focus and the keyboard are requested on a later pass of the main thread, after the
            // popup has been shown.
            _handler.post(userSearchTextFocusRunnable);
        }
    };

    private Runnable userSearchTextFocusRunnable = new Runnable() {

        @Override
        public void run() {
            _textUserActualSearch.requestFocus();
            _inputMethodManager.showSoftInput(_textUserActualSearch, 0);
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The item is read from the list's adapter, so the position matches the filtered rows
            // on screen. Dismissing then triggers handleUserSelected through the dismiss listener.
            _selectedPerson = (OtherUserData) parent.getAdapter().getItem(position);

            _popupWindow.dismiss();
        }
    };

    private PopupWindow.OnDismissListener onPopupDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            handleUserSelected();
        }
    };

    private View.OnTouchListener onPopupWindowTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                _popupWindow.dismiss();
                return true;
            }
            return false;
        }
    };

    /**
     * Runs on every dismissal, so onSelectedPerson can fire again for the same person if the popup
     * is closed without a change.
     */
    public void handleUserSelected() {
        if (_selectedPerson != null) {
            _onSelectedAutocompletePersonListener.onSelectedPerson();

        } else {
            _onSelectedAutocompletePersonListener.onDeselectedPerson();
        }

        updateTextUserSearch();
    }

    private void updateTextUserSearch() {
        if (_selectedPerson != null) {
            // The field shows the name followed by the formatted reference id, separated by a
            // space.
            _textUserSearch.setText(_selectedPerson.UserFullName + " " + CommonHelper.formatUserRefId(_selectedPerson.UserReferenceId));
        } else {
            _textUserSearch.setText("");
        }
    }

    private TextWatcher onSearchKeyListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String textToSearch = s.toString();

            // Without team member data no list was made, so there is nothing to filter.
            if (_listAdapter != null)
                _listAdapter.getFilter().filter(textToSearch);

            // Typing a non-blank name never selects anyone, since only a list tap does. Clearing
            // the text, however, drops the selection, so a later dismissal reports
            // onDeselectedPerson.
            if (StringUtils.isBlank(textToSearch)) {
                _selectedPerson = null;
            }
        }
    };

    public OtherUserData getSelectedPerson() {
        return _selectedPerson;
    }
}
