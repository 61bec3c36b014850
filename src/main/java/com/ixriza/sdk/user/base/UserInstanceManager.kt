/*
 * Hands out one sign-in instance per platform name from a single shared manager, and makes a
 * ThirdPartyUserInstance the first time a name is asked for.
 */
package com.ixriza.sdk.user.base

/** The sign-in ways by platform name. */
class UserInstanceManager private constructor() {
    private val instances = HashMap<String, AbstractUserInstance>()

    /** Only third parties' instances are asked for here (ThirdPartyViewModel): each is made on its first use. */
    fun getUserInstance(platform: String): AbstractUserInstance? =
        instances.getOrPut(platform) { ThirdPartyUserInstance(platform) }

    companion object {
        private val holder by lazy { UserInstanceManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
