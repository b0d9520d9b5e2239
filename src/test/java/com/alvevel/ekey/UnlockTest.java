/*
 * Tests unlocking end to end against the server, the Lock objects and the FastBle BleManager.
 * Before each test, lockAndPhoneReady puts the data file's locks in range, turns on Bluetooth and
 * location, grants the location permissions and drops every BLE link. The tests then log in, wait
 * for the key list, press a row's unlock button and check the toasts, the Lock flags and the
 * server's open records. Several tests change shared state partway through (Lock flags, IN_RANGE,
 * adapter state, permissions) and restore it before their next step, so the order of their steps
 * matters.
 */
package com.alvevel.ekey;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alvevel.ekey.menu.MenuActivity;
import com.alvevel.ekey.myinterface.WebInterface;
import com.alvevel.ekey.tools.DataUtils;
import com.clj.fastble.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockTest extends AppTest {

    /**
     * Must equal the key of the first lock in the data file; otherwise the good frame in
     * framesWithAWrongCrcLengthOrDeviceAreDropped would not open and its success toast would fail.
     */
    private static final String KEY_1001 = "182A488ED27A979FB08EF8D68F283010";
    private Lock room1001;
    private Lock room1002;

    @Before
    public void lockAndPhoneReady() {
        // Cleared and refilled because tests remove locks or add altered copies. Each test starts
        // with the data file's locks only, in file order.
        Lock.IN_RANGE.clear();
        Lock.IN_RANGE.addAll(server.locks());
        // Order matters: rows 0 and 1 of the key list are taken to be these two rooms.
        room1001 = Lock.IN_RANGE.get(0);
        room1002 = Lock.IN_RANGE.get(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Drops any link kept from an earlier test. A surviving link can open a room with no scan,
        // as the second test shows.
        BleManager.getInstance().disconnectAllDevice();
    }

    private static MenuActivity keyList(String account) throws Exception {
        MenuActivity menu = login(account, PASSWORD);
        ListView list = menu.findViewById(R.id.main_listview);
        // Either outcome ends the wait: rows arriving, or the tips view shown for an account with
        // no keys.
        await(() -> list.getAdapter().getCount() > 0 || menu.findViewById(R.id.main_tips).getVisibility() == View.VISIBLE);
        return menu;
    }

    private static View row(MenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.main_listview);
        // A fresh row is built from the adapter rather than read from the screen, so it works even
        // when the ListView has laid out no children.
        return list.getAdapter().getView(position, null, list);
    }

    private static void press(MenuActivity menu, int position) {
        // The reset makes showedToast and shownToastCount see only the toasts that follow this
        // press.
        ShadowToast.reset();
        row(menu, position).findViewById(R.id.room_auth_ib).performClick();
    }

    private static void awaitShown(String toast) throws Exception {
        // showedToast looks at every toast since the last reset, not only the latest, so a success
        // toast followed by a disconnect toast still counts.
        await(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void keyListShowsRoomsRefreshesAndReportsEmptyAndErrors() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        View row = row(menu, 0);
        assertEquals("Harbour Apartments", text(row, R.id.room_auth_hotelname));
        assertEquals("A-101", text(row, R.id.room_auth_roomname));
        assertEquals(string(R.string.begintime) + ":2026-01-01 00:00", text(row, R.id.room_auth_btime));
        assertEquals(string(R.string.endtime) + ":2036-01-01 00:00", text(row, R.id.room_auth_etime));
        assertEquals(3, ((ListView) menu.findViewById(R.id.main_listview)).getAdapter().getCount());

        // A failed answer is fed straight into the callback. Its message must be toasted, and the
        // list must keep its three rows.
        menu.onRequestData("{\"code\":500,\"message\":\"Busy\"}", WebInterface.ROOM_AUTHORIZATION, 500);
        awaitToast("Busy");
        assertEquals(3, ((ListView) menu.findViewById(R.id.main_listview)).getAdapter().getCount());

        SwipeRefreshLayout refresh = menu.findViewById(R.id.main_swipe_refresh);
        // The spinner is turned on by hand, so the wait below proves that onRefresh's reload turns
        // it off.
        refresh.setRefreshing(true);
        menu.onRefresh();
        await(() -> !refresh.isRefreshing());
        assertEquals(3, ((ListView) menu.findViewById(R.id.main_listview)).getAdapter().getCount());

        // An account that is expected to have no rooms, so the tips view shows no_blue_key.
        MenuActivity empty = keyList("newcomer@example.com");
        assertEquals(string(R.string.no_blue_key), text(empty.getWindow().getDecorView(), R.id.main_tips));
    }

    @Test
    public void typeOneRoomOpensByMacAndAPressOnTheConnectedRoomAsksForAKeyAtOnce() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        // The count is taken before the press, so the new record is found at this index.
        int records = server.openRecords.size();
        press(menu, 0);
        awaitShown(string(R.string.unlock_suc));
        // Lock.answer sets opened only when the keydata decrypts for this MAC and the current time
        // lies in its window.
        assertTrue(room1001.opened);
        await(() -> server.openRecords.size() == records + 1);
        assertEquals("L1001", server.openRecords.get(records).getString("deviceId"));

        // With no lock in range a scan would find nothing, so this unlock can only go over the
        // link still open from the first press. The missing scan_success toast confirms that no
        // scan ran.
        Lock.IN_RANGE.clear();
        // Cleared so that the assert below proves a second write reached the lock.
        room1001.opened = false;
        press(menu, 0);
        awaitShown(string(R.string.unlock_suc));
        assertTrue(room1001.opened);
        assertFalse(ShadowToast.showedToast(string(R.string.scan_success)));

        Lock.IN_RANGE.addAll(server.locks());
        // Row 2 holds an authorization that is not valid now; pressing it must end in this toast,
        // not in an unlock.
        press(menu, 2);
        awaitToast("The authorization is not valid now");
    }

    @Test
    public void typeTwoRoomOpensByNameAndTheServerReadsTheAnswer() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        press(menu, 1);
        awaitShown(string(R.string.unlock_suc));
        // Row 1's room opens through the lock found by its advertised name, with the same success
        // toast.
        assertTrue(room1002.opened);
    }

    @Test
    public void hacNameModesMatchAsTheKeyListSays() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        // Each pair is an advertised name and whether row 1's room should accept it. Every lock
        // keeps room1002's MAC and key, so only the name decides the outcome.
        String[][] names = {{"HAC0000000000", "yes"}, {"HAC00001B0100", "no"}, {"HAC0100100020", "yes"},
                {"HAC0100200030", "no"}, {"HAC01ZZZZ0030", "no"}, {"HAC0212345678", "yes"}, {"HAC00001A01", "no"}};
        for (String[] name : names) {
            // Drops the previous name's link, and idling runs its onDisConnected, so each press
            // has to scan afresh.
            BleManager.getInstance().disconnectAllDevice();
            shadowOf(Looper.getMainLooper()).idle();
            Lock.IN_RANGE.clear();
            Lock.IN_RANGE.add(new Lock(room1002.mac, name[0], room1002.key));
            press(menu, 1);
            // A rejected name leaves no matching device, which is reported as
            // toast_device_isexited.
            awaitShown(string(name[1].equals("yes") ? R.string.unlock_suc : R.string.toast_device_isexited));
            // scan_success must appear exactly when the name was accepted.
            assertEquals(name[1].equals("yes"), ShadowToast.showedToast(string(R.string.scan_success)));
        }
    }

    @Test
    public void unlockErrorsAreToasted() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        // With refuseConnect set, the BleManager connect reports onConnectFail.
        room1001.refuseConnect = true;
        press(menu, 0);
        awaitShown(string(R.string.toast_connect_faile));

        room1001.refuseConnect = false;
        // With failWrite set, the write fails before it reaches the lock, so opened stays false.
        room1001.failWrite = true;
        press(menu, 0);
        awaitShown(string(R.string.toast_ble_send_faile));
        assertFalse(room1001.opened);
        room1001.failWrite = false;

        // Disconnect and idle first, so the next press must scan; with room1001 removed from
        // range, the scan finds no match.
        BleManager.getInstance().disconnectAllDevice();
        shadowOf(Looper.getMainLooper()).idle();
        Lock.IN_RANGE.remove(room1001);
        press(menu, 0);
        awaitShown(string(R.string.toast_device_isexited));

        // With the adapter off, the press asks to enable Bluetooth.
        // getNextStartedActivityForResult takes that request, and receiveResult answers it with a
        // cancel, which must toast toast_open_bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        press(menu, 0);
        Intent enable = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(menu).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.toast_open_bluetooth), ShadowToast.getTextOfLatestToast());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Robolectric shows no permission dialog, so the denial is delivered by calling
        // onRequestPermissionsResult with request code 110, the code the handler is expected to
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        press(menu, 0);
        menu.onRequestPermissionsResult(110, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.toast_position_permission), ShadowToast.getTextOfLatestToast());

        // Replaces the list with one room that has only roomId and deviceMac. Pressing it must
        // toast type_not_math at once, before any Bluetooth step.
        menu.onRequestData("{\"code\":200,\"data\":[{\"roomId\":\"9\",\"deviceMac\":\"C8:FD:19:4A:10:A7\"}]}", WebInterface.ROOM_AUTHORIZATION, 200);
        await(() -> ((ListView) menu.findViewById(R.id.main_listview)).getAdapter().getCount() == 1);
        press(menu, 0);
        assertEquals(string(R.string.type_not_math), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIdleLockIsDisconnectedAfterTenSeconds() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        press(menu, 0);
        awaitShown(string(R.string.unlock_suc));
        // The time is taken after the success toast, so the 9 s lower bound leaves slack under ten
        // seconds, and the 15 s wait bounds the wait above.
        long opened = System.currentTimeMillis();
        await(() -> ShadowToast.showedToast(string(R.string.device_disconnected)), 15000);
        assertTrue(System.currentTimeMillis() - opened > 9000);
    }

    @Test
    public void framesWithAWrongCrcLengthOrDeviceAreDropped() throws Exception {
        MenuActivity menu = keyList(ACCOUNT);
        // This is the count expected after the press below, so the final wait expects one more
        // record for the replay.
        int records = server.openRecords.size() + 1;
        press(menu, 0);
        awaitShown(string(R.string.unlock_suc));
        await(() -> server.openRecords.size() == records);
        // The window runs from 0 to 0xFFFFFFFF epoch seconds, so this keydata is valid now.
        String keydata = Lock.keydata(room1001.mac, KEY_1001, 0, 0xFFFFFFFFL);
        String good = DataUtils.byteToHexString(room1001.answer(DataUtils.HexStringToArrayBytes(keydata)));
        Lock other = new Lock("C8:FD:19:4A:30:C5", "LOCK-C12", KEY_1001);
        // Each bad frame fails one check in the frame format. The first flips the first CRC digit,
        // which sits 12 hex digits from the end before the type and trailing bytes. The second
        // raises the length byte, which must equal payload bytes + 3; for a 64-hex payload that is
        // 0x23, with a 78-digit frame. The third comes from a lock with another MAC.
        String[] bad = {
                good.substring(0, good.length() - 12) + (good.charAt(good.length() - 12) == '0' ? "1" : "0") + good.substring(good.length() - 11),
                String.format("%02X", Integer.parseInt(good.substring(0, 2), 16) + 1) + good.substring(2),
                DataUtils.byteToHexString(other.answer(DataUtils.HexStringToArrayBytes(Lock.keydata(other.mac, KEY_1001, 0, 0xFFFFFFFFL))))};
        for (String frame : Arrays.asList(bad)) {
            ShadowToast.reset();
            // The frame is fed to notifySuccess directly, as the notification would deliver it. A
            // dropped frame must show no toast.
            menu.notifySuccess(DataUtils.HexStringToArrayBytes(frame));
            assertEquals(0, ShadowToast.shownToastCount());
        }
        // Only the intact frame, replayed, gives a second success and one more open record.
        menu.notifySuccess(DataUtils.HexStringToArrayBytes(good));
        assertEquals(string(R.string.unlock_suc), ShadowToast.getTextOfLatestToast());
        await(() -> server.openRecords.size() == records + 1);
    }
}
