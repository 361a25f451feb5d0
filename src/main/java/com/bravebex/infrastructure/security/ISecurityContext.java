/*
 * Declares one check: whether a named permission is held.
 */
package com.bravebex.infrastructure.security;

public interface ISecurityContext
{
    boolean hasCredential(String permission);
}
