/*
 * Holder for the empty search result row, wrapping the binding's root view.
 */
package com.dormeren.smartms.messaging.viewholder

import app.databinding.RootViewHolderBinding

class EmptySearchResultVH(binding: RootViewHolderBinding) :
    ViewHolderExt(binding.rootView)
