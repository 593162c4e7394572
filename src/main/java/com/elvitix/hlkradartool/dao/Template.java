/*
 * Gson model for a JSON list of templates, each with a name, device type, spaceBetween, keepTime,
 * sensingPoint and a list of static and motion energy pairs. Fields without @SerializedName take
 * their JSON key from the field name, so renaming one changes the expected JSON.
 */
package com.elvitix.hlkradartool.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Template {


    /**
     * Public and also reachable through the getter and setter; null when the JSON has no
     * templateList key.
     */
    public List<TemplateItem> templateList;

    public List<TemplateItem> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<TemplateItem> templateList) {
        this.templateList = templateList;
    }

    public static class TemplateItem {

        private String templateName;

        /**
         * Maps the capitalized JSON key DeviceType onto this field.
         */
        @SerializedName("DeviceType")
        private String deviceType;
        /**
         * Every setting is kept as text, so any numeric use needs parsing by the caller.
         */
        private String spaceBetween;
        private String keepTime;
        private String sensingPoint;
        private List<EnergyValueBean> energyValue;

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getSpaceBetween() {
            return spaceBetween;
        }

        public void setSpaceBetween(String spaceBetween) {
            this.spaceBetween = spaceBetween;
        }

        public String getKeepTime() {
            return keepTime;
        }

        public void setKeepTime(String keepTime) {
            this.keepTime = keepTime;
        }

        public String getSensingPoint() {
            return sensingPoint;
        }

        public void setSensingPoint(String sensingPoint) {
            this.sensingPoint = sensingPoint;
        }

        public List<EnergyValueBean> getEnergyValue() {
            return energyValue;
        }

        public void setEnergyValue(List<EnergyValueBean> energyValue) {
            this.energyValue = energyValue;
        }

        public static class EnergyValueBean {

            /**
             * static is a Java keyword, so the field takes another name and the annotation binds
             * it to the JSON key Static.
             */
            @SerializedName("Static")
            private String staticX;
            /**
             * Binds the JSON key Motion to this field; both values of a pair are strings.
             */
            @SerializedName("Motion")
            private String motion;

            public String getMotion() {
                return motion;
            }

            public void setMotion(String motion) {
                this.motion = motion;
            }

            public String getStaticX() {
                return staticX;
            }

            public void setStaticX(String staticX) {
                this.staticX = staticX;
            }
        }
    }
}
