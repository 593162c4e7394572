package com.elvitix.hlkradartool.http;

import java.util.List;

/** The server's list of help documents: msg "OK" on success, and one ResultBean per document. */
public class HelperInfoBean {
    private String msg;
    private List<ResultBean> result;

    public String getMsg() {
        return msg;
    }

    /**
     * This is null when the answer has no result, because Gson sets only the fields present.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "HelperInfoBean{msg='" + msg + "', result=" + result + "}";
    }

    public static class ResultBean {
        /**
         * Gson matches these names to the JSON keys, so renaming a field stops it being filled.
         */
        private String file_name;
        private String showDocumetUrl;

        public String getFile_name() {
            return file_name;
        }

        /** Where the document is read from. */
        public String getShowDocumetUrl() {
            return showDocumetUrl;
        }

        @Override
        public String toString() {
            return file_name + " " + showDocumetUrl;
        }
    }
}
