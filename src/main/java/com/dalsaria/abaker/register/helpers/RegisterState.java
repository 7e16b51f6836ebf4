/*
 * Registration progress; RegisterDataHolder starts it at INITIAL.
 */
package com.dalsaria.abaker.register.helpers;

public enum RegisterState
{
    INITIAL, IN_PROGRESS, SUCCESSFUL
}
