/*
 * Read-only data holder for update information: a list of versions, each with a numeric code, a
 * display name, release notes and a package address.
 */
package com.nordato.insuining.app.entity;

import java.util.List;

/**
 * 版本信息，取自更新接口的response
 */
public class VersionItem {

    private List<Version> version;

    public List<Version> getVersion() {
        return version;
    }

    public static class Version {
        /**
         * Numeric code; versionName holds the display text.
         */
        private int versionCode;
        private String versionName;
        /**
         * 升级内容
         */
        private String content;
        /**
         * 安装包地址
         */
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
