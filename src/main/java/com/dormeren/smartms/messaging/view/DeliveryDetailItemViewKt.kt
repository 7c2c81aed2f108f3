/*
 * Holds a private string constant naming the delivery-detail view class.
 */
@file:JvmName("DeliveryDetailItemViewKt")

package com.dormeren.smartms.messaging.view

private const val CLASS_NAME = "DeliveryDetailItemView"
