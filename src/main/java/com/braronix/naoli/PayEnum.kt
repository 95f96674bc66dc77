/*
 * Payment channels an order can name; PayManager sends the name as payType.
 */
package com.braronix.naoli

enum class PayEnum {
    WECHAT_PAY
}
