/*
 * Stand-in for the AppSerenity ad SDK's networks (com.appserenity): see AppSerenity.
 */
package com.appserenity.enums;

public enum AdNetwork
{
    APPSERENITY
}
