package com.ixriza.sdk.user.base.util

/** The page name a page reports its views under. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnalyticsPVName(val pvName: String)
