package com.ixriza.sdk.user.base

/** A way of signing in (passport or a third party). */
abstract class AbstractUserInstance
