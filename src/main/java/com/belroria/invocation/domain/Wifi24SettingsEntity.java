/*
 * Band-specific type with no added state; all fields and normalization come from
 * BaseWifiSettingsEntity.
 */
package com.belroria.invocation.domain;

public class Wifi24SettingsEntity extends BaseWifiSettingsEntity {

}
