package com.ixriza.sdk.user.base.model

/** An account signed in on this device before (name is its e-mail or mobile). */
data class UserListInfo(var userid: String? = null, var name: String? = null, var mobile: String? = null)
