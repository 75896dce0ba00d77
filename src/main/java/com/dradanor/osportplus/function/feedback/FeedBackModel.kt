/*
 * Holds one feedback report: phone, app, watch and adapter identifiers, plus permission states
 * keyed by name.
 */
package com.dradanor.osportplus.function.feedback

data class FeedBackModel(
    val UUID: String,
    val FIID: String,
    val BD_ADDR: String,
    val APP: String,
    val PhoneModel: String,
    val PhoneOSVersion: String,
    val Language: String,
    val SmartwatchBrand: String,
    val SmartwatchModel: String,
    val AdapterID: String,
    val Permission: HashMap<String, String>
)
