/* Stand-in for BluetoothKit's BleGattService (no registry serves that library). */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    private final UUID uuid;
    private final List<BleGattCharacter> characters = new ArrayList<>();

    public BleGattService(BluetoothGattService service) {
        uuid = service.getUuid();
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            characters.add(new BleGattCharacter(c.getUuid()));
        }
    }

    public UUID getUUID() {
        return uuid;
    }

    public List<BleGattCharacter> getCharacters() {
        return characters;
    }

    @Override
    public String toString() {
        return uuid + " " + characters;
    }
}
