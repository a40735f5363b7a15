/*
 * Groups the app's fixed lookups: router host names, camera request codes, media types with file
 * extensions, and per-environment backend addresses. LOCAL is the one entry built at class load,
 * from the ticket.backend system property.
 */
package net.branovio.ticket.config;

import java.io.Serializable;

public class Constants {

    public enum Host {
        LOGIN("login"),
        MAIN("main"),
        WEB("web"),
        CALL_NUM_LIST("call_num_list");

        private String host;

        Host(String host) {
            this.host = host;
        }

        /**
         * toString returns this same string, so a Host can be concatenated straight into a route.
         */
        public String getHost() {
            return host;
        }

        @Override
        public String toString() {
            return getHost();
        }
    }

    public enum Camera {
        TAKE_PHOTO(2),
        PICK_IMAGE(3);

        private int code;

        Camera(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Reverse lookup by code, scanning the values. valueOf(2) gives TAKE_PHOTO, and an
         * unmatched code such as 4 throws IllegalArgumentException.
         */
        public static Camera valueOf(int code) {
            for (Camera e : Camera.values()) {
                if (e.getCode() == code) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No enum const for code " + code);
        }
    }

    public enum Mime {
        IMAGE("image/jpeg", "jpg"),
        VIDEO("video/mp4", "mp4");

        private String mime;
        private String extension;

        Mime(String mime, String extension) {
            this.mime = mime;
            this.extension = extension;
        }

        public String getMime() {
            return mime;
        }

        @Override
        public String toString() {
            // toString gives the MIME type, such as "image/jpeg", and not the extension.
            return getMime();
        }

        public String getExtension() {
            return extension;
        }
    }

    public enum Env implements Serializable {
        /**
         * AUTH_URL：登录认证地址
         * USER_URL：用户相关地址
         * TICKET_URL：工单页面地址
         */

        DEV("http://oauth-dev.service.example", "http://e.dev.service.example", "http://e.app-h5.dev.service.example/h5/ticket/orderList", "e.app-h5.dev.service.example"),
        TEST("http://oauth-test.service.example", "http://e.test.service.example", "http://e.app-h5.test.service.example/h5/ticket/orderList", "e.app-h5.test.service.example"),
        PROD("https://oauth.service.example", "https://e.service.example", "https://e-app-h5.service.example/h5/ticket/orderList", "e-app-h5.service.example"),
        // 本机后端：-Dticket.backend=http://127.0.0.1:PORT
        LOCAL(System.getProperty("ticket.backend"));
        private String authUrl;
        private String userUrl;
        private String ticketUrl;
        private String ticketUrlDomain;

        Env(String baseUrl) {
            this(baseUrl, baseUrl, baseUrl + "/h5/ticket/orderList", baseUrl == null ? null : java.net.URI.create(baseUrl).getHost());
        }

        Env(String authUrl, String userUrl, String ticketUrl, String ticketUrlDomain) {
            this.authUrl = authUrl;
            this.userUrl = userUrl;
            this.ticketUrl = ticketUrl;
            this.ticketUrlDomain = ticketUrlDomain;
        }

        public String getAuthUrl() {
            return authUrl;
        }

        public String getUserUrl() {
            return userUrl;
        }

        public String getTicketUrl() {
            return ticketUrl;
        }

        public String getTicketUrlDomain() {
            return ticketUrlDomain;
        }
    }
}
