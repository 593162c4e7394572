/*
 * Keeps a list of the Bluetooth modules the scan finds, connects to the one tapped and hands each
 * of its notifications to DataAnalysisHelper. Scan results arrive as SCAN_RESULT MessageInfo
 * events on the main thread and go into devices, one entry per MAC, which DeviceAdapter reads row
 * by row. A connect first stops the scan and records the module as DemoApplication's
 * nowSelectDevice. It then picks one of two service/characteristic sets from the model name for
 * the MAC, enables notifications and opens the model's screen only once they are on. Other screens
 * reach this activity through getInstance to write commands and to reconnect, and they get the
 * results back as broadcasts limited to this package.
 */
package com.elvitix.hlkradartool.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.SearchBLEDeviceInfo;
import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.view.AreaEditNameWindow;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.smartIPandeInfo.data.MessageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The start: lists the modules the scan finds, connects to the one tapped, turns its notifications
 * on and opens its screen. Every screen writes to its module through sendDataByMAC.
 */
public class BLEListActivity extends BaseActivity {
    /**
     * The UUID set used by every module except those whose model name contains HLK-LD2450. Notify
     * and write are fff1 and fff2 under service fff0.
     */
    private static final UUID SERVICE = Utils.uuid("fff0"), NOTIFY = Utils.uuid("fff1"), WRITE = Utils.uuid("fff2");
    /**
     * The set for HLK-LD2450 models. In this set the write characteristic is ae01 and the notify
     * one is ae02, the reverse of the order in the other set.
     */
    private static final UUID SERVICE_2450 = Utils.uuid("ae00"), NOTIFY_2450 = Utils.uuid("ae02"), WRITE_2450 = Utils.uuid("ae01");
    /**
     * startScan asks for all three permissions together as soon as any one of them is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set in onCreate and not cleared in onDestroy; the other screens write to modules and
     * reconnect through it.
     */
    private static BLEListActivity instance;

    /**
     * One entry per MAC, in order of first sighting; the adapter's positions are indexes into this
     * list.
     */
    private final List<SearchBLEDeviceInfo> devices = new ArrayList<>();
    private RecyclerView rvDevice;

