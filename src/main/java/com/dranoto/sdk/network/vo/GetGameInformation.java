/*
 * Describes a GET request whose Data holds game-level settings: a public key, two notice objects,
 * terms and privacy text, Naver client values, pgmp fields, a log flag and a OneStore app id. The
 * nested NoticeObject and NaverAuthValueObject group related values, and each nested type extends
 * InvalidValueCheckClass like Data.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Key;

public class GetGameInformation extends PSRequest<GetGameInformation> {
    private Data data;

    @Override
    public String getPath() {
        // An empty string is returned, so this request adds no path segment of its own.
        return "";
    }

    @Override
    protected String getMethod() {
        return Request.GET;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private String sdk_publickey;
        private NoticeObject global_notice;
        private NoticeObject game_notice;
        private String terms_of_service;
        private String privacy_policy;
        private NaverAuthValueObject naver;
        private String pgmp;
        private String pgmp_baseurl;
        /**
         * A plain int, so it reads 0 whenever no value has been set.
         */
        private int sdk_log_flag;

        @Key("onestore.appID")
        private String onestore_appID;

        private String gamecenter;


        public String getSdkPublickey() {
            return sdk_publickey;
        }

        public NoticeObject getGlobalNotice() {
            return global_notice;
        }

        public NoticeObject getGameNotice() {
            return game_notice;
        }

        public String getTermsOfService() {
            return terms_of_service;
        }

        public String getPrivacyPolicy() {
            return privacy_policy;
        }

        public NaverAuthValueObject getNaver() {
            return naver;
        }

        public String getPgmp() { return pgmp; }

        public String getPgmpBaseurl() { return pgmp_baseurl; }

        public int getSdkLogFlag() {
            return sdk_log_flag;
        }

        public String getOnestoreAppID() {
            return onestore_appID;
        }


        /**
         * Holds four text values for one notice; Data keeps two of these, one global and one per
         * game.
         */
        public static final class NoticeObject extends InvalidValueCheckClass {
            private String title;
            private String desc;
            private String format;
            private String type;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }
            public String getFormat() {
                return format;
            }
            public String getType() {
                return type;
            }
        }

        /**
         * Groups the Naver client id, secret and name with an int cafe id, which defaults to 0
         * when it is not set.
         */
        public static final class NaverAuthValueObject extends InvalidValueCheckClass {
            private String client_id;
            private String client_secret;
            private String client_name;
            private int cafe_id;

            public String getClientId() {
                return client_id;
            }

            public String getClientSecret() {
                return client_secret;
            }

            public String getClientName() {
                return client_name;
            }

            public int getCafeId() {
                return cafe_id;
            }
        }

    }
}
