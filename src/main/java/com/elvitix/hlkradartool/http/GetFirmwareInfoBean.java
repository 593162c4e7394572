package com.elvitix.hlkradartool.http;

/** The server's firmware of one type (ApiService.getFirmwareInfo; nothing calls it or reads its fields). */
public class GetFirmwareInfoBean {
    public static class ResultBean {
    }
}
