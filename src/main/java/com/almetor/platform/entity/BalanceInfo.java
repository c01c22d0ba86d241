/*
 * Wallet totals held as BigDecimal, so money values stay exact.
 */
package com.almetor.platform.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 钱包 (Gson: money/wallet.do 的 data)
 */
public class BalanceInfo implements Serializable {

    /**
     * Each amount starts at BigDecimal.ZERO, so a key absent from the JSON reads as zero. An
     * explicit JSON null replaces the value with null.
     */
    private BigDecimal remain_money = BigDecimal.ZERO;
    private BigDecimal income_money = BigDecimal.ZERO;
    private BigDecimal payout_money = BigDecimal.ZERO;

    public BigDecimal getRemain_money() {
        return remain_money;
    }

    public BigDecimal getIncome_money() {
        return income_money;
    }

    public BigDecimal getPayout_money() {
        return payout_money;
    }
}
