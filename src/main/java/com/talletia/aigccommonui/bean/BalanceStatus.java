/*
 * Pairs a balance amount with a status code, and defines the status codes as offsets from a base
 * of 0: normal is 0 and each error case is a distinct negative number.
 */
package com.talletia.aigccommonui.bean;

public class BalanceStatus {
    /**
     * Base for the codes below, which count down from it: normal 0, insufficient balance -1, not
     * logged in -2, other errors -3.
     */
    public static final int BALANCES_STATE = 0;
    //余额状态，正常
    public static final int BALANCES_STATE_NORMAL = BALANCES_STATE + 0;
    //余额状态，余额不足
    public static final int BALANCES_STATE_INSUFFICIENT_BALANCE = BALANCES_STATE - 1;
    //余额状态，账号未登录
    public static final int BALANCES_STATE_ACCOUNT_NOT_LOGGED_IN = BALANCES_STATE - 2;
    //余额状态，其他
    public static final int BALANCES_STATE_OTHER_ERRORS = BALANCES_STATE - 3;
    public int balance;
    public int status;

    public BalanceStatus(int balance, int status) {
        this.balance = balance;
        this.status = status;
    }

    /**
     * Leaves balance at 0, so a status-only object reads as a zero balance.
     */
    public BalanceStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BalanceStatus{" +
                "balance=" + balance +
                ", status=" + status +
                '}';
    }
}
