package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Root;

/**
 * Parameters of a RemoveUser request (RemoveUserParams). No class sends this request yet.
 */
@Root(strict = false)
public class RemoveUser {
}
