package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Root;

/**
 * Parameters of a DisableUser request (DisableUserParams). No class sends this request yet.
 */
@Root(strict = false)
public class DisableUserParams {
}
