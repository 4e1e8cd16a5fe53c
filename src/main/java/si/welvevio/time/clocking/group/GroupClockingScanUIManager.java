/*
 * Runs the group-clocking scan screen: it reads a person ID from a MIFARE Ultralight or MIFARE
 * Classic NFC tag, looks it up in the group's presence data and collects matches into a set and an
 * on-screen list. The constructor reads the NFC permission once and, if allowed, prepares
 * foreground dispatch. showView/hideView and onResume/onPause turn dispatch on and off, and the
 * lifecycle pair acts only while the view is visible. Each tag intent passed to onNfcIntentReceive
 * picks a tag technology, reads the card and calls addNewPerson. The end button hands the
 * collected ID set to the parent fragment.
 */
package si.welvevio.time.clocking.group;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.IPredicate;
import si.welvevio.time.helpers.WelvevioLog;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class GroupClockingScanUIManager extends AbstractGroupClockingSubViewUIManager {

    /**
     * Ultralight user memory starts at page 4, after the serial, lock and OTP pages; readPages
     * returns four pages (16 bytes) from there.
     */
    private static final int MIFARE_ULTRALIGHT_PAGE_OFFSET = 4;
    /**
     * Sector 1 is read through its first block, which is block 4 on a 1K card (sector 1 × 4 blocks
     * per sector).
     */
    private static final int MIFARE_CLASSIC_SECTOR_IDX = 1;
    private static final String NFC_LOG_TAG = "NFC";
    private static final long NFC_SCAN_SOUND_DELAY_MS = 500;
    public static final String NFC_BROADCAST_INTENT = "NFC_BROADCAST_INTENT";

    /**
     * Fixed at construction; when false the NFC fields stay null and both
     * add/removeScanningManagers do nothing.
     */
    private final boolean _nfcScanningAllowed;
    private final GroupClockingPeopleListUIManager.OnSelectPeopleListener _onSelectPeopleListener;
    private final GroupSelectedPeopleListAdapter _listAdapter;
    private final List<GroupPresenceDataResponse> _groupPresenceData;
    private final WelvevioMainActivity _mainActivity;
    /**
     * IDs collected during one scan session. The set makes a rescan of the same person count once.
     * It is cleared on every showView and passed as-is to the listener by the end button.
     */
    private final HashSet<String> _selectedPeopleIds = new HashSet<>();

    // NFC VARIABLES
    private NfcAdapter _nfcAdapter;
    /**
     * These three are set only when a default NFC adapter exists; otherwise they stay null and
     * dispatch is skipped.
     */
    private PendingIntent _nfcPendingIntent;
    private IntentFilter[] _nfcFilters;
    private String[][] _nfcTechLists;

    /**
     * The parent fragment is used both as the view host and as the listener that receives the
     * scanned IDs.
     */
    public GroupClockingScanUIManager(GroupClockingFragment parent, List<GroupPresenceDataResponse> presenceData) {
        super(parent);

        _onSelectPeopleListener = parent;
        _groupPresenceData = presenceData;
        _mainActivity = parent.getMainActivity();
        _nfcScanningAllowed = UserStoredDataHelper.getUserStoredData(_mainActivity).groupClockingPermissions.NfcScanningAllowed;

        if (_nfcScanningAllowed)
            prepareNfcScanner();

        // Starts empty and is filled only by addNewPerson, with the newest scan at the top.
        _listAdapter = new GroupSelectedPeopleListAdapter(_mainActivity, R.layout.group_clocking_selected_people_list_item, new ArrayList<GroupPresenceDataResponse>());

        final ListView lstSelectedPeople = (ListView) _rootView.findViewById(R.id.list_group_scan_selected_people);
        lstSelectedPeople.setAdapter(_listAdapter);

        final Button btnEndScanning = (Button) _rootView.findViewById(R.id.button_group_scan_end_scanning);
        btnEndScanning.setOnClickListener(onBtnEndScanningClickListener);
    }

    private void prepareNfcScanner() {
        // Returns null on devices without NFC hardware, which leaves all NFC fields unset.
        _nfcAdapter = NfcAdapter.getDefaultAdapter(_mainActivity);

        //NFC device available?
        if (_nfcAdapter != null) {
            // A disabled NFC radio only produces a toast; setup continues either way.
            if (!_nfcAdapter.isEnabled()) {
                _mainActivity.showToast(R.string.group_clocking_enable_nfc_alert, Toast.LENGTH_LONG);
            }

            WelvevioLog.v(NFC_LOG_TAG, "NFC has been found");

            // Foreground dispatch fills the tag into this intent, so it must be mutable.
            // FLAG_MUTABLE exists only from API 31; older versions are mutable with no flags.
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags = PendingIntent.FLAG_MUTABLE;
            else
                flags = 0;

            //Intent to start activity when a tag is scanned.
            _nfcPendingIntent = PendingIntent.getActivity(_mainActivity, 0,
                    new Intent(_mainActivity, _mainActivity.getClass())
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    flags);

            //Intent filter for NDEF tags of any data type.
            final IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
                ndef.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("NFC: Exception when adding data type to intent filter", e);
            }
            _nfcFilters = new IntentFilter[]{ndef};

            //The reference to these classes will be a hint for the application to what NFC protocols to listen
            _nfcTechLists = new String[][]{new String[]{MifareUltralight.class.getName()},
                    new String[]{MifareClassic.class.getName()}};
        }
    }

    /**
     * Android requires foreground dispatch only while the activity is resumed, so onResume and
     * onPause must be called from the host's matching callbacks.
     */
    public void onResume() {
        if (isVisible())
            addScanningManagers();
    }

    private void addScanningManagers() {
        //Enable NFC reading if allowed
        if (_nfcScanningAllowed && _nfcAdapter != null)
            _nfcAdapter.enableForegroundDispatch(_mainActivity, _nfcPendingIntent, _nfcFilters, _nfcTechLists);
    }

    @Override
    public void showView() {
        //Clear old scanned values
        _selectedPeopleIds.clear();
        // Both the ID set and the visible list are reset so that each time the screen is shown it
        // starts a new session.
        _listAdapter.clear();

        //Add scanning managers
        addScanningManagers();

        super.showView();
    }

    @Override
    protected int getRootViewId() {
        return R.id.group_clocking_scan;
    }

    public void onPause() {
        if (isVisible())
            removeScanningManagers();
    }

    private void removeScanningManagers() {
        //Disable NFC reading
        if (_nfcScanningAllowed && _nfcAdapter != null)
            _nfcAdapter.disableForegroundDispatch(_mainActivity);
    }

    @Override
    public void hideView() {
        //Remove scanning managers before hiding UI
        removeScanningManagers();

        super.hideView();
    }

    /**
     * Receives the intent that the foreground-dispatch PendingIntent delivers to the single-top
     * activity. Intents that arrive while this screen is hidden are dropped.
     */
    public void onNfcIntentReceive(Intent intent) {
        if (!isVisible()) {
            WelvevioLog.d(NFC_LOG_TAG, "Received NFC intent when view not visible, returning");
            return;
        }

        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            _mainActivity.showToast(R.string.nfc_error_reading, Toast.LENGTH_LONG);
            return;
        }

        final String[] tagTechnologiesList = tag.getTechList();

        // A tag that reports both technologies is read as Ultralight, because that branch is
        // checked first.
        final boolean mifareUltralight = CommonHelper.stringEqualsAny(MifareUltralight.class.getName(), tagTechnologiesList);
        final boolean mifareClassic = CommonHelper.stringEqualsAny(MifareClassic.class.getName(), tagTechnologiesList);

        if (!mifareUltralight && !mifareClassic) {
            _mainActivity.showToast(R.string.nfc_error_no_mifare, Toast.LENGTH_LONG);
            return;
        }

        TagTechnology mfTech = null;

        if (mifareUltralight)
            mfTech = MifareUltralight.get(tag);
        else if (mifareClassic)
            mfTech = MifareClassic.get(tag);

        // get returns null when the tag does not actually support the technology.
        if (mfTech == null) {
            _mainActivity.showToast(R.string.nfc_error_reading, Toast.LENGTH_LONG);
            return;
        }

        final String persId = readCard(mfTech);

        // A null ID comes from a read error or a failed Classic authentication. In those cases
        // readCard has already shown its own toast, and this adds the "empty" toast and the
        // warning sound.
        if (!StringUtils.isBlank(persId))
            addNewPerson(persId);
        else {
            _mainActivity.showToast(R.string.nfc_error_empty, Toast.LENGTH_SHORT);
            _mainActivity.playWarningSound(NFC_SCAN_SOUND_DELAY_MS);
        }
    }

    /**
     * mfTech can only be one of the two types here, so the else branch always casts a
     * MifareClassic.
     */
    private String readCard(TagTechnology tech) {
        if (tech instanceof MifareUltralight)
            return readCard((MifareUltralight) tech);
        else
            return readCard((MifareClassic) tech);
    }

    /**
     * Connects, reads 16 bytes from page 4 and decodes them as UTF-8. On an IOException it shows a
     * toast and returns null. The tag is closed in all cases.
     */
    private String readCard(MifareUltralight mifareUltralightTag) {
        String personId = null;

        try {
            mifareUltralightTag.connect();

            final byte[] payload = mifareUltralightTag.readPages(MIFARE_ULTRALIGHT_PAGE_OFFSET);
            personId = CommonHelper.decodeUTF8(payload);

            WelvevioLog.d(NFC_LOG_TAG, "NFC TAG: " + personId);

        } catch (IOException e) {
            _mainActivity.showToast(R.string.nfc_error_reading, Toast.LENGTH_LONG);
        } finally {
            if (mifareUltralightTag != null) {
                try {
                    mifareUltralightTag.close();
                } catch (IOException e) {
                    Log.e(NFC_LOG_TAG, "IOException while closing MifareUltralight", e);
                }
            }
        }

        return personId;
    }

    private String readCard(MifareClassic mifareClassicTag) {
        String personId = null;

        try {
            mifareClassicTag.connect();

            // Only cards whose sector 1 accepts the default key A can be read; any other key makes
            // auth false, which shows a toast and leaves the ID null.
            final boolean auth = mifareClassicTag.authenticateSectorWithKeyA(MIFARE_CLASSIC_SECTOR_IDX, MifareClassic.KEY_DEFAULT);

            if (auth) {
                // sectorToBlock gives the first block of the sector, and readBlock returns that
                // block's 16 bytes.
                final byte[] payload = mifareClassicTag.readBlock(mifareClassicTag.sectorToBlock(MIFARE_CLASSIC_SECTOR_IDX));
                personId = CommonHelper.decodeUTF8(payload);
            } else { // Authentication failed - handle it
                _mainActivity.showToast(R.string.nfc_error_classic_encryption_key, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            _mainActivity.showToast(R.string.nfc_error_reading, Toast.LENGTH_LONG);
        } finally {
            if (mifareClassicTag != null) {
                try {
                    mifareClassicTag.close();
                } catch (IOException e) {
                    Log.e(NFC_LOG_TAG, "IOException while closing MifareClassic", e);
                }
            }
        }

        return personId;
    }

    /**
     * Matches the scanned ID against UserId by exact, case-sensitive equality. Outcomes: the
     * person is added with a success sound, a special-status person is rejected with a warning, or
     * an unknown ID is rejected with a warning.
     */
    private void addNewPerson(final String personId) {
        //FIXME: check this earlier
        if (StringUtils.isBlank(personId)) {
            return;
        }

        //Find the person in list of known people
        GroupPresenceDataResponse foundPerson = CommonHelper.firstOrDefault(
                _groupPresenceData, new IPredicate<GroupPresenceDataResponse>() {
                    @Override
                    public boolean apply(GroupPresenceDataResponse data) {
                        return data.UserId.equals(personId);
                    }
                });

        // If found, add to list of user person data to send
        if (foundPerson != null) {
            //If person has special status, inform the user and don't add the person
            if (foundPerson.PresenceStatus == Consts.ApiPresenceConsts.SPECIAL_STATUS) {
                _mainActivity.showToast(R.string.group_scan_warning_special_status, Toast.LENGTH_SHORT);
                _mainActivity.playWarningSound(NFC_SCAN_SOUND_DELAY_MS);
                return;
            }

            _selectedPeopleIds.add(personId);

            //Remove the person from the adapter if already added and add back again to force sort
            _listAdapter.remove(foundPerson);
            _listAdapter.insert(foundPerson, 0);

            //TODO: show picture of scanned person?
            _mainActivity.playSuccessSound(NFC_SCAN_SOUND_DELAY_MS);

            return;
        }

        // Reached only when no presence entry has this UserId.
        _mainActivity.showToast(R.string.group_scan_warning_unknown_id, Toast.LENGTH_SHORT);
        _mainActivity.playWarningSound(NFC_SCAN_SOUND_DELAY_MS);
    }

    /**
     * Passes the live set, not a copy, so a later showView clears the same collection the listener
     * received.
     */
    private View.OnClickListener onBtnEndScanningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _onSelectPeopleListener.onAddPeopleToSelection(_selectedPeopleIds);
        }
    };
}
