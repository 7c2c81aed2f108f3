package app.scheduling.mapper

import app.category.RoomCoroutineHelper
import app.entity.ServiceOrderEntity
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

/** The API model of a stored order (the mapping stands in RoomCoroutineHelper.toServiceOrder). */
fun ServiceOrderEntity.toServiceOrder(): ServiceOrder = RoomCoroutineHelper.toServiceOrder(this)