    public static BLEListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_blelist);
        rvDevice = findViewById(R.id.rvDevice);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        rvDevice.setAdapter(new DeviceAdapter());
        // Clearing the list and notifying the adapter before the new scan keeps the adapter from
        // showing rows that are no longer in the list.
        findViewById(R.id.refresh).setOnClickListener(v -> {
            devices.clear();
            rvDevice.getAdapter().notifyDataSetChanged();
            startScan();
        });
        findViewById(R.id.btnMenu).setOnClickListener(this::showMenu);
        // Registered before the first scan starts, so results posted from the scan reach
        // onReceiveMessageInfo.
        EventBus.getDefault().register(this);
        startScan();
    }

    /** The app's menu: the user manual and feedback. */
    private void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.popup_menu_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_item1) {
                startActivity(new Intent(this, HelperInfoActivity.class));
            } else {
                // nowSelectDevice is null until a module has been connected, and then the feedback
                // screen gets an empty name.
                SearchBLEDeviceInfo now = DemoApplication.getInstance().nowSelectDevice;
                startActivity(new Intent(this, FeedbackActivity.class).putExtra("mName", now == null ? "" : now.getDevName()));
            }
            return true;
        });
        menu.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping the scan here keeps scan results from being posted after this activity has
        // unregistered from EventBus.
        DemoApplication.getInstance().stopScanBLEDev();
    }

    /**
     * If any permission is missing, it requests them with request code 1 and returns; in that case
     * the scan starts from onRequestPermissionsResult.
     */
    private void startScan() {
        for (String p : PERMISSIONS) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, 1);
                return;
            }
        }
        DemoApplication.getInstance().startScanBLEDev();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission means no scan starts; the user has to tap refresh to be asked
        // again.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        DemoApplication.getInstance().startScanBLEDev();
    }

    /**
     * Other MessageInfo codes on the bus are ignored. A result is built from the BluetoothDevice
     * that DemoApplication's scan callback posts, the RSSI in iParam, and the scan record as hex
     * text; a null record becomes empty hex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageInfo(MessageInfo info) {
        if (info.getICode() != DemoApplication.SCAN_RESULT) {
            return;
        }
        SearchBLEDeviceInfo found = new SearchBLEDeviceInfo((android.bluetooth.BluetoothDevice) info.getObjects(),
                info.getIParam(), Utils.bytesToHexString(info.getByteArray() == null ? new byte[0] : info.getByteArray()));
        // Advertisements with no name never make it into the list.
        if (found.getDevName().isEmpty()) {
            return;
        }
        // When the MAC is already listed, the entry is replaced in place so its row shows the
        // latest RSSI, and only that row is redrawn.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getMACAddress().equals(found.getMACAddress())) {
                devices.set(i, found);
                rvDevice.getAdapter().notifyItemChanged(i);
                return;
            }
        }
        devices.add(found);
        rvDevice.getAdapter().notifyItemInserted(devices.size() - 1);
    }

    /** The name the list and the screens show: the user's own name for the module, else its advertised one. */
    private String shownName(SearchBLEDeviceInfo device) {
        // The key is "EDIT_BLE_MAC" followed by the MAC, the same key rename writes. An empty
        // saved value falls back to the advertised name.
        String name = getStringBySharedPreferences("EDIT_BLE_MAC" + device.getMACAddress());
        return name.equals("") ? device.getDevName() : name;
    }

    /**
     * The choice rests on the model name Utils.modelName gives for the MAC, not on the advertised
     * name, and it picks the UUID set for both notify and write.
     */
    private boolean is2450(String mac) {
        return Utils.modelName(mac).contains("HLK-LD2450");
    }

    /**
     * isReconnect false means a first connect from the list, which shows the loading dialog and
     * opens the screen. true means a request from an open screen, which gets a broadcast reply and
     * no dialog.
     */
    private void connect(SearchBLEDeviceInfo device, boolean isReconnect) {
        DemoApplication.getInstance().stopScanBLEDev();
        // Recorded before connecting, so reConnectDevice and the feedback menu see this module
        // even if the connect fails.
        DemoApplication.getInstance().nowSelectDevice = device;
        String mac = device.getMACAddress();
        if (!isReconnect) {
            loadingDialog.showAndMsg(getString(R.string.connecting));
        }
        // A disconnect is announced to the open screens as a "BLEDisconnect" broadcast carrying
        // the address.
        ClientManager.getClient().registerConnectStatusListener(mac, (address, status) -> {
            if (status == Constants.STATUS_DISCONNECTED) {
                sendBroadcast(new Intent("BLEDisconnect").putExtra("mac", address).setPackage(getPackageName()));
            }
        });
        // Up to 2 retries, each with a 10 s timeout, for both connecting and service discovery.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(2).setConnectTimeout(10000)
                .setServiceDiscoverRetry(2).setServiceDiscoverTimeout(10000).build();
        ClientManager.getClient().connect(mac, options, (code, profile) -> {
            if (code != Code.REQUEST_SUCCESS) {
                connectFailed(isReconnect);
                return;
            }
            boolean ld2450 = is2450(mac);
            // Notifications are turned on with the same UUID set that sendByteDataByMAC writes to,
            // so commands and replies use one service.
            ClientManager.getClient().notify(mac, ld2450 ? SERVICE_2450 : SERVICE, ld2450 ? NOTIFY_2450 : NOTIFY, new BleNotifyResponse() {
                @Override
                public void onNotify(UUID service, UUID character, byte[] value) {
                    // Each notification goes on to DataAnalysisHelper together with the module's
                    // MAC, which lets replies be matched to the module.
                    DataAnalysisHelper.getInstance(BLEListActivity.this).analysisData(mac, value);
                }

                @Override
                public void onResponse(int code) {
                    if (code != Code.REQUEST_SUCCESS) {
                        connectFailed(isReconnect);
                    } else if (isReconnect) {
                        sendBroadcast(new Intent("ReconnectSuccess").putExtra("mac", mac).setPackage(getPackageName()));
                    } else {
                        loadingDialog.dismiss();
                        openScreen(device);
                    }
                }
            });
        });
    }

    /**
     * Reconnect failures are reported as a broadcast without the MAC. A failed first connect
     * closes the dialog and shows a toast.
     */
    private void connectFailed(boolean isReconnect) {
        if (isReconnect) {
            sendBroadcast(new Intent("ReconnectFailure").setPackage(getPackageName()));
        } else {
            loadingDialog.dismiss();
            showToast(getString(R.string.lianjie_shibai_zaishi_yichi));
        }
    }

    /** Opens the screen of the module's model, chosen by its advertised name. */
    private void openScreen(SearchBLEDeviceInfo device) {
        // An unmatched name opens nothing, and the dialog is already closed. Order matters:
        // "HLK-LD2411-S" also contains "HLK-LD2411" and "HLK-LD2450A" also contains "HLK-LD2450",
        // so the longer names are tested first.
        String name = device.getDevName();
        // The first name part that the name holds sets the screen, which gets the extras it reads.
        Intent intent = new Intent().putExtra("address", device.getMACAddress()).putExtra("devName", name)
                .putExtra("firmwareVersion", device.getStrVerInfo());
        Class<?> screen = null;
        if (DataAnalysisHelper.isLD2410Name(name)) {
            screen = ControlBLEActivity.class;
        } else if (name.contains("HLK-LD2412")) {
            screen = Control2412Activity.class;
        } else if (name.contains("HLK-LD2411-S")) {
            screen = Control2411sActivity.class;
        } else if (name.contains("HLK-LD2411")) {
            screen = LD2411Activity.class;
        } else if (name.contains("LD2417")) {
            screen = Control2417Activity.class;
        } else if (name.contains("2450A")) {
            screen = Control2450AActivity.class;
        } else if (name.contains("HLK-LD2450")) {
            screen = Control2450Activity.class;
        } else if (name.contains("LD2451")) {
            screen = Control2451Activity.class;
        } else if (name.contains("LD2402") || name.contains("LD2401F")) {
            // The parameter screen works on the module the presenter is set to.
            com.elvitix.hlkradartool.presenter.LD2402Presenter.Companion.getInstance().setStrNowDevMac(device.getMACAddress());
            screen = com.elvitix.hlkradartool.activity.LD2402.SetParameter2402Activity.class;
        } else if (name.contains("SW01S")) {
            screen = com.elvitix.hlkradartool.activity.SW01S.SW01SActivity.class;
        } else if (name.contains("2460")) {
            screen = LD2460Activity.class;
            // These screens get the name and the firmware again under their own extra keys, as
            // well as the shared ones set above.
            intent.putExtra("name", name).putExtra("firmware_version", device.getStrVerInfo());
        } else if (name.contains("6002") || name.contains("6004")) {
            screen = LD6002Activity.class;
            intent.putExtra("firmware_version", device.getStrVerInfo());
        } else if (name.contains("HMD02")) {
            screen = HMD02Activity.class;
        } else if (name.startsWith("WT")) {
            screen = TuoluoyiActivity.class;
            intent.putExtra("devicename", name).putExtra("firmware_version", device.getStrVerInfo());
        }
        if (screen == null) {
            return;
        }
        startActivity(intent.setClass(this, screen));
    }

    /** Connects again to the module in use; isReconnect: answer with "ReconnectSuccess"/"ReconnectFailure" instead of opening its screen. */
    public void reConnectDevice(Boolean isReconnect) {
        // This needs an earlier connect to have set nowSelectDevice, since connect reads its MAC
        // at once.
        connect(DemoApplication.getInstance().nowSelectDevice, isReconnect);
    }

    public void sendDataByMAC(String mac, String hexData) {
        // The hex text is turned into bytes by Utils.hexStringToBytes before the write.
        sendByteDataByMAC(mac, Utils.hexStringToBytes(hexData));
    }

    public void sendByteDataByMAC(String mac, byte[] data) {
        boolean ld2450 = is2450(mac);
        // The null response means the write's result is not reported to the caller.
        ClientManager.getClient().write(mac, ld2450 ? SERVICE_2450 : SERVICE, ld2450 ? WRITE_2450 : WRITE, data, null);
    }

    /**
     * The rows read devices directly, so every change to that list has to be followed by one of
     * the adapter's notify calls, as onReceiveMessageInfo and refresh do.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName = itemView.findViewById(R.id.tvName), tvMac = itemView.findViewById(R.id.tvMac),
                    tvSignal = itemView.findViewById(R.id.tvSignal);
            final View imgEditName = itemView.findViewById(R.id.imgEditName);

            Holder(View v) {
                super(v);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SearchBLEDeviceInfo device = devices.get(position);
            holder.tvName.setText(shownName(device));
            holder.tvMac.setText(device.getMACAddress());
            holder.tvSignal.setText(device.getIRssi() + " dBm");
            // Listeners are set again on each bind, so a recycled row acts on the device it now
            // shows and not on the one it showed before.
            holder.itemView.setOnClickListener(v -> connect(device, false));
            holder.imgEditName.setOnClickListener(v -> rename(device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * The dialog starts from the name currently shown. Saving an empty name makes shownName fall
     * back to the advertised name, and every row is redrawn because the same module may be listed
     * only once but its row position is not tracked here. Cancelling changes nothing.
     */
    private void rename(SearchBLEDeviceInfo device) {
        AreaEditNameWindow window = new AreaEditNameWindow(this, R.style.dialog_style, null, shownName(device));
        window.setMsgAndShow(new AreaEditNameWindow.PeriodListener() {
            @Override
            public void refreshListener(String name) {
                saveValueBySharedPreferences("EDIT_BLE_MAC" + device.getMACAddress(), name);
                rvDevice.getAdapter().notifyDataSetChanged();
                window.dismiss();
            }

            @Override
            public void cancelListener() {
            }
        }, false);
    }
}
