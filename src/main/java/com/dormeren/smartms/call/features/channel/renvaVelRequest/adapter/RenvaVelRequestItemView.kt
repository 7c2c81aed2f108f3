package com.dormeren.smartms.call.features.channel.renvaVelRequest.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dormeren.smartms.databinding.RenvaVelRequestItemViewBinding
import voip.renvavel.RenvaVelRequestReceivedData

/**
 * Row of a received reach-back request (RenvaVelRequestAdapter kind 0): title, subtitle,
 * description and priority, with the push (answer) and delete buttons whose callbacks the adapter
 * sets on each bind.
 */
class RenvaVelRequestItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: RenvaVelRequestItemViewBinding = RenvaVelRequestItemViewBinding.inflate(LayoutInflater.from(context), this)
    var pushButtonClick: ((RenvaVelRequestReceivedData) -> Unit)? = null
    var deleteButtonClick: ((RenvaVelRequestReceivedData) -> Unit)? = null
}
