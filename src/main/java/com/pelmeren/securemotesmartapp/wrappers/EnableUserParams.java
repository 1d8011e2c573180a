package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Root;

/**
 * Parameters of an EnableUser request (EnableUserParams). No class sends this request yet.
 */
@Root(strict = false)
public class EnableUserParams {
}
