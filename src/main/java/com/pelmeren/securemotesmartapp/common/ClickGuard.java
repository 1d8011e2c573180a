/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pelmeren.securemotesmartapp.common;

public abstract class ClickGuard
{
}
