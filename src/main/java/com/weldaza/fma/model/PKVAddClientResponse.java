package com.weldaza.fma.model;

/**
 * Answer to subscribing a member to the rewards program.
 */
public class PKVAddClientResponse extends PKVGenericResponse {
}
