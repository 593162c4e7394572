package com.elvitix.hlkradartool.http;

/**
 * The server's firmware of one type (ApiService.getFirmwareInfo). Only the older
 * com/smart/hlk_b50/adapter/VersionListAdapter, left out of the build, reads its fields.
 */
public class GetFirmwareInfoBean {
    /**
     * Gson skips JSON fields this class has no field for.
     */
    public static class ResultBean {
    }
}
