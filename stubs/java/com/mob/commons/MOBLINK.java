/*
 * Stand-in for MobCommons' MOBLINK product descriptor (com.mob.commons.MOBLINK), which can't be had
 * here. Its only caller passes a new instance to DeviceAuthorizer.authorize.
 */
package com.mob.commons;

public class MOBLINK {
}
