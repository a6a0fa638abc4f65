// Stand-in for the Naver login SDK error codes.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    CLIENT_ERROR("client_error");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
