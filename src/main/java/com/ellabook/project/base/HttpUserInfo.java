package com.ellabook.project.base;

/**
 * The signed-in user as the server returns it and as it is stored (SPConstantConfig).
 */
public class HttpUserInfo {
    public String uid;
    public String sessionKey;
    public String userLevel;
    public String name;
    public String avatar;
    public AccountDto accountDto;

    public static class AccountDto {
        /** Coin balance. */
        public float balance;
        public int stoneNum;
    }
}
