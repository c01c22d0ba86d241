/*
 * Purchase order response whose data sits in a nested Order object. order is null when the JSON
 * lacks it, so check it before reading its fields.
 */
package com.almetor.platform.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 采购订单 (Gson): order 中有总额, 订单号与总订单号
 */
public class MyBuyinOrderInfo implements Serializable {

    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order implements Serializable {

        /**
         * BigDecimal keeps the money total exact; the field is null when the key is absent.
         */
        private BigDecimal all_amount;
        private String orderno;
        private String totalorderno;

        public BigDecimal getAll_amount() {
            return all_amount;
        }

        public String getOrderno() {
            return orderno;
        }

        public String getTotalorderno() {
            return totalorderno;
        }
    }
}
