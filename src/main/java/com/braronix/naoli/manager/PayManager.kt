package com.braronix.naoli.manager

import android.content.Context
import com.braronix.naoli.App
import com.braronix.naoli.PayEnum
import com.braronix.naoli.mvp.model.Api

/** The VIP price tiers and orders, from the app's server. */
object PayManager {
    interface QueryCallback : StudyManager.QueryCallback

    fun getInstance() = this

    fun queryPriceList(ctx: Context, callback: QueryCallback) = Api.call("price/list", mapOf(), false, callback)

    /** Asks the server for an order of the tier priceId at price, to be paid with payType. */
    fun payCustomPriceOrder(ctx: Context, payType: PayEnum, price: String, priceId: String, callback: QueryCallback) =
        Api.call("order", mapOf("userId" to App.sUserInfoEntity.data.userId, "payType" to payType.name, "price" to price, "priceId" to priceId), true, callback)
}
